package io.gallero.sdk.ui.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The round shutter of the camera screens: an outer ring and an inner disc, in the colours of the
 * automatic mode or of the manual mode.
 */
class ShutterButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var autoInner = Color.WHITE
    private var autoOuter = Color.WHITE
    private var manualInner = Color.WHITE
    private var manualOuter = Color.WHITE
    var isAutoMode = true
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        isClickable = true
        isFocusable = true
    }

    fun showAutoButton() {
        isAutoMode = true
        invalidate()
    }

    fun showManualButton() {
        isAutoMode = false
        invalidate()
    }

    fun setShutterButtonAutoInnerColor(color: Int) { autoInner = color; invalidate() }
    fun setShutterButtonAutoOuterColor(color: Int) { autoOuter = color; invalidate() }
    fun setShutterButtonManualInnerColor(color: Int) { manualInner = color; invalidate() }
    fun setShutterButtonManualOuterColor(color: Int) { manualOuter = color; invalidate() }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // The smaller half-side, so the button stays round in a view that isn't square.
        val radius = minOf(cx, cy)
        // The ring is a tenth of the radius. A stroke is centred on its path, so radius - ring / 2
        // keeps the ring inside the view. For a 100 px view: radius 50, ring 5, ring circle at
        // 47.5, inner disc at 37.5.
        val ring = radius / 10f
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ring
        paint.color = if (isAutoMode) autoOuter else manualOuter
        canvas.drawCircle(cx, cy, radius - ring / 2f, paint)
        paint.style = Paint.Style.FILL
        paint.color = if (isAutoMode) autoInner else manualInner
        // This is set after the colour, because setting a colour resets the alpha. A disabled
        // button's inner disc is drawn at 96 of 255.
        paint.alpha = if (isEnabled) 255 else 96
        // The automatic mode shows a hollow centre, the manual mode a full disc.
        canvas.drawCircle(cx, cy, radius - ring * 2.5f, paint)
        if (isAutoMode) {
            paint.color = Color.BLACK
            canvas.drawCircle(cx, cy, radius / 4f, paint)
        }
    }
}
