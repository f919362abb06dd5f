package checkrecognizer

import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import camera.CaptureInfo
import camera.PictureCallback
import camera.ScanResult
import io.gallero.sdk.barcode.BarcodeAutoSnappingController.AutoSnappingCallback
import io.gallero.sdk.ui.camera.IGalleroCameraView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * Takes a picture when the [CheckFrameHandler] has found the check in [STEADY_FRAMES] frames in a
 * row with its corners moving less than [MAX_MOVE] (of the frame's size) between them. The
 * [AutoSnappingCallback] is asked first; when it returns true, it has taken over the snap.
 */
class CheckAutoSnappingController private constructor(
    private val cameraView: IGalleroCameraView,
    frameHandler: CheckFrameHandler,
) {

    /** While false, no picture is taken. */
    @Volatile
    var isEnabled = true

    private var callback: AutoSnappingCallback? = null
    private var lastPolygon: List<PointF> = emptyList()
    private var steadyFrames = 0
    private val snapPending = AtomicBoolean(false)
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        frameHandler.addResultHandler { result ->
            onFrame((result as? ScanResult.SuccessResult)?.value?.polygon.orEmpty())
            false
        }
        cameraView.addPictureCallback(object : PictureCallback() {
            override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                snapPending.set(false)
            }
        })
    }

    fun setAutoSnappingCallback(callback: AutoSnappingCallback?) {
        this.callback = callback
    }

    @Synchronized
    private fun onFrame(polygon: List<PointF>) {
        val steady = polygon.size == 4 && lastPolygon.size == 4 &&
            polygon.indices.all { abs(polygon[it].x - lastPolygon[it].x) < MAX_MOVE && abs(polygon[it].y - lastPolygon[it].y) < MAX_MOVE }
        steadyFrames = if (steady) steadyFrames + 1 else 0
        lastPolygon = polygon
        if (isEnabled && steadyFrames + 1 >= STEADY_FRAMES && snapPending.compareAndSet(false, true)) {
            steadyFrames = 0
            mainHandler.post {
                if (!isEnabled || callback?.onAutoSnapping() == true) snapPending.set(false)
                else cameraView.takePicture(true)
            }
        }
    }

    companion object {
        const val STEADY_FRAMES = 3
        const val MAX_MOVE = 0.02f

        /** A controller snapping [cameraView] on the results of [frameHandler]. */
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, frameHandler: CheckFrameHandler) =
            CheckAutoSnappingController(cameraView, frameHandler)
    }
}
