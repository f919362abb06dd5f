package licenseplate

import camera.BaseResultHandler
import camera.RecognizerFrameHandler
import camera.ScanResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.IGalleroCameraView
import license.LicenseFeature

/**
 * Hands the preview frames of an [IGalleroCameraView] to a [LicensePlateScanner] and each
 * frame's reading to the attached listeners. The licence is checked on each frame; without it
 * the listeners get a [ScanResult.FailureResult] with a [LicenseException].
 */
class LicensePlateFrameHandler(internal val scanner: LicensePlateScanner) :
    RecognizerFrameHandler<LicensePlateScanner.Result>(LicenseFeature.TextLineRecognition) {

    fun attachListener(listener: Listener) = addHandler(listener)

    /**
     * Runs on each preview frame. Null means the frame gave nothing, which also happens while the
     * scanner is disabled.
     */
    override fun recognize(previewFrame: PreviewFrame): LicensePlateScanner.Result? =
        with(previewFrame) { scanner.scanNv21(nv21, width, height, orientation, finderRect) }

    /** Receives the reading of each frame. */
    fun interface Listener : BaseResultHandler<LicensePlateScanner.Result, LicenseException>

    companion object {
        /** A frame handler over [scanner], added to [cameraView]. */
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, scanner: LicensePlateScanner): LicensePlateFrameHandler =
            LicensePlateFrameHandler(scanner).also { cameraView.addFrameHandler(it) }
    }
}
