/*
 * Draws a bitmap fitted and turned inside the view, with a four-corner crop polygon over it, and
 * lets a finger drag a corner or an edge midpoint. Points are kept as fractions of the unturned
 * bitmap. updateMatrix builds toView (bitmap pixels to view pixels) and its inverse toImage, and
 * every draw and touch converts through them, so setImage, setImageRotation and size changes each
 * rebuild both. While dragging, moveCorner and moveEdge snap to magnetic lines within
 * magnetDistance. Lifting or cancelling the finger ends the drag and reports a copy of the polygon
 * to onPolygonChanged.
 */
package io.gallero.sdk.ui.view.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import imaging.Rotation
import io.gallero.sdk.core.contourdetector.Line2D
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.min

/**
 * The page image (fitted, turned by [setImageRotation]) with the crop polygon over it. A corner or the
 * middle of an edge is dragged with a finger; near one of the detector's lines (the magnetic
 * lines) a corner snaps onto it (onto both where a horizontal and a vertical line meet) and an
 * edge lies down on it, drawn in [edgeColorOnLine]. The polygon is in fractions of the image
 * (top-left, top-right, bottom-right, bottom-left); each finished drag goes to [onPolygonChanged].
 */
class EditPolygonImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /**
     * Each style setter stores the value and calls invalidate, so the next onDraw uses it.
     */
    var edgeColor: Int = Color.WHITE
        set(value) { field = value; invalidate() }
    var edgeColorOnLine: Int = Color.GREEN
        set(value) { field = value; invalidate() }
    var anchorPointsColor: Int = Color.WHITE
        set(value) { field = value; invalidate() }
    /** In px. */
    var edgeWidth: Int = (3 * resources.displayMetrics.density).toInt()
        set(value) { field = value; invalidate() }

    /**
     * Called only when a drag ends (ACTION_UP or ACTION_CANCEL), with copies of the points, not on
     * every move.
     */
    var onPolygonChanged: ((List<PointF>) -> Unit)? = null

    private var bitmap: Bitmap? = null
    private var imageRotation: Rotation = Rotation.NONE
    /**
     * Corners as fractions of the unturned bitmap, 0..1 on each axis; drawing the polygon and
     * touch handling work only when it holds exactly four.
     */
    private var points: MutableList<PointF> = mutableListOf()
    /**
     * Horizontal and vertical lines in one list, with ends as image fractions; they are mapped to
     * view pixels on each use, so they follow rotation and resizing.
     */
    private var lines: List<Line2D> = emptyList()

    private val toView = Matrix()
    private val toImage = Matrix()
    private val density = resources.displayMetrics.density
    /**
     * Sizes scale with density: at density 2 a handle is grabbed within 64 px, a point snaps
     * within 24 px and a corner dot has a 16 px radius.
     */
    private val touchRadius = 32 * density
    private val magnetDistance = 12 * density
    private val anchorRadius = 8 * density

    /** -1 none; 0..3 a corner; 4..7 the edge starting at corner (n - 4). */
    private var dragged = -1
    /**
     * Previous touch in view pixels. Edge drags move by the difference from it, while corner drags
     * jump straight to the finger.
     */
    private var lastTouch = PointF()

    private val imagePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val edgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND }
    private val anchorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    fun setImage(image: Bitmap?) {
        bitmap = image
        updateMatrix()
    }

    fun setImageRotation(value: Rotation) {
        imageRotation = value
        updateMatrix()
    }

    fun setPolygon(polygon: List<PointF>) {
        // While a drag is running, polygons from outside are dropped, so an update arriving
        // mid-gesture cannot move the points under the finger.
        if (dragged >= 0) return
        // Copies each point, so later edits here and in the caller's list do not affect each
        // other.
        points = polygon.map { PointF(it.x, it.y) }.toMutableList()
        invalidate()
    }

    fun getPolygon(): List<PointF> = points.map { PointF(it.x, it.y) }

    /** The magnetic lines, in fractions of the image. */
    fun setLines(horizontal: List<Line2D>?, vertical: List<Line2D>?) {
        // A null list counts as empty, so either set of lines may be missing.
        lines = horizontal.orEmpty() + vertical.orEmpty()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateMatrix()
    }

    /** Image fractions -> view pixels: scaled to the bitmap, turned about its centre, fitted in the view. */
    private fun updateMatrix() {
        val bmp = bitmap
        toView.reset()
        if (bmp != null && width > 0 && height > 0) {
            // A 90 or 270 degree turn swaps the shown width and height. Example: a 4000x3000
            // bitmap in a 1080x1920 view unturned gives scale min(0.27, 0.64) = 0.27; turned 90 it
            // is fitted as 3000x4000, giving min(0.36, 0.48) = 0.36.
            val turned = imageRotation.degrees % 180 != 0
            val shownW = if (turned) bmp.height else bmp.width
            val shownH = if (turned) bmp.width else bmp.height
            val scale = min(width.toFloat() / shownW, height.toFloat() / shownH)
            // The order matters: centre the bitmap on the origin, rotate about that centre, scale,
            // then move it to the view's centre.
            toView.postTranslate(-bmp.width / 2f, -bmp.height / 2f)
            toView.postRotate(imageRotation.degrees.toFloat())
            toView.postScale(scale, scale)
            toView.postTranslate(width / 2f, height / 2f)
        }
        // With no bitmap or no size yet, toView stays the identity, so toImage is the identity
        // too.
        toView.invert(toImage)
        invalidate()
    }

    private fun viewPoint(p: PointF): PointF {
        val bmp = bitmap ?: return PointF()
        // Fraction to bitmap pixels first, then through toView into view pixels.
        val xy = floatArrayOf(p.x * bmp.width, p.y * bmp.height)
        toView.mapPoints(xy)
        return PointF(xy[0], xy[1])
    }

    private fun imageFraction(x: Float, y: Float): PointF {
        val bmp = bitmap ?: return PointF()
        val xy = floatArrayOf(x, y)
        toImage.mapPoints(xy)
        // Clamped to 0..1, so a corner dragged past the image stays on its border.
        return PointF((xy[0] / bmp.width).coerceIn(0f, 1f), (xy[1] / bmp.height).coerceIn(0f, 1f))
    }

    override fun onDraw(canvas: Canvas) {
        val bmp = bitmap ?: return
        canvas.drawBitmap(bmp, toView, imagePaint)
        // Without exactly four points only the image is drawn.
        if (points.size != 4) return
        val shown = points.map { viewPoint(it) }
        edgePaint.strokeWidth = edgeWidth.toFloat()
        for (i in 0 until 4) {
            val a = shown[i]
            val b = shown[(i + 1) % 4]
            // An edge is coloured as on a line when both of its ends lie within 2 dp of one line,
            // a tighter test than the magnetDistance used while dragging.
            edgePaint.color = if (lineUnder(a, b, 2 * density) != null) edgeColorOnLine else edgeColor
            canvas.drawLine(a.x, a.y, b.x, b.y, edgePaint)
        }
        anchorPaint.color = anchorPointsColor
        shown.forEach { canvas.drawCircle(it.x, it.y, anchorRadius, anchorPaint) }
        for (i in 0 until 4) {
            // The smaller circles at the edge midpoints are the edge handles, drawn at 0.6 of the
            // corner radius.
            val m = mid(shown[i], shown[(i + 1) % 4])
            canvas.drawCircle(m.x, m.y, anchorRadius * 0.6f, anchorPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled view takes no touches; EditPolygonView disables it while processing.
        if (bitmap == null || points.size != 4 || !isEnabled) return false
        val touch = PointF(event.x, event.y)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragged = handleAt(touch)
                lastTouch = touch
                // Once a handle is grabbed, stops a scrolling parent from taking over the gesture.
                if (dragged >= 0) parent?.requestDisallowInterceptTouchEvent(true)
                // Returning false when nothing is grabbed lets the rest of the gesture go
                // elsewhere.
                return dragged >= 0
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragged < 0) return false
                // Index 0..3 moves that corner to the finger. Index 4..7 shifts edge n - 4 by the
                // finger's motion since the last event.
                if (dragged < 4) moveCorner(dragged, touch) else moveEdge(dragged - 4, touch.x - lastTouch.x, touch.y - lastTouch.y)
                lastTouch = touch
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragged < 0) return false
                dragged = -1
                invalidate()
                // dragged is reset before the callback, so a setPolygon echoed back through the
                // view model is not dropped.
                onPolygonChanged?.invoke(getPolygon())
                return true
            }
        }
        return false
    }

    /** The corner or edge handle nearest to [touch] within the touch radius, corners first. */
    private fun handleAt(touch: PointF): Int {
        val shown = points.map { viewPoint(it) }
        // The !! holds because touches are handled only with four points.
        val corner = shown.indices.minByOrNull { dist(shown[it], touch) }!!
        // Corners win: edge midpoints are checked only when no corner lies within touchRadius.
        if (dist(shown[corner], touch) <= touchRadius) return corner
        val edge = (0 until 4).minByOrNull { dist(mid(shown[it], shown[(it + 1) % 4]), touch) }!!
        if (dist(mid(shown[edge], shown[(edge + 1) % 4]), touch) <= touchRadius) return edge + 4
        return -1
    }

    private fun moveCorner(index: Int, touch: PointF) {
        var p = touch
        // Lines within magnetDistance of the finger, nearest first.
        val near = lines.map { it to viewLine(it) }
            .filter { (_, l) -> distanceToLine(p, l.first, l.second) <= magnetDistance }
            .sortedBy { (_, l) -> distanceToLine(p, l.first, l.second) }
        if (near.isNotEmpty()) {
            val first = near[0].second
            // The nearest line is crossed with the following ones in order. Only the first
            // crossing found is tried, and it is kept only if it lies within 1.5 x magnetDistance
            // of the finger (36 px at density 2). Otherwise the corner is projected onto the
            // nearest line.
            val crossing = near.drop(1).firstNotNullOfOrNull { (_, l) -> intersection(first, l) }
                ?.takeIf { dist(it, p) <= magnetDistance * 1.5f }
            p = crossing ?: project(p, first.first, first.second)
        }
        // The snapped view point goes back to a clamped image fraction.
        points[index] = imageFraction(p.x, p.y)
    }

    private fun moveEdge(edge: Int, dx: Float, dy: Float) {
        val i = edge
        val j = (edge + 1) % 4
        // Both ends move by the same delta in view pixels.
        val a = viewPoint(points[i]).apply { offset(dx, dy) }
        val b = viewPoint(points[j]).apply { offset(dx, dy) }
        // Snaps only if both moved ends lie within magnetDistance of one line. Each end is then
        // projected onto it, so the edge takes the line's direction.
        val line = lineUnder(a, b, magnetDistance)
        if (line != null) {
            val pa = project(a, line.first, line.second)
            val pb = project(b, line.first, line.second)
            points[i] = imageFraction(pa.x, pa.y)
            points[j] = imageFraction(pb.x, pb.y)
        } else {
            points[i] = imageFraction(a.x, a.y)
            points[j] = imageFraction(b.x, b.y)
        }
    }

    /** The magnetic line (in view pixels) that both [a] and [b] lie within [tolerance] of, the nearest one. */
    private fun lineUnder(a: PointF, b: PointF, tolerance: Float): Pair<PointF, PointF>? =
        lines.map { viewLine(it) }
            .map { it to maxOf(distanceToLine(a, it.first, it.second), distanceToLine(b, it.first, it.second)) }
            .filter { it.second <= tolerance }
            .minByOrNull { it.second }?.first

    private fun viewLine(line: Line2D) = viewPoint(line.start) to viewPoint(line.end)

    companion object {
        private fun dist(a: PointF, b: PointF) = hypot(a.x - b.x, a.y - b.y)
        private fun mid(a: PointF, b: PointF) = PointF((a.x + b.x) / 2, (a.y + b.y) / 2)

        /** Distance of [p] from the infinite line through [a] and [b]. */
        internal fun distanceToLine(p: PointF, a: PointF, b: PointF): Float {
            val len = dist(a, b)
            if (len == 0f) return dist(p, a)
            return abs((b.x - a.x) * (a.y - p.y) - (a.x - p.x) * (b.y - a.y)) / len
        }

        // t is not clamped, so the foot may lie beyond the segment. Example: p = (5, 4) on (0, 0)
        // to (10, 0) gives t = 50 / 100 = 0.5, so the result is (5, 0). A zero-length line returns
        // a copy of a.
        internal fun project(p: PointF, a: PointF, b: PointF): PointF {
            val dx = b.x - a.x
            val dy = b.y - a.y
            val len2 = dx * dx + dy * dy
            if (len2 == 0f) return PointF(a.x, a.y)
            val t = ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2
            return PointF(a.x + t * dx, a.y + t * dy)
        }

        // Crossing of the two infinite lines, or null when the denominator is under 1e-3 (near
        // parallel). Example: (0, 0) to (10, 0) and (5, -5) to (5, 5) give den = 100 and t = 50 /
        // 100 = 0.5, so the result is (5, 0).
        internal fun intersection(l1: Pair<PointF, PointF>, l2: Pair<PointF, PointF>): PointF? {
            val (a, b) = l1
            val (c, d) = l2
            val den = (a.x - b.x) * (c.y - d.y) - (a.y - b.y) * (c.x - d.x)
            if (abs(den) < 1e-3f) return null
            val t = ((a.x - c.x) * (c.y - d.y) - (a.y - c.y) * (c.x - d.x)) / den
            return PointF(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y))
        }
    }
}
