package medicalcertificate

import autosnapping.PolygonAutoSnapper
import camera.ScanResult
import io.gallero.sdk.barcode.BarcodeAutoSnappingController.AutoSnappingCallback
import io.gallero.sdk.ui.camera.IGalleroCameraView

/**
 * Takes a picture on the camera view when the [MedicalCertificateFrameHandler] has found the form
 * well placed and steady on a few frames in a row (see [PolygonAutoSnapper]).
 */
class DefaultAutoSnappingController(
    cameraView: IGalleroCameraView,
    frameHandler: MedicalCertificateFrameHandler,
) : PolygonAutoSnapper(cameraView) {

    /** Asked before each snap; see [AutoSnappingCallback]. */
    var autoSnappingCallback: AutoSnappingCallback?
        get() = callback
        set(value) { callback = value }

    init {
        frameHandler.addResultHandler { result ->
            onPolygon((result as? ScanResult.SuccessResult)?.value?.takeIf { it.success }?.polygon)
            false
        }
    }

    fun setEnabled(enabled: Boolean) {
        snappingEnabled = enabled
    }

    override fun snap(cameraView: IGalleroCameraView) = cameraView.takePicture(false, true)

    companion object {
        /** A controller snapping on [cameraView] as [frameHandler] reports. */
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, frameHandler: MedicalCertificateFrameHandler) =
            DefaultAutoSnappingController(cameraView, frameHandler)
    }
}
