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

    private var aspectRatio: AspectRatio? = null

    /** The finder keeps clear of the view's top [topSafeArea] px (a toolbar over it). */
    var topSafeArea = 0
        set(value) { field = value; layoutFinder() }

    /**
     * Lays the finder out in the first of [ratios] (width to height), as wide as the view allows
     * less a margin, centred below the top safe area; an empty list keeps the paddings as set.
     */
    fun setRequiredAspectRatios(ratios: List<AspectRatio>) {
        aspectRatio = ratios.firstOrNull()
        layoutFinder()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutFinder()
    }

    private fun layoutFinder() {
        val ratio = aspectRatio?.let { (it.width / it.height).toFloat() } ?: return
        val h = height - topSafeArea
        if (width <= 0 || h <= 0) return
        val margin = width / 20
        var fw = width - 2 * margin
        var fh = (fw / ratio).toInt()
        if (fh > h - 2 * margin) {
            fh = h - 2 * margin
            fw = (fh * ratio).toInt()
        }
        val left = (width - fw) / 2
        val top = topSafeArea + (h - fh) / 2
        setPadding(left, top, width - left - fw, height - top - fh)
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
