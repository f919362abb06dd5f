package io.gallero.sdk.ui.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import camera.CameraPreviewMode
import io.gallero.sdk.AspectRatio
import camera.FinderView

/**
 * The finder laid over the camera preview: the view's area less its overlay paddings (the view's
 * paddings) is the finder, drawn with a stroke, and the rest is dimmed. The camera view crops
 * frames to the finder (GalleroCameraXView.computeFinderRect) and tells it the preview size.
 */
class FinderOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), FinderView {

    private val overlayPaint = Paint().apply { color = DEFAULT_OVERLAY_COLOR }
    private val strokePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        isAntiAlias = true
    }

    var previewWidth = 0
        private set
    var previewHeight = 0
        private set
    var previewMode = CameraPreviewMode.FILL_IN
        private set

    fun getOverlayLeftPadding(): Int = paddingLeft
    fun getOverlayTopPadding(): Int = paddingTop
    fun getOverlayRightPadding(): Int = paddingRight
    fun getOverlayBottomPadding(): Int = paddingBottom

    override fun setCameraParameters(previewWidth: Int, previewHeight: Int, previewMode: CameraPreviewMode) {
        this.previewWidth = previewWidth
        this.previewHeight = previewHeight
        this.previewMode = previewMode
        postInvalidate()
    }

    /** The finder's line colour and width (px), and the colour of the dimmed area around it. */
    var strokeColor: Int
        get() = strokePaint.color
        set(value) { strokePaint.color = value; invalidate() }

    var strokeWidth: Float
        get() = strokePaint.strokeWidth
        set(value) { strokePaint.strokeWidth = value; invalidate() }

    var overlayColor: Int
        get() = overlayPaint.color
        set(value) { overlayPaint.color = value; invalidate() }

    private var aspectRatios: List<AspectRatio> = emptyList()
    private var fixedWidth = 0
    private var fixedHeight = 0
    private var zoomLevel = 1f

    /** The space (px) at the top that the finder keeps clear of, e.g. the top bar's height. */
    var topSafeArea = 0
        set(value) { field = value; placeFinder() }

    /**
     * The finder's shape, for the text line screens: the first of [ratios] (width : height), with a
     * fixed width or height in px (0: from the view's width and the ratio) scaled by the zoom level;
     * the finder is centred in the view below [topSafeArea] through the view's paddings. No ratio
     * leaves the paddings as they are.
     */
    fun setRequiredAspectRatios(ratios: List<AspectRatio>) { aspectRatios = ratios; placeFinder() }
    fun setFixedFinderWidth(width: Int) { fixedWidth = width; placeFinder() }
    fun setFixedFinderHeight(height: Int) { fixedHeight = height; placeFinder() }
    fun setZoomLevel(zoom: Float) { zoomLevel = zoom; placeFinder() }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        placeFinder()
    }

    private fun placeFinder() {
        val ratio = aspectRatios.firstOrNull() ?: return
        if (width == 0 || height <= topSafeArea) return
        val margin = (16 * resources.displayMetrics.density).toInt()
        val maxWidth = width - 2 * margin
        var w = if (fixedWidth > 0) (fixedWidth * zoomLevel).toInt() else maxWidth
        var h = if (fixedHeight > 0) (fixedHeight * zoomLevel).toInt() else (w * ratio.height / ratio.width).toInt()
        if (fixedWidth <= 0 && fixedHeight > 0) w = (h * ratio.width / ratio.height).toInt()
        w = w.coerceIn(1, maxOf(1, maxWidth))
        h = h.coerceIn(1, height - topSafeArea)
        val left = (width - w) / 2
        val top = topSafeArea + (height - topSafeArea - h) / 2
        setPadding(left, top, width - left - w, height - top - h)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val finder = Rect(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
        if (finder.isEmpty) return
        canvas.drawRect(0f, 0f, width.toFloat(), finder.top.toFloat(), overlayPaint)
        canvas.drawRect(0f, finder.bottom.toFloat(), width.toFloat(), height.toFloat(), overlayPaint)
        canvas.drawRect(0f, finder.top.toFloat(), finder.left.toFloat(), finder.bottom.toFloat(), overlayPaint)
        canvas.drawRect(finder.right.toFloat(), finder.top.toFloat(), width.toFloat(), finder.bottom.toFloat(), overlayPaint)
        canvas.drawRect(finder, strokePaint)
    }

    private companion object {
        val DEFAULT_OVERLAY_COLOR = Color.argb(0x80, 0, 0, 0)
    }
}
