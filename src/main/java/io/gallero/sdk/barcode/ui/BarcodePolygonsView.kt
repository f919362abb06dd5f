/*
 * Draws animated outlines over barcodes found in camera frames, with a tappable label view for
 * each barcode. frameHandler records each preview frame's size, orientation and finder rectangle.
 * barcodesResultHandler feeds detections into a time-limited set, and the surviving items are
 * posted to the UI thread. There updatePolygon reuses or creates one BarcodeElement per barcode,
 * pools label views by index and starts spring animations toward the mapped corner positions.
 * While the view is attached, an endless animator rebuilds each element's path from its animated
 * points on every frame and redraws it.
 */
package io.gallero.sdk.barcode.ui

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import camera.FrameHandler
import camera.ScanResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.barcode.BarcodeDetectorFrameHandler
import io.gallero.sdk.barcode.R
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.ResultPoint
import io.gallero.sdk.ui.BasePolygonView
import kotlinx.coroutines.launch
import java.util.TreeMap
import polygon.PolygonOverlay

class BarcodePolygonsView : FrameLayout, BasePolygonView {

    /**
     * Both constructors run init, so XML attributes, when given, replace the default polygon and
     * text styles before any barcode arrives.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    /**
     * Only zero versus non-zero matters in mapToViewPoints; a non-zero value swaps which
     * finder-rect edge offsets each axis.
     */
    private var previewRotation = 0
    /**
     * Width and height stay 0 until the first frame arrives, and handleScanResult ignores results
     * while either of them is 0.
     */
    private var previewWidth = 0
    private var previewHeight = 0
    /**
     * Endless redraw ticker, created on attach and cancelled on detach.
     */
    private var animator: ValueAnimator? = null

    var polygonValueClickListener: PolygonValueClickListener? = null

    /**
     * Elements currently drawn, in the order of the tracked keys. The list is replaced as a whole
     * at the end of updatePolygon and is read by drawing, touch handling and click handling.
     */
    private var elements: List<BarcodeElement> = emptyList()
    /**
     * Pool of label views reused by position: the element at index i gets the view at index i, and
     * a new view is appended only when the pool is shorter.
     */
    private val itemViews: MutableList<View?> = mutableListOf()

    /**
     * Maps each tracked barcode to the time at which it expires. The comparator orders by format
     * and then textWithExtension, so items equal under it share one entry. The key order fixes the
     * element order and therefore which pooled view each element gets.
     */
    private val lastSeenTimes: MutableMap<BarcodeItem, Long> =
        TreeMap<BarcodeItem, Long> { o1, o2 -> this.compareItems(o1, o2) }

    /**
     * Defaults used when no XML attributes are given. readStyleAttributes replaces both styles,
     * and there drawShadow defaults to false.
     */
    private var polygonStyle: BarcodePolygonStyle = BarcodePolygonStyle(
        drawPolygon = true,
        useFill = true,
        useFillHighlighted = true,
        cornerRadius = 0f,
        strokeWidth = 2f,
        strokeColor = Color.WHITE,
        strokeHighlightedColor = Color.BLACK,
        fillColor = Color.WHITE,
        fillHighlightedColor = Color.BLACK,
        shouldDrawShadows = true,
    )

    private var textStyle: BarcodeTextViewStyle = BarcodeTextViewStyle(
        textColor = Color.WHITE,
        textHighlightedColor = Color.BLACK,
        textContainerColor = Color.BLACK,
        textContainerHighlightedColor = Color.WHITE,
        textFormat = BarcodeOverlayTextFormat.CODE_AND_TYPE,
    )

    private val polygonHelper = PolygonOverlay()
    var barcodeHighlightDelegate: BarcodeHighlightDelegate? = null
    /**
     * The default delegate returns the default styles unchanged. A custom delegate may return
     * null, which keeps the element's current style.
     */
    var barcodeAppearanceDelegate: BarcodeAppearanceDelegate = object : BarcodeAppearanceDelegate {
        override fun getPolygonStyle(defaultStyle: BarcodePolygonStyle, barcodeItem: BarcodeItem): BarcodePolygonStyle {
            return defaultStyle
        }

        override fun getTextViewStyle(defaultStyle: BarcodeTextViewStyle, barcodeItem: BarcodeItem): BarcodeTextViewStyle {
            return defaultStyle
        }
    }
    /**
     * Builds each label as a Button styled from textStyle as it is when the view is created.
     * bindViewLocal later resets the text and colors for each barcode.
     */
    var barcodeItemViewFactory: BarcodeItemViewFactory? = object : BarcodeItemViewFactory {
        override fun createView(): View {
            return Button(context).apply {
                this.maxWidth = this.resources.getDimension(R.dimen.barcode_polygon_text_max_width).toInt()
                this.ellipsize = TextUtils.TruncateAt.END
                this.backgroundTintList = ColorStateList.valueOf(textStyle.textContainerColor)
                val drawable = AppCompatResources.getDrawable(this.context, R.drawable.gallero_arrow_forward_widget)
                drawable?.setTint(textStyle.textColor)
                this.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                this.setTextColor(textStyle.textColor)
            }
        }
    }

    var barcodeItemViewBinder: BarcodeItemViewBinder? = object : BarcodeItemViewBinder {
        override fun bindView(view: View, barcodeItem: BarcodeItem, highlighted: Boolean) {
            // no-op
        }

        // This override replaces the interface default, so the empty bindView above is never
        // reached through this path.
        override fun bindViewLocal(barcodeElement: BarcodeElement) {
            barcodeElement.view?.let { view ->
                val textStyle = barcodeElement.textStyle

                when (view) {
                    is TextView -> {
                        // NONE hides the label, CODE shows the code on one line, and CODE_AND_TYPE
                        // allows two lines for the format and the code.
                        view.visibility = if (textStyle.textFormat == BarcodeOverlayTextFormat.NONE) {
                            GONE
                        } else {
                            VISIBLE
                        }
                        view.maxLines = if (textStyle.textFormat == BarcodeOverlayTextFormat.CODE) 1 else 2

                        with(view) {
                            text = when (textStyle.textFormat) {
                                BarcodeOverlayTextFormat.NONE -> ""
                                BarcodeOverlayTextFormat.CODE -> barcodeElement.barcodeItem.textWithExtension
                                BarcodeOverlayTextFormat.CODE_AND_TYPE -> formatBarcodeLabel(barcodeElement.barcodeItem)
                            }
                            // The highlight state comes from element.shouldHighlight, which
                            // updatePolygon sets just before binding.
                            setTextColor(
                                if (barcodeElement.shouldHighlight) {
                                    textStyle.textHighlightedColor
                                } else {
                                    textStyle.textColor
                                }
                            )
                            backgroundTintList = ColorStateList.valueOf(
                                if (barcodeElement.shouldHighlight) {
                                    textStyle.textContainerHighlightedColor
                                } else {
                                    textStyle.textContainerColor
                                }
                            )
                        }
                    }
                }
            }
        }

        // Turns underscores into spaces and puts the code on a second line. For example, a format
        // named DATA_MATRIX with text 123 gives "DATA MATRIX" over "123".
        private fun formatBarcodeLabel(barcodeItem: BarcodeItem): String {
            return barcodeItem.barcodeFormat.name.replace("_", " ") + "\n" + barcodeItem.textWithExtension
        }
    }

    var barcodeItemPositionHandler: BarcodeItemViewPositionHandler? = object : BarcodeItemViewPositionHandler {
        // Default placement centers the view horizontally on the polygon's bounding box, with the
        // view's top at the box's bottom edge. For example, bounds from x=100 to x=300 with bottom
        // 400 and a 120-pixel-wide view give x=140 and y=400.
        override fun adjustPosition(view: View, path: List<PointF>, bounds: RectF) {
            view.x = bounds.centerX() - view.width / 2
            view.y = bounds.bottom
        }
    }

    /**
     * Finder rectangle of the last frame, or an empty rect when the frame has none. Its edges
     * offset the detected points in mapToViewPoints.
     */
    private var previewRect: Rect = Rect()

    val frameHandler: FrameHandler = object : FrameHandler() {
        // Only records the frame geometry, and returns false.
        override fun handleFrame(previewFrame: FrameHandler.PreviewFrame): Boolean {
            previewWidth = previewFrame.width
            previewHeight = previewFrame.height
            previewRotation = previewFrame.orientation
            previewRect = previewFrame.finderRect ?: Rect()
            return false
        }
    }

    /**
     * Adapter that lets the barcode detector deliver its results to handleScanResult.
     */
    val barcodesResultHandler: BarcodeDetectorFrameHandler.ResultHandler =
        BarcodeDetectorFrameHandler.ResultHandler { result -> handleScanResult(result) }

    var processingEnabled: Boolean
        get() = frameHandler.isEnabled()
        set(value) {
            frameHandler.setEnabled(value)
        }

    /**
     * Keeps a short memory of detections, so a barcode missed by a few frames keeps its outline
     * for up to RETAIN_BARCODE_TIMEOUT_MS. For example, a barcode seen at t=1000 expires at 1700.
     * A result at t=1500 that includes it moves the expiry to 2200, while a result at t=1700
     * without it drops it.
     */
    fun trackBarcodes(barcodeItems: List<BarcodeItem>) {
        val now = System.currentTimeMillis()
        // update barcodes that we've already seen
        lastSeenTimes.entries.removeAll { lastSeen ->
            barcodeItems.any {
                isSameBarcode(lastSeen.key, it)
            }
        }
        // add the newly seen barcodes
        barcodeItems.forEach {
            // When the batch holds two items that are equal under the comparator, the first one
            // stays the key and only the value is rewritten.
            lastSeenTimes[it] = now + RETAIN_BARCODE_TIMEOUT_MS
        }
        // remove all old barcodes that timed out
        lastSeenTimes.entries.removeAll { it.value <= now }
    }

    /**
     * Uses only successful results, and only after a frame has given a non-zero size. License
     * failures and early results are dropped, and the method returns false in every case.
     */
    private fun handleScanResult(result: ScanResult<BarcodeScanningResult?, LicenseException>): Boolean {
        if (previewWidth != 0 && previewHeight != 0) {
            if (result is ScanResult.SuccessResult) {
                polygonHelper.setRotation(previewRotation)

                trackBarcodes(result.value?.barcodeItems ?: emptyList())

                // Copies the keys so the posted update works on this snapshot, even if later
                // results change the map before it runs.
                val newValues = lastSeenTimes.keys.toList()
                // post runs updatePolygon on the view's UI thread, where child views and layout
                // may be changed.
                post { updatePolygon(previewRotation, newValues) }

            }
        }
        return false
    }

    /**
     * Returns null when no factory is set; the element then has no label and only its polygon is
     * shown.
     */
    private fun createItemView(): View? {
        val view = barcodeItemViewFactory?.createView()
        if (view != null) {
            view.setOnClickListener {
                onElementClicked(view)
            }
        }
        return view
    }

    /**
     * Looks the clicked view up among the current elements, so a view no longer assigned to any
     * element fires nothing.
     */
    private fun onElementClicked(clickedView: View) {
        elements.firstOrNull { it.view == clickedView }?.also {
            polygonValueClickListener?.onClick(it.barcodeItem)
        }
    }

    /**
     * Produces coordinates normalized to the preview size. With rotation 0, finder left 100 and
     * top 50, point (200, 300) and a 1000 by 800 preview, the result is ((200+100)/1000,
     * (300+50)/800) = (0.3, 0.4375). With a non-zero rotation the offsets swap, giving (0.25,
     * 0.5).
     */
    private fun mapToViewPoints(barcode: BarcodeItem): List<PointF> {
        // shift by the crop rect (axes swapped for rotated frames) and normalize to the frame size
        return barcode.resultPoints.map { polygonPoint: ResultPoint ->

            val subtrahendY = if (previewRotation == 0) {
                previewRect.top
            } else {
                previewRect.left
            }

            val subtrahendX: Int = if (previewRotation == 0) {
                previewRect.left
            } else {
                previewRect.top
            }

            val mappedX = (polygonPoint.x + subtrahendX) / previewWidth.toFloat()
            val mappedY = (polygonPoint.y + subtrahendY) / previewHeight.toFloat()

            return@map PointF(mappedX, mappedY)
        }
    }

    /**
     * Runs on the UI thread. Matches incoming items to existing elements by format and text, so
     * animation state and paints carry over, and retires elements that have vanished. Label
     * attachment, restyling and animation run in lifecycle coroutines. When the view tree has no
     * lifecycle owner those coroutines are not launched, so labels, styles and animations stay as
     * they were.
     */
    private fun updatePolygon(rotation: Int, barcodeItems: List<BarcodeItem>) {
        polygonHelper.setRotation(rotation)

        val newElements = barcodeItems.map { barcodeItem ->
            val element = elements.firstOrNull { element -> isSameBarcode(element.barcodeItem, barcodeItem) } ?: BarcodeElement(
                barcodeItem = barcodeItem,
                polygonStyle = polygonStyle,
                textStyle = textStyle,
            )
            element.polygon = mapToViewPoints(barcodeItem)
            element
        }

        // BarcodeElement does not override equals, so this check compares instances. That works
        // because reused elements are the same objects taken from elements.
        elements.filter { !newElements.contains(it) }.also { outdatedElements ->
            findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                // Clearing the view stops clicks on it from mapping to this element, and
                // cancelling the springs stops them from writing into its points.
                outdatedElements.forEach { outdatedElement ->
                    outdatedElement.view = null
                    outdatedElement.animators.forEach {
                        it.cancel()
                    }
                }
            }
        }

        // Every pooled view is removed before the loop below adds back one view per element, so
        // addView never receives a view that still has a parent.
        for (view in itemViews) {
            if (view != null && indexOfChild(view) != -1) {
                removeView(view)
            }
        }

        // Each element gets two coroutines: one for the label, and one for the polygon paints and
        // animation.
        newElements.forEachIndexed { index, element ->

            findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                // The delegate receives the view-wide default textStyle, not the element's current
                // one.
                val newStyle = barcodeAppearanceDelegate.getTextViewStyle(textStyle, element.barcodeItem)
                if (newStyle != null) {
                    element.textStyle = newStyle
                }

                // Reuses the pooled view at this index, or creates a new one and adds it to the
                // pool.
                itemViews.getOrNull(index).let { view ->
                    (view ?: createItemView()?.also { itemViews.add(it) })?.also {
                        addView(it, LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                        element.view = it
                    }
                }

                barcodeItemViewBinder?.let { binder ->
                    if (element.view != null) {
                        // With no highlight delegate set, nothing is highlighted.
                        val shouldHighlight = barcodeHighlightDelegate?.shouldHighlight(element.barcodeItem) ?: false
                        element.shouldHighlight = shouldHighlight
                        binder.bindViewLocal(element)
                    }
                }

            }

            findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                val newPolygonStyle = barcodeAppearanceDelegate.getPolygonStyle(polygonStyle, element.barcodeItem)
                if (newPolygonStyle != null) {
                    element.polygonStyle = newPolygonStyle
                }

                // When the style turns drawing off, the paints keep their previous setup and
                // onDraw skips this element.
                if (element.polygonStyle.drawPolygon) {
                    applyStrokeStyle(element.strokePaint, element.polygonStyle)
                    applyHighlightedStrokeStyle(element.strokeHighlightedPaint, element.polygonStyle)
                    applyFillStyle(element.fillPaint, element.polygonStyle)
                    applyHighlightedFillStyle(element.fillHighlightedPaint, element.polygonStyle)

                    // Shadows are set on the stroke paints only, and only when the matching fill
                    // is off.
                    applyShadow(element.polygonStyle.shouldDrawShadows, element.strokePaint, element.polygonStyle.useFill)
                    applyShadow(element.polygonStyle.shouldDrawShadows, element.strokeHighlightedPaint, element.polygonStyle.useFillHighlighted)
                }

                // Springs are created once per element, one for each float of animationPoints
                // (eight for four corners). Each spring drives the matching entry of points
                // through CoordinateProperty. A damping ratio of 0.9 allows a slight overshoot,
                // and later updates only retarget the existing springs.
                if (element.animators.isEmpty()) {
                    element.animators =
                        element.animationPoints.mapIndexed { index, animationPoint ->
                            SpringAnimation(element, CoordinateProperty(index), animationPoint).apply {
                                spring.stiffness = 300f
                                spring.dampingRatio = 0.9f
                            }
                        }
                }


                element.startAnimation()
            }

        }

        this.elements = newElements
    }

    /**
     * On an element's first run, the drawn points are set straight to the target, so a new polygon
     * appears in place instead of springing out of the default unit square. After that,
     * polygonHelper refills only the targets in animationPoints, and the springs move points
     * toward them.
     */
    private fun BarcodeElement.startAnimation() {
        if (!this.shouldDrawPolygon) {
            polygonHelper.polygonToPoints(this.polygon, this.points)
        }
        this.shouldDrawPolygon = true

        polygonHelper.polygonToPoints(this.polygon, this.animationPoints)
        this.animators.forEachIndexed { index, easeAnimation ->
            easeAnimation.animateToFinalPosition(this.animationPoints[index])
        }

    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // FrameLayout skips onDraw by default; clearing this flag lets the polygons be drawn.
        setWillNotDraw(false)
        if (attrs != null) {
            readStyleAttributes(context, attrs)
        }
    }

    /**
     * Reads colors and sizes from XML. A transparent fill color, normal or highlighted, turns that
     * fill off, and the text format is always CODE_AND_TYPE. The recycle call in finally runs even
     * if a read throws.
     */
    private fun readStyleAttributes(context: Context, attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.BarcodePolygonsView)
        try {
            val fillColor = a.getColor(R.styleable.BarcodePolygonsView_polygonFillColor, Color.WHITE)
            val useFill = fillColor != Color.TRANSPARENT
            val strokeColor = a.getColor(R.styleable.BarcodePolygonsView_polygonStrokeColor, Color.WHITE)
            val cornerRadius = a.getDimension(
                R.styleable.BarcodePolygonsView_polygonRoundedCornersRadius,
                resources.getDimension(R.dimen.polygon_default_rounded_corner_radius)
            )
            val fillHighlightedColor = a.getColor(R.styleable.BarcodePolygonsView_polygonFillHighlightedColor, Color.BLACK)
            val useFillHighlighted = fillHighlightedColor != Color.TRANSPARENT
            val strokeHighlightedColor = a.getColor(R.styleable.BarcodePolygonsView_polygonStrokeHighlightedColor, Color.BLACK)
            val strokeWidth = a.getDimension(R.styleable.BarcodePolygonsView_polygonStrokeWidth, resources.getDimension(R.dimen.polygon_default_stroke_width))

            this.polygonStyle = BarcodePolygonStyle(
                drawPolygon = true,
                useFill = useFill,
                useFillHighlighted = useFillHighlighted,
                cornerRadius = cornerRadius,
                strokeWidth = strokeWidth,
                strokeColor = strokeColor,
                strokeHighlightedColor = strokeHighlightedColor,
                fillColor = fillColor,
                fillHighlightedColor = fillHighlightedColor,
                shouldDrawShadows = a.getBoolean(R.styleable.BarcodePolygonsView_drawShadow, false)
            )

            val textColor = a.getColor(R.styleable.BarcodePolygonsView_textColor, Color.WHITE)
            val textHighlightedColor = a.getColor(R.styleable.BarcodePolygonsView_textHighlightedColor, Color.BLACK)

            val textContainerColor = a.getColor(R.styleable.BarcodePolygonsView_textContainerColor, Color.BLACK)
            val textContainerHighlightedColor = a.getColor(R.styleable.BarcodePolygonsView_textContainerHighlightedColor, Color.WHITE)

            this.textStyle = BarcodeTextViewStyle(
                textColor = textColor,
                textHighlightedColor = textHighlightedColor,
                textContainerColor = textContainerColor,
                textContainerHighlightedColor = textContainerHighlightedColor,
                textFormat = BarcodeOverlayTextFormat.CODE_AND_TYPE
            )
        } finally {
            a.recycle()
        }
    }

    /**
     * Keeps the color but scales its alpha by FILL_ALPHA_FACTOR, so opaque white with alpha 255
     * becomes alpha 51. CornerPathEffect rounds the path corners by cornerRadius.
     */
    private fun applyFillStyle(paint: Paint, style: BarcodePolygonStyle) {
        val color = style.fillColor
        paint.color = Color.argb(
            (Color.alpha(color) * FILL_ALPHA_FACTOR).toInt(),
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        ) // applying an alpha factor
        paint.pathEffect = CornerPathEffect(style.cornerRadius)
        paint.style = Paint.Style.FILL
    }

    /**
     * Applies the same alpha scaling as applyFillStyle, to the highlighted fill color.
     */
    private fun applyHighlightedFillStyle(paint: Paint, style: BarcodePolygonStyle) {
        val color = style.fillHighlightedColor
        paint.color = Color.argb(
            (Color.alpha(color) * FILL_ALPHA_FACTOR).toInt(),
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        ) // applying an alpha factor
        paint.pathEffect = CornerPathEffect(style.cornerRadius)
        paint.style = Paint.Style.FILL
    }

    private fun applyHighlightedStrokeStyle(paint: Paint, style: BarcodePolygonStyle) {
        paint.color = style.strokeHighlightedColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = style.strokeWidth
        paint.isAntiAlias = true
        paint.pathEffect = CornerPathEffect(style.cornerRadius)
        paint.strokeCap = Paint.Cap.SQUARE
    }

    /**
     * The normal and highlighted stroke paints differ only in color; both are anti-aliased and use
     * square caps.
     */
    private fun applyStrokeStyle(paint: Paint, style: BarcodePolygonStyle) {
        paint.color = style.strokeColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = style.strokeWidth
        paint.isAntiAlias = true
        paint.pathEffect = CornerPathEffect(style.cornerRadius)
        paint.strokeCap = Paint.Cap.SQUARE
    }

    /**
     * Adds a black glow of radius 35 with no offset only when the fill is off and shadows are
     * requested. Otherwise it clears any earlier shadow, because paints are reused across updates.
     */
    private fun applyShadow(shouldDrawShadows: Boolean, paint: Paint, useFill: Boolean) {
        if (!useFill && shouldDrawShadows) {
            paint.setShadowLayer(35f, 0f, 0f, Color.BLACK)
        } else {
            paint.clearShadowLayer()
        }
    }

    /**
     * Rule for matching barcodes across frames: same format and same text.
     */
    private fun isSameBarcode(o1: BarcodeItem, o2: BarcodeItem): Boolean {
        return o1.barcodeFormat == o2.barcodeFormat && o1.text == o2.text
    }

    /**
     * Orders by format, then by textWithExtension. A result of 0 makes the TreeMap treat the two
     * items as a single key.
     */
    private fun compareItems(o1: BarcodeItem, o2: BarcodeItem): Int {
        val cmp = o1.barcodeFormat.compareTo(o2.barcodeFormat)
        return if (cmp == 0) o1.textWithExtension.compareTo(o2.textWithExtension) else cmp
    }

    /**
     * Rebuilds the element's path from its current points, read as x, y pairs: move to the first
     * vertex, draw a line to each following vertex, then close. Label placement is posted to the
     * label view's queue instead of running inside this animation callback.
     */
    private fun buildPath(element: BarcodeElement) {
        val path = element.path
        val points = element.points

        path.rewind()
        path.moveTo(points[0], points[1])

        val centerPoints = mutableListOf(PointF(points[0], points[1]))

        var i = 2
        while (i < points.size) {
            centerPoints.add(PointF(points[i], points[i + 1]))
            path.lineTo(points[i], points[i + 1])
            i += 2
        }
        path.close()

        val bounds = RectF()
        path.computeBounds(bounds, true)
        element.view?.also { view ->
            view.post {
                positionItemView(view, bounds, centerPoints)
            }
        }
    }

    /**
     * Centers the view on the box using its measured size, then lets the position handler move it.
     * With the default handler, x is recomputed from the laid-out width and y is moved to the box
     * bottom.
     */
    private fun positionItemView(view: View, rect: RectF, pointsF: List<PointF>) {
        view.x = rect.centerX() - (view.measuredWidth / 2)
        view.y = rect.centerY() - (view.measuredHeight / 2)
        barcodeItemPositionHandler?.adjustPosition(view, pointsF, rect)
    }

    /**
     * Starts a one-second animator that repeats forever. Its value is never read; it exists only
     * to trigger a callback on every animation frame. The display refresh rate is used only as the
     * end value.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val refreshRate = this.display.refreshRate.toInt()
        animator = ValueAnimator.ofInt(refreshRate).apply {
            duration = 1000
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener(::redrawOnAnimation)
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the per-frame callbacks once the view leaves the window.
        animator?.cancel()
    }

    /**
     * Skipped while the view is not VISIBLE, so a hidden view rebuilds no paths.
     */
    private fun redrawOnAnimation(animation: ValueAnimator) {
        if (visibility == VISIBLE) {
            elements.forEach(::buildPath)
            invalidate()
        }
    }

    /**
     * Draws each element's fill, when enabled, and then its stroke on top; highlighted elements
     * use the highlighted paints. Elements that startAnimation has not yet reached are skipped.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        for (e in elements) {
            val path = e.path
            val paint: Paint

            if (e.polygonStyle.drawPolygon && e.shouldDrawPolygon) {
                if (e.shouldHighlight) {
                    if (e.polygonStyle.useFillHighlighted) {
                        canvas.drawPath(path, e.fillHighlightedPaint)
                    }
                    paint = e.strokeHighlightedPaint
                } else {
                    if (e.polygonStyle.useFill) {
                        canvas.drawPath(path, e.fillPaint)
                    }
                    paint = e.strokePaint
                }

                canvas.drawPath(path, paint)
            }
        }
    }

    /**
     * Only ACTION_DOWN is handled here, and the first element whose path bounding box contains the
     * point wins. A tap inside the box but outside a slanted polygon still counts. Returning false
     * on a miss declines the rest of that gesture; other actions go to FrameLayout.
     */
    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        if (motionEvent != null && motionEvent.action == MotionEvent.ACTION_DOWN) {
            val x = motionEvent.x
            val y = motionEvent.y

            elements.firstOrNull { element ->
                val bounds = RectF()
                element.path.computeBounds(bounds, true)
                bounds.contains(x, y)
            }?.let { tappedElement ->
                polygonValueClickListener?.onClick(tappedElement.barcodeItem)
                return true
            }
            return false
        }
        return super.onTouchEvent(motionEvent)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // polygonHelper's frame follows the view size, with its origin at 0,0.
        polygonHelper.setFrame(0, 0, w, h)
    }

    /**
     * Exposes one float of points to SpringAnimation; even indices are vertex x values and odd
     * indices are y values.
     */
    class CoordinateProperty(
        private val coordinateIndex: Int
    ) : FloatPropertyCompat<BarcodeElement>("coordinate$coordinateIndex") {
        override fun getValue(barcodeElement: BarcodeElement): Float {
            return barcodeElement.points[coordinateIndex]
        }

        override fun setValue(barcodeElement: BarcodeElement, value: Float) {
            barcodeElement.points[coordinateIndex] = value
        }
    }

    /**
     * Per-barcode drawing state that persists across frames while the barcode stays tracked.
     */
    class BarcodeElement(
        val barcodeItem: BarcodeItem,
        var polygonStyle: BarcodePolygonStyle,
        var textStyle: BarcodeTextViewStyle,
    ) {
        var shouldHighlight: Boolean = false
        /**
         * False until startAnimation first runs; onDraw skips the element until then.
         */
        var shouldDrawPolygon: Boolean = false
        var view: View? = null
        var polygon: List<PointF> = emptyList()
        /**
         * Rebuilt from points on every animation frame by buildPath.
         */
        var path = Path()
        /**
         * Drawn coordinates, moved by the springs; they start as the corners of a unit square.
         */
        var points = floatArrayOf(
            0.0f,
            0.0f,
            1.0f,
            0.0f,
            1.0f,
            1.0f,
            0.0f,
            1.0f,
        )
        /**
         * Spring targets, refilled from polygon on each update.
         */
        var animationPoints = floatArrayOf(
            0.0f,
            0.0f,
            1.0f,
            0.0f,
            1.0f,
            1.0f,
            0.0f,
            1.0f,
        )
        val fillPaint = Paint()
        val strokeHighlightedPaint = Paint()
        val fillHighlightedPaint = Paint()
        val strokePaint = Paint()
        /**
         * Empty until the first polygon coroutine runs; cancelled when the element is retired.
         */
        var animators: List<SpringAnimation> = emptyList()

        /**
         * The hash and text form both come from textWithExtension and the format name.
         */
        override fun hashCode(): Int {
            return "${barcodeItem.textWithExtension}_${barcodeItem.barcodeFormat.name}".hashCode()
        }

        override fun toString(): String {
            return "${barcodeItem.textWithExtension}_${barcodeItem.barcodeFormat.name}"
        }
    }

    /**
     * drawPolygon is mutable; when false, paint setup and drawing are skipped for the element.
     */
    data class BarcodePolygonStyle(
        var drawPolygon: Boolean,
        val useFill: Boolean,
        val useFillHighlighted: Boolean,
        val cornerRadius: Float,
        val strokeWidth: Float,
        val strokeColor: Int,
        val strokeHighlightedColor: Int,
        val fillColor: Int,
        val fillHighlightedColor: Int,
        val shouldDrawShadows: Boolean
    )

    data class BarcodeTextViewStyle(
        val textColor: Int,
        val textHighlightedColor: Int,
        val textContainerColor: Int,
        val textContainerHighlightedColor: Int,
        val textFormat: BarcodeOverlayTextFormat
    )

    interface PolygonValueClickListener {
        fun onClick(barcodeItem: BarcodeItem)
    }

    /**
     * Called on every update for each element; returning null keeps the element's current style.
     */
    interface BarcodeAppearanceDelegate {
        fun getPolygonStyle(
            defaultStyle: BarcodePolygonStyle,
            barcodeItem: BarcodeItem
        ): BarcodePolygonStyle?

        fun getTextViewStyle(
            defaultStyle: BarcodeTextViewStyle,
            barcodeItem: BarcodeItem
        ): BarcodeTextViewStyle?
    }

    /**
     * Called after the view has been centered on the polygon's bounding box, and may move it
     * further.
     */
    interface BarcodeItemViewPositionHandler {
        fun adjustPosition(itemView: View, polygonPoints: List<PointF>, boundingBox: RectF)
    }

    /**
     * Queried on every update; the result is stored in shouldHighlight and selects the paints and
     * label colors.
     */
    interface BarcodeHighlightDelegate {
        fun shouldHighlight(barcodeItem: BarcodeItem): Boolean
    }

    /**
     * By default, bindViewLocal forwards to bindView only when the element has a view.
     */
    interface BarcodeItemViewBinder {
        fun bindView(view: View, barcodeItem: BarcodeItem, highlighted: Boolean)
        fun bindViewLocal(barcodeElement: BarcodeElement) {
            barcodeElement.view?.also { view ->
                bindView(view, barcodeElement.barcodeItem, barcodeElement.shouldHighlight)
            }
        }
    }

    interface BarcodeItemViewFactory {
        fun createView(): View
    }

    companion object {
        /**
         * RETAIN_BARCODE_TIMEOUT_MS is how long a barcode stays tracked after its last detection.
         * FILL_ALPHA_FACTOR scales the alpha of the fill colors.
         */
        const val RETAIN_BARCODE_TIMEOUT_MS = 700L
        const val FILL_ALPHA_FACTOR = 0.2
    }
}
