/*
 * Draws barcode outlines, and optional per-barcode child views, over a camera preview. The frame
 * handler records each preview frame's size, orientation and finder rectangle. The result handler
 * uses those values to turn every barcode's result points into fractions of the preview, and the
 * polygon overlay maps those fractions to view coordinates. The rest of the work is posted to the
 * UI thread through updateViews. That method reuses or creates item views, resolves each item's
 * style and acceptance, and rebuilds the paints and path that onDraw strokes and fills. Results
 * arriving before the first frame has a nonzero size are ignored, so frames must be fed before
 * results.
 */
package io.gallero.sdk.barcode.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import io.gallero.sdk.barcode.BarcodeCounterFrameHandler
import io.gallero.sdk.barcode.R
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.BasePolygonView

import camera.FrameHandler
import camera.ScanResult

import polygon.PolygonOverlay

/**
 * An overlay view that displays the barcode polygons over the camera-preview.
 * Each barcode can be represented by its [BarcodeItem] model plus the linked view.
 * All barcodes can be stored in [BarcodePolygonsStaticView.items].
 * The content of [BarcodePolygonsStaticView.items] is usually updated by this view automatically during the barcode scan.
 */
class BarcodePolygonsStaticView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), BasePolygonView {

    /**
     * Used only when no style attributes are given: fill on and shadows on. readStyleAttributes
     * replaces it with XML values, and it is passed as the base style to the appearance delegate.
     */
    private var defaultStyle = BarcodePolygonStyle(
            drawPolygon = true,
            useFill = true,
            useFillDeclined = true,
            cornerRadius = 0f,
            strokeWidth = 2f,
            strokeColor = Color.WHITE,
            strokeDeclinedColor = Color.BLACK,
            fillColor = Color.WHITE,
            fillDeclinedColor = Color.BLACK,
            shouldDrawShadows = true)


    /**
     * Replaced as a whole on each accepted result and by clearBarcodes, never changed in place, so
     * onDraw always iterates a complete list.
     */
    private var items: List<BarcodePolygonItem> = emptyList()
    /**
     * A pool of views matched to items by index. Views are removed from the layout on each update
     * but kept here, so later scans reuse them instead of asking the factory again.
     */
    private val itemViews = ArrayList<View>()
    private val polygonOverlay = PolygonOverlay()
    private var previewBounds = Rect()

    /**
     * Written by frameHandler and read by barcodesResultHandler. A width or height of 0 means no
     * frame has been seen yet.
     */
    private var frameOrientation = 0
    private var previewWidth = 0
    private var previewHeight = 0

    var barcodeAcceptanceDelegate: BarcodeAcceptanceDelegate? = null
    var barcodeAppearanceDelegate: BarcodeAppearanceDelegate? = null
    /**
     * A null return, from this default or from a custom factory, leaves the item without a view.
     * Nothing is added to the pool in that case.
     */
    var barcodeItemViewFactory: BarcodeItemViewFactory? = object : BarcodeItemViewFactory {
        // No item view is created unless a factory is set
        override fun createView(): View? = null
    }
    /**
     * Must stay non-null for acceptance to be evaluated. If it is set to null, updateViews never
     * asks the acceptance delegate, and every item keeps accepted = false and is drawn with the
     * declined paints.
     */
    var barcodeItemViewBinder: BarcodeItemViewBinder? = object : BarcodeItemViewBinder {
        override fun bindView(view: View, barcodeItem: BarcodeItem, accepted: Boolean) {

        }
    }
    /**
     * Called after updatePath has already centered the view on the polygon bounds, so this default
     * just repeats the centering. A custom handler can use the points, in view coordinates, to
     * place the view differently.
     */
    var barcodeItemViewPositionHandler: BarcodeItemViewPositionHandler? = object : BarcodeItemViewPositionHandler {
        override fun adjustPosition(view: View, points: List<PointF>, bounds: RectF) {
            view.x = (bounds.centerX() - view.measuredWidth / 2)
            view.y = (bounds.centerY() - view.measuredHeight / 2)
        }
    }

    /**
     * Only records the geometry of the latest frame for the result handler. It draws nothing.
     */
    val frameHandler = object : FrameHandler() {
        override fun handleFrame(previewFrame: FrameHandler.PreviewFrame): Boolean {
            previewWidth = previewFrame.width
            previewHeight = previewFrame.height
            frameOrientation = previewFrame.orientation
            // A missing finder rectangle becomes an empty Rect, so the offsets added to result
            // points are then 0.
            previewBounds = previewFrame.finderRect ?: Rect()
            return false
        }
    }

    /**
     * Always returns false, whether or not it used the result.
     */
    val barcodesResultHandler = BarcodeCounterFrameHandler.ResultHandler { result ->
        if (previewWidth != 0 && previewHeight != 0 && result is ScanResult.SuccessResult) {
            // Set before any mapping, so polygonToPoints below uses the current frame orientation.
            polygonOverlay.setRotation(frameOrientation)
            val scanningResult: BarcodeScanningResult? = result.value
            // A null result or a null barcode list clears the items, as clearBarcodes does, but
            // the views are only updated later through post.
            items = scanningResult?.barcodeItems?.map { item ->
                BarcodePolygonItem(item, defaultStyle).apply {
                    points = item.resultPoints.map { p ->
                        val startY = if (frameOrientation == 0) previewBounds.top else previewBounds.left
                        val startX = if (frameOrientation == 0) previewBounds.left else previewBounds.top
                        PointF((p.x + startX) / previewWidth.toFloat(), (p.y + startY) / previewHeight.toFloat())
                    }
                    // Fills coordinates with view-space values from the overlay, which uses the
                    // orientation and bounds set in setRotation and onSizeChanged. The
                    // default unit-square coordinates stay in place only if the mapping leaves
                    // them untouched.
                    polygonOverlay.polygonToPoints(points, coordinates)
                }
            } ?: emptyList()
            // Defers view creation, styling and invalidation to the view's message queue on the UI
            // thread, and uses the items list as it stands when the message runs.
            post { updateViews() }
        }
        false
    }

    init {
        initialize(context, attrs)
    }

    /**
     * Enables drawing and reads the style attributes, if any are given.
     */
    private fun initialize(context: Context, attrs: AttributeSet?) {
        // FrameLayout skips onDraw by default, so without this call no polygons would ever be
        // painted.
        this.setWillNotDraw(false)
        if (attrs != null) {
            readStyleAttributes(context, attrs)
        }
    }

    /**
     * Remove all displayed polygons.
     */
    fun clearBarcodes() {
        // The views stay in itemViews for reuse. Only their membership in the layout changes.
        items = emptyList()
        itemViews.forEach { view ->
            if (indexOfChild(view) != -1) {
                removeView(view)
            }
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For each item, the fill is drawn before the stroke so the outline stays on top. Accepted
        // items use the normal paints and all others use the declined ones.
        items.forEach { item ->
            val path: Path = item.path
            if (item.style.drawPolygon) {
                val paint = if (item.accepted) {
                    if (item.style.useFill) {
                        canvas.drawPath(path, item.fillPaint)
                    }
                    item.strokePaint
                } else {
                    if (item.style.useFillDeclined) {
                        canvas.drawPath(path, item.declinedFillPaint)
                    }
                    item.declinedStrokePaint
                }

                canvas.drawPath(path, paint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Gives the overlay the view's current size, so later polygonToPoints calls map the
        // fractions computed above into this view's pixel space.
        polygonOverlay.setFrame(0, 0, w, h)
    }

    private fun readStyleAttributes(context: Context, attrs: AttributeSet) {
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.BarcodePolygonsStaticView)
        try {
            val polygonFillColor = typedArray.getColor(R.styleable.BarcodePolygonsStaticView_polygonFillColor, Color.TRANSPARENT)
            // A transparent fill color, whether set explicitly or left as the default, turns fill
            // off for accepted items. The declined fill is decided the same way below.
            val useFill = (polygonFillColor != Color.TRANSPARENT)
            val polygonStrokeColor = typedArray.getColor(R.styleable.BarcodePolygonsStaticView_polygonStrokeColor, Color.WHITE)
            val roundedCornerRadius = typedArray.getDimension(R.styleable.BarcodePolygonsStaticView_polygonRoundedCornersRadius, resources.getDimension(R.dimen.polygon_default_rounded_corner_radius))

            val polygonFillDeclinedColor = typedArray.getColor(R.styleable.BarcodePolygonsStaticView_polygonFillDeclinedColor, Color.TRANSPARENT)
            val useFillDeclined = (polygonFillDeclinedColor != Color.TRANSPARENT)
            val polygonStrokeDeclinedColor = typedArray.getColor(R.styleable.BarcodePolygonsStaticView_polygonStrokeDeclinedColor, Color.GREEN)
            val strokeWidth = typedArray.getDimension(R.styleable.BarcodePolygonsStaticView_polygonStrokeWidth, resources.getDimension(R.dimen.polygon_default_stroke_width))
            val drawShadows = typedArray.getBoolean(R.styleable.BarcodePolygonsStaticView_drawShadow, false)

            defaultStyle = BarcodePolygonStyle(
                    drawPolygon = true,
                    useFill = useFill,
                    useFillDeclined = useFillDeclined,
                    cornerRadius = roundedCornerRadius,
                    strokeWidth = strokeWidth,
                    strokeColor = polygonStrokeColor,
                    strokeDeclinedColor = polygonStrokeDeclinedColor,
                    fillColor = polygonFillColor,
                    fillDeclinedColor = polygonFillDeclinedColor,
                    shouldDrawShadows = drawShadows)
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle()
        }
    }

    private fun applyFillStyle(fillPaint: Paint, style: BarcodePolygonStyle) {
        val color = style.fillColor
        // Only the alpha is scaled. For example, opaque white (alpha 255) becomes alpha (0.2 *
        // 255).toInt() = 51, while red, green and blue keep their values.
        fillPaint.color = Color.argb(
                (BarcodePolygonsStaticView.FILL_ALPHA_RATIO * (color shr 24 and 0xff)).toInt(),
                color shr 16 and 0xff,
                color shr 8 and 0xff,
                color and 0xff
        )
        fillPaint.pathEffect = CornerPathEffect(style.cornerRadius)
        fillPaint.style = Paint.Style.FILL
    }

    private fun applyDeclinedFillStyle(fillPaint: Paint, style: BarcodePolygonStyle) {
        val color = style.fillDeclinedColor
        fillPaint.color = Color.argb(
                (BarcodePolygonsStaticView.FILL_ALPHA_RATIO * (color shr 24 and 0xff)).toInt(),
                color shr 16 and 0xff,
                color shr 8 and 0xff,
                color and 0xff
        )
        fillPaint.pathEffect = CornerPathEffect(style.cornerRadius)
        fillPaint.style = Paint.Style.FILL
    }

    /**
     * A glow is added only when shadows are requested and the matching fill is off. A filled
     * polygon gets any earlier shadow cleared, because the paints are reused across updates.
     */
    private fun applyShadow(shouldDrawShadow: Boolean, paint: Paint?, useFill: Boolean) {
        if (useFill || !shouldDrawShadow) {
            paint!!.clearShadowLayer()
        } else {
            paint!!.setShadowLayer(35f, 0f, 0f, Color.BLACK)
        }
    }

    private fun applyStrokeStyle(strokePaint: Paint, style: BarcodePolygonStyle) {
        strokePaint.color = style.strokeColor
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = style.strokeWidth
        strokePaint.isAntiAlias = true
        strokePaint.pathEffect = CornerPathEffect(style.cornerRadius)
        // Stroke paints are anti-aliased, while the fill paints set nothing here, so fills keep
        // their default anti-alias setting.
        strokePaint.strokeCap = Paint.Cap.SQUARE
    }

    private fun applyDeclinedStrokeStyle(strokePaint: Paint, style: BarcodePolygonStyle) {
        strokePaint.color = style.strokeDeclinedColor
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = style.strokeWidth
        strokePaint.isAntiAlias = true
        strokePaint.pathEffect = CornerPathEffect(style.cornerRadius)
        strokePaint.strokeCap = Paint.Cap.SQUARE
    }

    private fun createItemView(): View? {
        return barcodeItemViewFactory?.createView()
    }

    private fun updatePath(item: BarcodePolygonItem) {
        // rewind clears the reused path. The coordinates are read as x,y pairs, so the default
        // unit square gives corners (0,0), (1,0), (1,1), (0,1) and a closed four-sided path.
        val path = item.path
        path.rewind()
        val coordinates = item.coordinates
        path.moveTo(coordinates[0], coordinates[1])

        // Collects the same corners as PointF for the position handler, in the same view
        // coordinates as the path.
        val points = mutableListOf(PointF(coordinates[0], coordinates[1]))
        var i = 2
        while (i < coordinates.size) {
            points.add(PointF(coordinates[i], coordinates[i + 1]))
            path.lineTo(coordinates[i], coordinates[i + 1])
            i += 2
        }

        path.close()

        val boundingRect = RectF()
        path.computeBounds(boundingRect, true)

        val view = item.view
        if (view != null) {
            // Deferred with post, so the view's measured size is read later rather than straight
            // after addView, when it may still be zero.
            view.post {
                // Center the item view on the polygon before the handler adjusts it
                view.x = (boundingRect.centerX() - view.measuredWidth / 2)
                view.y = (boundingRect.centerY() - view.measuredHeight / 2)
                barcodeItemViewPositionHandler?.adjustPosition(view, points, boundingRect)
            }
        }
    }

    private fun updateViews() {
        // Every pooled view is detached first, so a scan with fewer barcodes leaves the extra
        // views out of the layout.
        itemViews.forEach { view ->
            if (indexOfChild(view) != -1) {
                removeView(view)
            }
        }

        val newItemsCount = items.size - itemViews.size
        if (newItemsCount >0) {
            // One view is asked for per item that has none yet. For example, 3 items with 0 views
            // gives 3 calls. Views are kept in itemViews and reused on later scans.
            for (index in 0 until newItemsCount) {
                createItemView()?.let { itemViews.add(it) }
            }
        }

        // Items are paired with pooled views by index. Items past the end of the pool, for example
        // when the factory returned null, keep view = null.
        items.forEachIndexed { index, item ->
            val view = itemViews.getOrNull(index)
            view?.let {
                addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                item.view = view
            }
        }

        items.forEachIndexed { index, item ->
            val appearanceDelegate = barcodeAppearanceDelegate
            // A delegate returning null, or no delegate at all, falls back to defaultStyle. The
            // style is resolved before the paints and path are rebuilt, so they always match the
            // current style.
            item.style = appearanceDelegate?.getPolygonStyle(defaultStyle, item.barcodeItem) ?: defaultStyle
            // When drawPolygon is false, the paints keep their previous settings. onDraw skips
            // such items anyway.
            if (item.style.drawPolygon) {
                applyStrokeStyle(item.strokePaint, item.style)
                applyDeclinedStrokeStyle(item.declinedStrokePaint, item.style)
                applyFillStyle(item.fillPaint, item.style)
                applyDeclinedFillStyle(item.declinedFillPaint, item.style)
                applyShadow(item.style.shouldDrawShadows, item.strokePaint, item.style.useFill)
                applyShadow(item.style.shouldDrawShadows, item.declinedStrokePaint, item.style.useFillDeclined)
            }
            updatePath(item)
            val viewBinder = barcodeItemViewBinder
            if (viewBinder != null) {
                val acceptanceDelegate = barcodeAcceptanceDelegate
                // With no acceptance delegate, every item is treated as declined.
                val accepted = acceptanceDelegate?.shouldAccept(items[index].barcodeItem) ?: false
                item.accepted = accepted
                val view = item.view
                if (view != null) {
                    viewBinder.bindView(view, item.barcodeItem, accepted)
                }
            }
        }
        // An item view that is not visible skips the redraw request. The paints and paths are
        // still updated for the next draw.
        if (visibility == VISIBLE) {
            postInvalidate()
        }
    }

    /**
     * drawPolygon is the only mutable field, so a delegate can switch drawing off on a copy
     * without rebuilding the other values.
     */
    data class BarcodePolygonStyle(
        var drawPolygon: Boolean,
        val useFill: Boolean,
        val useFillDeclined: Boolean,
        val cornerRadius: Float,
        val strokeWidth: Float,
        val strokeColor: Int,
        val strokeDeclinedColor: Int,
        val fillColor: Int,
        val fillDeclinedColor: Int,
        val shouldDrawShadows: Boolean)

    /**
     * Holds the per-barcode drawing state between updateViews and onDraw. Its paints and path are
     * created once per item and then reconfigured on each update.
     */
    class BarcodePolygonItem(val barcodeItem: BarcodeItem, var style: BarcodePolygonStyle) {
        var accepted: Boolean = false
        var view: View? = null
        var points: List<PointF> = emptyList()
        var path: Path = Path()
        /**
         * Flattened x,y pairs in view coordinates once polygonToPoints has filled them. The
         * default describes the unit square.
         */
        var coordinates = floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
        val fillPaint = Paint()
        val declinedStrokePaint = Paint()
        val declinedFillPaint = Paint()
        val strokePaint = Paint()
    }

    interface BarcodeAppearanceDelegate {
        /**
         * The returned style replaces the default for that barcode only, and null means use the
         * default.
         */
        fun getPolygonStyle(defaultStyle: BarcodePolygonStyle, barcodeItem: BarcodeItem): BarcodePolygonStyle?
    }

    interface BarcodeAcceptanceDelegate {
        /**
         * The answer picks between the normal and declined paints, and is also passed to the view
         * binder.
         */
        fun shouldAccept(barcodeItem: BarcodeItem): Boolean
    }

    interface BarcodeItemViewBinder {
        fun bindView(view: View, barcodeItem: BarcodeItem, accepted: Boolean)
    }

    interface BarcodeItemViewFactory {
        fun createView(): View?
    }

    interface BarcodeItemViewPositionHandler {
        fun adjustPosition(view: View, points: List<PointF>, bounds: RectF)
    }

    companion object {
        /**
         * Multiplies a fill color's alpha, so a fill never exceeds 20% of the configured opacity.
         */
        const val FILL_ALPHA_RATIO = 0.2
    }
}
