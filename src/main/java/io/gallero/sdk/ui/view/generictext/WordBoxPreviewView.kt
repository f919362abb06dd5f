package io.gallero.sdk.ui.view.generictext

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * Outlines the words that the text data scanner read, over the camera preview: the boxes are in
 * pixels of the upright frame (the frame of the set width and height turned by the set
 * orientation), which fills this view as the preview does (FILL_IN, centred).
 */
class WordBoxPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = Color.argb(0xFF, 0x4C, 0xAF, 0x50)
    }
    private var frameWidth = 0
    private var frameHeight = 0
    private var frameOrientation = 0
    private var boxes: List<Rect> = emptyList()

    /**
     * These setters do not redraw; the new frame size is used at the next setWordBoxes or other
     * invalidate.
     */
    fun setFrameWidth(width: Int) { frameWidth = width }
    fun setFrameHeight(height: Int) { frameHeight = height }
    fun setFrameOrientation(orientation: Int) { frameOrientation = orientation }

    fun setWordBoxes(wordBoxes: List<Rect>) {
        boxes = wordBoxes
        invalidate()
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // At 90 or 270 degrees the upright frame swaps width and height.
        val turned = frameOrientation % 180 != 0
        val w = if (turned) frameHeight else frameWidth
        val h = if (turned) frameWidth else frameHeight
        // Nothing is drawn until both frame sizes are set.
        if (w == 0 || h == 0) return
        // The larger scale fills the view and lets the other side overflow, centred. For example,
        // a 720×1280 upright frame in a 1080×2000 view gives scale max(1.5, 1.5625) = 1.5625 and
        // dx = (1080 − 1125) / 2 = −22.5.
        val scale = maxOf(width / w.toFloat(), height / h.toFloat())
        val dx = (width - w * scale) / 2
        val dy = (height - h * scale) / 2
        boxes.forEach {
            canvas.drawRect(dx + it.left * scale, dy + it.top * scale, dx + it.right * scale, dy + it.bottom * scale, paint)
        }
    }
}
