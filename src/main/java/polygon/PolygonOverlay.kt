package polygon

import android.graphics.PointF
import android.graphics.Rect

/**
 * Lays polygons over a view: their points come as fractions (0..1) of a preview frame in the
 * sensor's orientation; they are turned clockwise by the frame's rotation, so that they are
 * upright like the preview, and scaled into the view's frame.
 */
class PolygonOverlay {

    private var turns = 0
    private val frame = Rect()

    /** The clockwise rotation in degrees (0, 90, 180, 270) that turns the frame upright. */
    fun setRotation(rotation: Int) {
        // The angle is rounded to quarter turns and wrapped into 0..3: -90 and 270 both give 3,
        // and 450 gives 1.
        turns = Math.floorMod(Math.round(rotation / 90f), 4)
    }

    /** The view's frame, in its own pixels. */
    fun setFrame(left: Int, top: Int, right: Int, bottom: Int) {
        frame.set(left, top, right, bottom)
    }

    /** Writes the view coordinates of [polygon] into [points] as x,y pairs; the rest of [points] stays. */
    fun polygonToPoints(polygon: List<PointF>, points: FloatArray) {
        // Points beyond the room in points are dropped.
        polygon.take(points.size / 2).forEachIndexed { i, p ->
            val x = when (turns) { 1 -> 1f - p.y; 2 -> 1f - p.x; 3 -> p.y; else -> p.x }
            val y = when (turns) { 1 -> p.x; 2 -> 1f - p.y; 3 -> 1f - p.x; else -> p.y }
            points[2 * i] = frame.left + x * frame.width()
            points[2 * i + 1] = frame.top + y * frame.height()
        }
    }
}
