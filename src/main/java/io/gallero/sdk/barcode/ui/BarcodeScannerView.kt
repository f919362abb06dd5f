/*
 * Builds a scanner screen from a camera container, a selection overlay nested inside it and a
 * finder overlay above it, and exposes them through four inner controller objects. Settings made
 * through ViewController before detection starts are kept in fields and copied onto the frame
 * handler and auto-snapping controller when initDetectionBehavior first attaches them. Later
 * setter calls update those fields and forward to whatever is already attached. Camera opening,
 * pictures and overlay taps go to the callback from the latest initDetectionBehavior call. The
 * finder's rectangle is recomputed whenever the size, insets or aspect ratio change.
 */
package io.gallero.sdk.barcode.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.lifecycle.LifecycleOwner
import android.widget.FrameLayout
import camera.CameraModule
import camera.CameraPreviewMode
import camera.CaptureInfo
import camera.PictureCallback
import camera.ZoomRange
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.barcode.BarcodeAutoSnappingController
import io.gallero.sdk.barcode.BarcodeDetectorFrameHandler
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.R
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/**
 * The live barcode scanner: the camera (a [GalleroCameraContainerView]) with the selection overlay
 * ([BarcodePolygonsView]) inside it, the finder over it, a [BarcodeDetectorFrameHandler] on its
 * frames and a [BarcodeAutoSnappingController] (off until enabled). Settings given before
 * [initDetectionBehavior] are kept and applied to the handler it attaches.
 */
class BarcodeScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val cameraView = GalleroCameraContainerView(context).apply { id = R.id.gallero_camera_view }
    /**
     * Starts hidden and not processing; SelectionOverlayController.setEnabled switches both
     * together.
     */
    val polygonsView = BarcodePolygonsView(context).apply {
        visibility = View.GONE
        processingEnabled = false
    }
    /**
     * Hidden until FinderViewController.setFinderEnabled(true); layoutFinder positions the finder
     * through this view's padding.
     */
    private val finderView = FinderOverlayView(context).apply {
        id = R.id.finder_overlay
        visibility = View.GONE
    }

    val viewController = ViewController()
    val cameraConfiguration = CameraConfiguration()
    val finderViewController = FinderViewController()
    val selectionOverlayController = SelectionOverlayController()

    /**
     * These three stay null until initDetectionBehavior runs, so every use of them is null-safe.
     */
    private var frameHandler: BarcodeDetectorFrameHandler? = null
    private var autoSnappingController: BarcodeAutoSnappingController? = null
    private var callback: IBarcodeScannerViewCallback? = null

    /**
     * Settings kept for a handler that may not exist yet; a null interval or sensitivity means no
     * value was set, so nothing is applied and the attached object keeps its own.
     */
    private var frameProcessingEnabled = true
    private var autoSnappingEnabled = false
    private var autoSnappingSensitivity: Float? = null
    private var barcodeFilter: IBarcodeFilter? = null
    private var detectionInterval: Long? = null

    init {
        // The overlay is a child of the camera container, so it covers the preview; the finder is
        // added after the camera, so it draws above both.
        cameraView.addView(polygonsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(cameraView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(finderView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The field is read at tap time, so taps before initDetectionBehavior are dropped and
        // later taps reach the newest callback.
        polygonsView.polygonValueClickListener = object : BarcodePolygonsView.PolygonValueClickListener {
            override fun onClick(barcodeItem: BarcodeItem) {
                callback?.onSelectionOverlayBarcodeClicked(barcodeItem)
            }
        }
    }

    /** The camera settings of the screens; CameraX is the one camera implementation. */
    fun initCamera(cameraUiSettings: CameraUiSettings) {
        // Stored only as the camera view's tag; nothing in this class reads it back.
        cameraView.tag = cameraUiSettings
    }

    fun usesCameraX(): Boolean = cameraView.cameraType == GalleroCameraContainerView.CameraType.CAMERA_X

    /**
     * Scans the camera's frames with [barcodeDetector]: each result goes to [resultHandler] and to
     * the selection overlay; the camera's opening and pictures and the overlay's taps go to
     * [callback]. Called again (on each resume), it keeps the attached handler and controller.
     */
    fun initDetectionBehavior(
        barcodeDetector: GalleroBarcodeDetector,
        resultHandler: BarcodeDetectorFrameHandler.ResultHandler,
        callback: IBarcodeScannerViewCallback,
    ) {
        this.callback = callback
        // The elvis operator makes only the first call attach the handler, overlay, auto-snapping
        // controller and camera callbacks; later calls reuse them.
        val handler = frameHandler ?: BarcodeDetectorFrameHandler.attach(cameraView, barcodeDetector).also { created ->
            frameHandler = created
            // The overlay gets both the detector's results and the raw camera frames.
            created.addResultHandler(polygonsView.barcodesResultHandler)
            cameraView.addFrameHandler(polygonsView.frameHandler)
            autoSnappingController = BarcodeAutoSnappingController.attach(cameraView, created)
            cameraView.addPictureCallback(object : PictureCallback() {
                override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                    // The parameter named callback shadows the field, so the qualified name reads
                    // the field at picture time and reaches the latest callback.
                    this@BarcodeScannerView.callback?.onPictureTaken(image, captureInfo)
                }
            })
            // Posted to the view's queue so onCameraOpen runs on the UI thread.
            cameraView.setCameraOpenCallback { post { this@BarcodeScannerView.callback?.onCameraOpen() } }
        }
        // Runs on every call: adds this call's result handler and reapplies the kept settings.
        handler.addResultHandler(resultHandler)
        // Settings given before the first call take effect here.
        handler.setEnabled(frameProcessingEnabled)
        handler.setBarcodeFilter(barcodeFilter)
        detectionInterval?.let { handler.setDetectionInterval(it) }
        autoSnappingController?.isEnabled = autoSnappingEnabled
        autoSnappingSensitivity?.let { autoSnappingController?.setSensitivity(it) }
    }

    /** Controls of the running camera and of the scanning. */
    inner class ViewController {
        fun onResume() = cameraView.onResume()
        fun onPause() = cameraView.onPause()
        fun closeCamera() = cameraView.onCloseCamera()
        fun startPreview() = cameraView.startPreview()
        fun stopPreview() = cameraView.stopPreview()
        fun restartPreview() = cameraView.restartPreview()
        fun continuousFocus() = cameraView.continuousFocus()
        fun useFlash(enabled: Boolean) = cameraView.useFlash(enabled)
        fun setLifecycleOwner(owner: LifecycleOwner?) = cameraView.setLifecycleOwner(owner)

        /**
         * Each setter stores the value first, so it survives until a handler is attached, then
         * forwards it if one already is.
         */
        fun setFrameProcessingEnabled(enabled: Boolean) {
            frameProcessingEnabled = enabled
            frameHandler?.setEnabled(enabled)
        }

        fun setAutoSnappingEnabled(enabled: Boolean) {
            autoSnappingEnabled = enabled
            autoSnappingController?.isEnabled = enabled
        }

        fun setAutoSnappingSensitivity(sensitivity: Float) {
            autoSnappingSensitivity = sensitivity
            autoSnappingController?.setSensitivity(sensitivity)
        }

        fun setBarcodeFilter(filter: IBarcodeFilter?) {
            barcodeFilter = filter
            frameHandler?.setBarcodeFilter(filter)
        }

        /** Milliseconds between two successful detections. */
        fun setBarcodeDetectionInterval(intervalMillis: Long) {
            detectionInterval = intervalMillis
            frameHandler?.setDetectionInterval(intervalMillis)
        }
    }

    /** The camera's settings. */
    inner class CameraConfiguration {
        fun setCameraPreviewMode(mode: CameraPreviewMode) = cameraView.setPreviewMode(mode)
        fun lockMinFocusDistance(lock: Boolean) = cameraView.lockMinFocusDistance(lock)
        fun setCameraModule(module: CameraModule) = cameraView.setCameraModule(module)
        /**
         * Each mode locks the camera view to that orientation; the when covers both enum values.
         */
        fun setCameraOrientationMode(mode: CameraOrientationMode) = when (mode) {
            CameraOrientationMode.PORTRAIT -> cameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> cameraView.lockToLandscape(true)
        }
        fun setPhysicalZoomRange(range: ZoomRange) = cameraView.setPhysicalZoomRange(range)
        fun setPhysicalZoomRatio(ratio: Float) = cameraView.setPhysicalZoom(ratio)
        fun setAutoFocusOnTouch(enabled: Boolean) = cameraView.setAutoFocusOnTouch(enabled)
        fun setDelayAfterFocusCompleteMs(delay: Long) = cameraView.setDelayAfterFocusCompleteMs(delay)
    }

    /**
     * The finder: off unless enabled; its rectangle keeps the required aspect ratio, centred
     * between the top safe area and the bottom inset. Placeholders lie below it or on it.
     */
    inner class FinderViewController {
        /**
         * Only the first required ratio is kept; null means DEFAULT_RATIO.
         */
        private var aspectRatio: AspectRatio? = null
        private var bottomInset = 0
        private var leftInset = 0
        private var rightInset = 0

        /**
         * The setter re-lays out the finder, so a new safe area shows at once.
         */
        var topSafeArea: Int = 0
            set(value) {
                field = value
                layoutFinder()
            }

        /**
         * Visibility only; the rectangle is computed whether the finder shows or not.
         */
        fun setFinderEnabled(enabled: Boolean) {
            finderView.visibility = if (enabled) View.VISIBLE else View.GONE
        }

        fun setOverlayColor(color: Int) { finderView.overlayColor = color }
        fun setStrokeColor(color: Int) { finderView.strokeColor = color }
        fun setStrokeWidth(width: Int) { finderView.strokeWidth = width.toFloat() }

        fun setRequiredAspectRatios(ratios: List<AspectRatio>) {
            aspectRatio = ratios.firstOrNull()
            layoutFinder()
        }

        fun setFinderInset(bottom: Int) {
            bottomInset = bottom
            layoutFinder()
        }

        /** The finder lies within these insets (px) of the view's sides; a null side keeps its inset. */
        fun setFinderInset(left: Int?, top: Int?, right: Int?, bottom: Int?) {
            left?.let { leftInset = it }
            right?.let { rightInset = it }
            bottom?.let { bottomInset = it }
            // With a top value the topSafeArea setter lays out the finder; the let then yields
            // Unit, so the elvis branch is skipped and layout runs exactly once either way.
            top?.let { topSafeArea = it } ?: layoutFinder()
        }

        fun addBottomPlaceholder(view: View) {
            // Placeholders are added after the finder, so they draw above it.
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }

        fun addFinderPlaceholder(view: View) {
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

        /**
         * Example: a 1000×2000 view, no side insets, topSafeArea 100, bottomInset 300, no ratio:
         * w=1000, h=1600, margin=100, fw=800, fh=400 (fits under 1400), left=100, top=100+600=700,
         * padding 100,700,100,900.
         */
        internal fun layoutFinder() {
            val w = width - leftInset - rightInset
            val h = height - topSafeArea - bottomInset
            // Before measuring (zero size) or when the insets use up the view, the finder keeps
            // its previous padding.
            if (w <= 0 || h <= 0) return
            // The margin comes from the width only and is used on both axes.
            val margin = (w * FINDER_MARGIN).toInt()
            val ratio = aspectRatio?.let { (it.width / it.height).toFloat() } ?: DEFAULT_RATIO
            var fw = w - 2 * margin
            var fh = (fw / ratio).toInt()
            // Too tall for the height less both margins: the height is capped and the width
            // follows the ratio.
            if (fh > h - 2 * margin) {
                fh = h - 2 * margin
                fw = (fh * ratio).toInt()
            }
            val left = leftInset + (w - fw) / 2
            val top = topSafeArea + (h - fh) / 2
            // The finder rectangle is handed over as padding: each side's distance from the view's
            // matching edge.
            finderView.setPadding(left, top, width - left - fw, height - top - fh)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Posted because setPadding requests a new layout; this runs it after the current pass
        // instead of inside it.
        if (changed) post { finderViewController.layoutFinder() }
    }

    /** The selection overlay: the codes of the frame drawn over the preview, tappable. */
    inner class SelectionOverlayController {
        fun setBarcodeAppearanceDelegate(delegate: BarcodePolygonsView.BarcodeAppearanceDelegate) {
            polygonsView.barcodeAppearanceDelegate = delegate
        }

        fun setBarcodeHighlightedDelegate(delegate: BarcodePolygonsView.BarcodeHighlightDelegate?) {
            polygonsView.barcodeHighlightDelegate = delegate
        }

        /**
         * Hiding also stops processing, so a hidden overlay does no work on frames.
         */
        fun setEnabled(enabled: Boolean) {
            polygonsView.visibility = if (enabled) View.VISIBLE else View.GONE
            polygonsView.processingEnabled = enabled
        }
    }

    private companion object {
        /**
         * Share of the available width left free on each side of the finder.
         */
        const val FINDER_MARGIN = 0.1f
        /**
         * Width over height used when no aspect ratio is required: the finder is twice as wide as
         * tall.
         */
        const val DEFAULT_RATIO = 2f
    }
}
