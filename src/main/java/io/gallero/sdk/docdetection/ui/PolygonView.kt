/*
 * Draws a four-point polygon scaled from fractions of the view to pixels, filling and stroking it
 * in the normal or the OK colours, then overdrawing the start of its outline in the progress
 * colour. setPolygon stores the state and invalidates; onDraw reads only that stored state and the
 * public style fields, so a style change shows at the next redraw.
 */
package io.gallero.sdk.docdetection.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import io.gallero.sdk.ui.BasePolygonView

/**
 * Draws the detected document polygon over the camera preview (fractions of the preview), in the
 * "OK" colours while the detection is good, with the auto-snap progress along its edges.
 */
class PolygonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), BasePolygonView {

    var strokeColor = Color.WHITE
    var strokeColorOk = Color.GREEN
    var fillColor = Color.TRANSPARENT
    var fillColorOk = Color.TRANSPARENT
    var strokeWidth = 3f * resources.displayMetrics.density
    var cornerRadius = 0f
    var progressColor = Color.GREEN
    var progressWidth = 3f * resources.displayMetrics.density
    var progressEnabled = true
    var shadowsEnabled = false

    private var polygon: List<PointF> = emptyList()
    private var ok = false
    private var progress = 0f

    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    /** The polygon (fractions of the view) to draw, whether it is good, and the auto-snap progress 0..1. */
    fun setPolygon(points: List<PointF>, isOk: Boolean, snapProgress: Float) {
        polygon = points
        ok = isOk
        progress = snapProgress.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Any point count other than four, including the empty list used to clear, draws nothing.
        if (polygon.size != 4) return
        val path = Path()
        polygon.forEachIndexed { i, p ->
            if (i == 0) path.moveTo(p.x * width, p.y * height) else path.lineTo(p.x * width, p.y * height)
        }
        path.close()
        fill.color = if (ok) fillColorOk else fillColor
        canvas.drawPath(path, fill)
        stroke.color = if (ok) strokeColorOk else strokeColor
        stroke.strokeWidth = strokeWidth
        // The one stroke Paint is reused for outline and progress, so the corner effect and shadow
        // set here also apply to the progress line.
        stroke.pathEffect = if (cornerRadius > 0f) android.graphics.CornerPathEffect(cornerRadius) else null
        if (shadowsEnabled) stroke.setShadowLayer(strokeWidth, 0f, 0f, Color.BLACK) else stroke.clearShadowLayer()
        canvas.drawPath(path, stroke)
        if (progressEnabled && progress > 0f) {
            val measure = PathMeasure(path, false)
            val part = Path()
            // The segment starts at the first point and runs along the edges in point order;
            // progress 0.25 on a square covers its first edge.
            measure.getSegment(0f, measure.length * progress, part, true)
            stroke.color = progressColor
            stroke.strokeWidth = progressWidth
            canvas.drawPath(part, stroke)
        }
    }
}
