package textrecognition

import camera.FrameHandler
import camera.ScanResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.IGalleroCameraView
import license.LicenseFeature
import manager.SapManagers

/**
 * Hands each preview frame of a camera view to a [GenericTextRecognizer] and its results to the
 * [ResultListener]s; made and attached by [create]. Each frame first checks the licence
 * (text line recognition): without it the listeners get a [ScanResult.FailureResult].
 */
class GenericTextFrameHandler(private val recognizer: GenericTextRecognizer) : FrameHandler() {

    /** Receives the results; returns true when it has taken one. */
    fun interface ResultListener {
        fun handle(result: ScanResult<GenericTextResult, LicenseException>): Boolean
    }

    private val sapManager = SapManagers.get()
    private val listeners = LinkedHashSet<ResultListener>()

    fun addResultListener(listener: ResultListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    /** Hands [result] to every listener while the handler is enabled; true when one took it. */
    fun handleResult(result: ScanResult<GenericTextResult, LicenseException>): Boolean = processResult {
        synchronized(listeners) { listeners.fold(false) { taken, listener -> listener.handle(result) or taken } }
    }

    @Synchronized
    override fun handleFrame(previewFrame: PreviewFrame): Boolean {
        if (!sapManager.checkLicenseStatus(LicenseFeature.TextLineRecognition)) {
            handleResult(ScanResult.FailureResult(LicenseException(sapManager.licenseStatus.description)))
            return false
        }
        val result = recognizer.scanNv21(
            previewFrame.nv21, previewFrame.width, previewFrame.height, previewFrame.orientation, previewFrame.finderRect
        ) ?: return false
        return handleResult(ScanResult.SuccessResult(result))
    }

    companion object {
        /** Makes a handler over [recognizer] and adds it to [cameraView]'s frame handlers. */
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, recognizer: GenericTextRecognizer): GenericTextFrameHandler =
            GenericTextFrameHandler(recognizer).also { cameraView.addFrameHandler(it) }
    }
}
