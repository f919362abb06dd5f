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

    private var requiredAspectRatios: List<AspectRatio> = emptyList()

    /** The finder's clear space from the view's top and bottom edges (px), e.g. below a toolbar. */
    var topSafeArea = 0
        set(value) { field = value; placeFinder() }
    var bottomSafeArea = 0
        set(value) { field = value; placeFinder() }

    /**
     * Gives the finder the first of [ratios] (width to height), centred in the space between the
     * safe areas at up to nine tenths of it; the paddings are set to leave that finder.
     */
    fun setRequiredAspectRatios(ratios: List<AspectRatio>) {
        requiredAspectRatios = ratios
        placeFinder()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        placeFinder()
    }

    private fun placeFinder() {
        val ratio = requiredAspectRatios.firstOrNull() ?: return
        val space = height - topSafeArea - bottomSafeArea
        if (width <= 0 || space <= 0) return
        val finderWidth = minOf(width * 0.9, space * 0.9 * ratio.width / ratio.height)
        val finderHeight = finderWidth * ratio.height / ratio.width
        val left = ((width - finderWidth) / 2).toInt()
        val top = (topSafeArea + (space - finderHeight) / 2).toInt()
        setPadding(left, top, left, (height - top - finderHeight).toInt())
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
