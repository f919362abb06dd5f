package checkrecognizer

import autosnapping.PolygonAutoSnapper
import camera.ScanResult
import io.gallero.sdk.barcode.BarcodeAutoSnappingController.AutoSnappingCallback
import io.gallero.sdk.ui.camera.IGalleroCameraView

/**
 * Takes a picture when the [CheckFrameHandler] has found the check steady on a few frames in a row
 * (see [PolygonAutoSnapper]).
 */
class CheckAutoSnappingController private constructor(
    cameraView: IGalleroCameraView,
    frameHandler: CheckFrameHandler,
) : PolygonAutoSnapper(cameraView) {

    /** While false, no picture is taken. */
    var isEnabled: Boolean
        get() = snappingEnabled
        set(value) { snappingEnabled = value }

    init {
        // Every result feeds the snapper. A failure counts as no polygon and resets the run.
        frameHandler.addResultHandler { result ->
            onPolygon((result as? ScanResult.SuccessResult)?.value?.polygon)
            // False, so the result is never taken from the other handlers.
            false
        }
    }

    fun setAutoSnappingCallback(callback: AutoSnappingCallback?) {
        this.callback = callback
    }

    /**
     * The true flag marks the picture as auto-snapped in its CaptureInfo.
     */
    override fun snap(cameraView: IGalleroCameraView) = cameraView.takePicture(true)

    companion object {
        /** A controller snapping [cameraView] on the results of [frameHandler]. */
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, frameHandler: CheckFrameHandler) =
            CheckAutoSnappingController(cameraView, frameHandler)
    }
}
