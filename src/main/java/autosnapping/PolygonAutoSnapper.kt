/*
 * Counts a run of frames whose polygon was found and, when steadiness is required, barely moved.
 * At STEADY_FRAMES it posts one snap to the main thread. The snap stays pending until a picture
 * arrives through the callback registered at construction.
 */
package autosnapping

import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import camera.CaptureInfo
import camera.PictureCallback
import io.gallero.sdk.barcode.BarcodeAutoSnappingController.AutoSnappingCallback
import io.gallero.sdk.ui.camera.IGalleroCameraView
import kotlin.math.abs

/**
 * What the check and medical certificate auto-snapping controllers share: a picture is taken on
 * [cameraView] once a document's polygon has been found on [STEADY_FRAMES] frames in a row with its
 * corners moving less than [MAX_MOVE] (a fraction of the frame) from frame to frame; one snap at a
 * time, until the picture arrives. The [AutoSnappingCallback] is asked first: when it returns true,
 * it has taken the snap over.
 */
abstract class PolygonAutoSnapper(private val cameraView: IGalleroCameraView) {

    @Volatile
    protected var snappingEnabled = true
        set(value) {
            field = value
            // Disabling also drops the run counted so far, so after re-enabling a fresh run of
            // STEADY_FRAMES frames is needed.
            if (!value) steadyFrames = 0
        }

    @Volatile
    protected var callback: AutoSnappingCallback? = null

    /** Whether the polygon must stay steady over the frames; else frames that find it suffice. */
    @Volatile
    protected var steadinessRequired = true

    /**
     * Set from a triggered snap until the picture arrives or the posted step gives up; while set,
     * no further snap is posted.
     */
    @Volatile
    private var snapPending = false
    private var steadyFrames = 0
    private var lastPolygon: List<PointF> = emptyList()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        cameraView.addPictureCallback(object : PictureCallback() {
            override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                snapPending = false
            }
        })
    }

    /** Takes the picture once the callback has let the snap happen. */
    protected abstract fun snap(cameraView: IGalleroCameraView)

    /** One frame's polygon (fractions of the frame), null or empty when no document was found. */
    @Synchronized
    protected fun onPolygon(polygon: List<PointF>?) {
        val found = polygon != null && polygon.size == 4
        // Each corner is compared with the same corner of the last frame by its x move plus its y
        // move: 0.01 and 0.015 give 0.025, which is not steady.
        val steady = found && !steadinessRequired || found && lastPolygon.size == 4 &&
            polygon.indices.all { abs(polygon[it].x - lastPolygon[it].x) + abs(polygon[it].y - lastPolygon[it].y) < MAX_MOVE }
        // A found but unsteady frame starts a new run at 1, as does the first found frame after
        // none.
        steadyFrames = if (!found) 0 else if (steady) steadyFrames + 1 else 1
        lastPolygon = if (found) polygon else emptyList()
        if (steadyFrames >= STEADY_FRAMES && snappingEnabled && !snapPending) {
            snapPending = true
            steadyFrames = 0
            mainHandler.post {
                // A snap disabled meanwhile or taken over by the callback only clears the pending
                // flag.
                if (!snappingEnabled || callback?.onAutoSnapping() == true) snapPending = false
                else snap(cameraView)
            }
        }
    }

    companion object {
        const val STEADY_FRAMES = 3
        const val MAX_MOVE = 0.02f
    }
}
