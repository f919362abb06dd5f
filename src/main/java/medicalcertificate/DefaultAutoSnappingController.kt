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

    private var forceAutofocus = false

    /** Whether the camera focuses before each snap (default false). */
    fun setForceAutofocusBeforeSnap(force: Boolean) {
        forceAutofocus = force
    }

    /** Whether the form must stay steady over the frames before a snap (default true); else found frames suffice. */
    fun setShakeDetectionEnabled(enabled: Boolean) {
        steadinessRequired = enabled
    }

    fun setEnabled(enabled: Boolean) {
        snappingEnabled = enabled
    }

    /**
     * forceAutofocus is read when the picture is taken, so a change applies to the next snap.
     */
    override fun snap(cameraView: IGalleroCameraView) = cameraView.takePicture(forceAutofocus, true)

    companion object {
        /** A controller snapping on [cameraView] as [frameHandler] reports. */
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, frameHandler: MedicalCertificateFrameHandler) =
            DefaultAutoSnappingController(cameraView, frameHandler)
    }
}
