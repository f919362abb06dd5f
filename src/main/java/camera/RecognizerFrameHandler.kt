package camera

import io.gallero.sdk.LicenseException
import license.LicenseFeature
import manager.SapManagers

/**
 * The shape of the recognizers' frame handlers: for each preview frame the licence is checked for
 * [feature]; without it the result handlers get a [ScanResult.FailureResult] with a
 * [LicenseException], else the frame's reading from [recognize] (none lets the frame pass) as a
 * [ScanResult.SuccessResult].
 */
abstract class RecognizerFrameHandler<T>(private val feature: LicenseFeature) : FrameHandler() {

    /**
     * Lazy, so the managers are looked up on the first frame, not at construction.
     */
    private val sapManager by lazy { SapManagers.get() }

    /**
     * Insertion order is call order, and a handler added twice is called once.
     */
    private val resultHandlers = LinkedHashSet<BaseResultHandler<T, LicenseException>>()

    protected fun addHandler(handler: BaseResultHandler<T, LicenseException>) {
        synchronized(resultHandlers) { resultHandlers.add(handler) }
    }

    private var callback: BaseResultHandler<T, LicenseException>? = null

    /** Sets the one callback kept beside the added handlers, in place of the one set before. */
    protected fun setCallback(handler: BaseResultHandler<T, LicenseException>?) {
        synchronized(resultHandlers) {
            callback?.let { resultHandlers.remove(it) }
            // The previous callback is removed first, so at most one set callback is in the set.
            callback = handler?.also { resultHandlers.add(it) }
        }
    }

    protected fun clearHandlers() {
        synchronized(resultHandlers) { resultHandlers.clear() }
    }

    /** The reading of one frame, or null when it gives none. */
    protected abstract fun recognize(previewFrame: PreviewFrame): T?

    /** Hands [result] to the result handlers while enabled; true when one of them took it. */
    protected fun dispatch(result: ScanResult<T, LicenseException>): Boolean = processResult {
        // Handlers run on a copy, outside the lock. The non-short-circuit or calls every handler,
        // even after one has taken the result.
        synchronized(resultHandlers) { resultHandlers.toList() }.fold(false) { taken, h -> h.handle(result) or taken }
    }

    /**
     * Frames are handled one at a time per handler.
     */
    @Synchronized
    override fun handleFrame(previewFrame: PreviewFrame): Boolean {
        if (!sapManager.checkLicenseStatus(feature)) {
            // Handlers learn of the licence failure, but the frame is never taken.
            dispatch(ScanResult.FailureResult(LicenseException(sapManager.licenseStatus.description)))
            return false
        }
        // No reading means no dispatch, and the frame passes on.
        return dispatch(ScanResult.SuccessResult(recognize(previewFrame) ?: return false))
    }
}
