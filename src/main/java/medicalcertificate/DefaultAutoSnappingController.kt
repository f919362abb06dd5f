package medicalcertificate

import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import autosnapping.AutoSnappingCallback
import camera.CaptureInfo
import camera.PictureCallback
import camera.ScanResult
import io.gallero.sdk.ui.camera.IGalleroCameraView
import kotlin.math.abs

/**
 * Takes a picture on [cameraView] when the [MedicalCertificateFrameHandler] has found the form
 * well placed on [STEADY_FRAMES] frames in a row with its corners moving less than [MAX_MOVE] (a
 * fraction of the frame) from frame to frame; one snap at a time, until the picture arrives.
 */
class DefaultAutoSnappingController(
    private val cameraView: IGalleroCameraView,
    frameHandler: MedicalCertificateFrameHandler,
) {

    /** Asked before each snap; see [AutoSnappingCallback]. */
    var autoSnappingCallback: AutoSnappingCallback? = null

    @Volatile
    private var enabled = true

    @Volatile
    private var snapPending = false
    private var steadyFrames = 0
    private var lastPolygon: List<PointF> = emptyList()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        frameHandler.addResultHandler { result ->
            onFrame((result as? ScanResult.SuccessResult)?.value?.takeIf { it.success }?.polygon)
            false
        }
        cameraView.addPictureCallback(object : PictureCallback() {
            override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                snapPending = false
            }
        })
    }

    private var forceAutofocus = false
    private var shakeDetection = true

    /** Whether the camera focuses before each snap (default false). */
    fun setForceAutofocusBeforeSnap(force: Boolean) {
        forceAutofocus = force
    }

    /** Whether the form must stay steady over the frames before a snap (default true); else found frames suffice. */
    fun setShakeDetectionEnabled(enabled: Boolean) {
        shakeDetection = enabled
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) steadyFrames = 0
    }

    @Synchronized
    private fun onFrame(polygon: List<PointF>?) {
        val steady = polygon != null && !shakeDetection || polygon != null && lastPolygon.size == polygon.size &&
            polygon.indices.all { abs(polygon[it].x - lastPolygon[it].x) + abs(polygon[it].y - lastPolygon[it].y) < MAX_MOVE }
        steadyFrames = if (polygon == null) 0 else if (steady) steadyFrames + 1 else 1
        lastPolygon = polygon ?: emptyList()
        if (steadyFrames >= STEADY_FRAMES && enabled && !snapPending) {
            snapPending = true
            steadyFrames = 0
            mainHandler.post {
                if (!enabled || autoSnappingCallback?.onAutoSnapping() == true) {
                    snapPending = false
                } else {
                    cameraView.takePicture(forceAutofocus, true)
                }
            }
        }
    }

    companion object {
        const val STEADY_FRAMES = 3
        const val MAX_MOVE = 0.02f

        /** A controller snapping on [cameraView] as [frameHandler] reports. */
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, frameHandler: MedicalCertificateFrameHandler) =
            DefaultAutoSnappingController(cameraView, frameHandler)
    }
}
