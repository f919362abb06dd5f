package licenseplate

import camera.BaseResultHandler
import camera.FrameHandler
import camera.ScanResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.IGalleroCameraView
import license.LicenseFeature
import manager.SapManagers

/**
 * Hands the preview frames of an [IGalleroCameraView] to a [LicensePlateScanner] and each
 * frame's reading to the attached listeners. The licence is checked on each frame; without it
 * the listeners get a [ScanResult.FailureResult] with a [LicenseException].
 */
class LicensePlateFrameHandler(internal val scanner: LicensePlateScanner) : FrameHandler() {

    private val sapManager = SapManagers.get()

    private val listeners = LinkedHashSet<Listener>()

    fun attachListener(listener: Listener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    private fun dispatch(result: ScanResult<LicensePlateScanner.Result, LicenseException>): Boolean =
        processResult {
            synchronized(listeners) { listeners.fold(false) { taken, l -> l.handle(result) or taken } }
        }

    override fun handleFrame(previewFrame: PreviewFrame): Boolean {
        if (!sapManager.checkLicenseStatus(LicenseFeature.TextLineRecognition)) {
            dispatch(ScanResult.FailureResult(LicenseException(sapManager.licenseStatus.description)))
            return false
        }
        val result = with(previewFrame) { scanner.scanNv21(nv21, width, height, orientation, finderRect) }
            ?: return false
        return dispatch(ScanResult.SuccessResult(result))
    }

    /** Receives the reading of each frame. */
    fun interface Listener : BaseResultHandler<LicensePlateScanner.Result, LicenseException>

    companion object {
        /** A frame handler over [scanner], added to [cameraView]. */
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, scanner: LicensePlateScanner): LicensePlateFrameHandler =
            LicensePlateFrameHandler(scanner).also { cameraView.addFrameHandler(it) }
    }
}
