package io.gallero.sdk.ui.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import camera.CameraPreviewMode
import camera.FinderView
import io.gallero.sdk.AspectRatio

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
        // A 2 dp line, in px.
        strokeWidth = 2 * resources.displayMetrics.density
        isAntiAlias = true
    }

    var previewWidth = 0
        private set
    var previewHeight = 0
        private set
    var previewMode = CameraPreviewMode.FILL_IN
        private set

    /**
     * These are the finder's distances from each edge of this view, not the view's paddings.
     */
    fun getOverlayLeftPadding(): Int = finderRect().left
    fun getOverlayTopPadding(): Int = finderRect().top
    fun getOverlayRightPadding(): Int = width - finderRect().right
    fun getOverlayBottomPadding(): Int = height - finderRect().bottom

    /** The finder's width:height ratios; the finder is the largest of the first one centred in the area left. */
    var requiredAspectRatios: List<AspectRatio> = emptyList()
        /**
         * Renamed on the JVM so the property setter does not clash with setRequiredAspectRatios
         * below, which has the same signature.
         */
        @JvmName("assignRequiredAspectRatios") set(value) { field = value; invalidate() }

    fun setRequiredAspectRatios(ratios: List<AspectRatio>) {
        requiredAspectRatios = ratios
    }

    /** The top part of this overlay that a bar covers, which the finder keeps clear of. */
    var topSafeArea = 0
        set(value) { field = value; invalidate() }

    /**
     * A finder of this fixed width and/or height (px, 0: from the area and the ratio), scaled by the
     * zoom level; both fixed give the ratio too.
     */
    var fixedFinderWidth = 0
        /**
         * Renamed to keep clear of setFixedFinderWidth and setFixedFinderHeight below.
         */
        @JvmName("assignFixedFinderWidth") set(value) { field = value; invalidate() }
    var fixedFinderHeight = 0
        @JvmName("assignFixedFinderHeight") set(value) { field = value; invalidate() }
    private var zoomLevel = 1f

    fun setFixedFinderWidth(width: Int) { fixedFinderWidth = width }
    fun setFixedFinderHeight(height: Int) { fixedFinderHeight = height }
    fun setZoomLevel(zoom: Float) { zoomLevel = zoom; invalidate() }

    private val finderInset = Rect()

    /** Keeps the finder this far (px) inside the overlay paddings. */
    fun setFinderInset(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
        finderInset.set(left, top, right, bottom)
        invalidate()
    }

    private fun finderRect(): Rect {
        // topSafeArea is added on top of paddingTop and the inset.
        val area = Rect(paddingLeft + finderInset.left, topSafeArea + paddingTop + finderInset.top,
            width - paddingRight - finderInset.right, height - paddingBottom - finderInset.bottom)
        // Both fixed sizes give the ratio. Otherwise the first required ratio is used, and with
        // none the finder is the whole area.
        val ratio = (if (fixedFinderWidth > 0 && fixedFinderHeight > 0) AspectRatio(fixedFinderWidth.toDouble(), fixedFinderHeight.toDouble())
            else requiredAspectRatios.firstOrNull()) ?: return area
        // Also keeps the divisions below off zero.
        if (area.isEmpty || ratio.width <= 0 || ratio.height <= 0) return area
        var w = when {
            fixedFinderWidth > 0 -> fixedFinderWidth * zoomLevel.toDouble()
            fixedFinderHeight > 0 -> fixedFinderHeight * zoomLevel * ratio.width / ratio.height
            else -> area.width().toDouble()
        }
        // Width is capped so the finder fits the area at the ratio. For an area of 1000x600 at 4:3
        // with nothing fixed: w = min(1000, 1000, 800) = 800, h = 600.
        w = minOf(w, area.width().toDouble(), area.height() * ratio.width / ratio.height)
        val h = (w * ratio.height / ratio.width).toInt()
        // Right and bottom are built from the same int width and height, so rounding cannot change
        // the finder's size.
        return Rect(area.centerX() - w.toInt() / 2, area.centerY() - h / 2, area.centerX() - w.toInt() / 2 + w.toInt(), area.centerY() - h / 2 + h)
    }

    override fun setCameraParameters(previewWidth: Int, previewHeight: Int, previewMode: CameraPreviewMode) {
        this.previewWidth = previewWidth
        this.previewHeight = previewHeight
        this.previewMode = previewMode
        // postInvalidate works from any thread, unlike invalidate.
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

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val finder = finderRect()
        // An empty finder draws nothing, not even the dimming.
        if (finder.isEmpty) return
        // Top and bottom bands span the full width; the side bands only span the finder's height,
        // so no part is dimmed twice.
        canvas.drawRect(0f, 0f, width.toFloat(), finder.top.toFloat(), overlayPaint)
        canvas.drawRect(0f, finder.bottom.toFloat(), width.toFloat(), height.toFloat(), overlayPaint)
        canvas.drawRect(0f, finder.top.toFloat(), finder.left.toFloat(), finder.bottom.toFloat(), overlayPaint)
        canvas.drawRect(finder.right.toFloat(), finder.top.toFloat(), width.toFloat(), finder.bottom.toFloat(), overlayPaint)
        canvas.drawRect(finder, strokePaint)
    }

    private companion object {
        /**
         * Half-transparent black.
         */
        val DEFAULT_OVERLAY_COLOR = Color.argb(0x80, 0, 0, 0)
    }
}
