/*
 * Stacks the camera preview, the polygon overlay and a hidden finder overlay in one FrameLayout,
 * and links preview frames to contour detection. initScanning registers a frame handler whose
 * first result handler feeds onFrameResult, which draws the polygon and, while auto-snapping is
 * on, times how long the detection stays good, then requests a picture once the hold time has
 * passed. The picture callback clears that timing state and forwards the image. The inner
 * controllers are thin setters over the camera, polygon and finder views, sharing the volatile
 * flags with the frame path.
 */
package io.gallero.sdk.docdetection.ui

import android.content.Context
import android.graphics.PointF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import camera.CameraModule
import camera.CameraPreviewMode
import camera.CaptureInfo
import camera.PictureCallback
import camera.ScanResult
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionStatus
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui.docdetector.R
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import scanner.ContourDetectorListener

/**
 * The document scanner's camera: the CameraX preview, the live document polygon over it, and
 * auto-snapping. Preview frames go through a [ContourDetectorFrameHandler]; while auto-snapping is
 * on, a good detection held for the sensitivity's time takes a picture. Taken pictures go to the
 * [ContourDetectorListener].
 */
class DocumentScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val cameraContainer = GalleroCameraContainerView(context).apply { id = R.id.gallero_camera_view }
    val cameraView: GalleroCameraXView = cameraContainer.cameraXView
    val polygonView = PolygonView(context)
    private val finderView = FinderOverlayView(context).apply {
        id = res.R.id.finder_overlay
        // The finder only becomes visible through FinderViewController.setFinderEnabled(true).
        visibility = View.GONE
    }

    val viewController = ViewController()
    val cameraConfiguration = CameraConfiguration()
    val polygonConfiguration = PolygonConfiguration()
    val finderViewController = FinderViewController()

    private var frameHandler: ContourDetectorFrameHandler? = null
    private var detector: ContourDetector? = null
    private var pictureCallback: PictureCallback? = null

    /**
     * Volatile makes writes from the controller setters visible to whichever thread calls
     * onFrameResult.
     */
    @Volatile private var autoSnappingEnabled = false
    @Volatile private var sensitivity = DEFAULT_SENSITIVITY
    @Volatile private var ignoreBadAspectRatio = false
    @Volatile private var polygonEnabled = true
    /**
     * snapping stays true from the moment auto-snap requests a picture until a picture arrives, so
     * one held detection gives one capture; goodSince is the elapsed-realtime start of the current
     * good run, with 0 meaning no run.
     */
    @Volatile private var snapping = false
    @Volatile private var goodSince = 0L

    /**
     * Children draw in add order: preview at the back, polygon above it, finder on top, all
     * filling the view.
     */
    init {
        addView(cameraContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(polygonView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(finderView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Starts scanning with [detector]: each frame's result goes to [resultHandler] (after the view
     * has drawn it and counted it towards auto-snapping), pictures and camera opening to [listener].
     */
    fun initScanning(
        detector: ContourDetector,
        resultHandler: ContourDetectorFrameHandler.ResultHandler,
        listener: ContourDetectorListener,
    ) {
        // A repeated initScanning first unregisters the previous frame handler and picture
        // callback, so frames and pictures are not delivered twice.
        frameHandler?.let { cameraView.removeFrameHandler(it) }
        pictureCallback?.let { cameraView.removePictureCallback(it) }
        this.detector = detector
        val handler = ContourDetectorFrameHandler(detector)
        handler.addResultHandler { result -> onFrameResult(result); false }
        handler.addResultHandler(resultHandler)
        cameraView.addFrameHandler(handler)
        frameHandler = handler
        val callback = object : PictureCallback() {
            override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                // Any picture, manual or automatic, clears snapping and goodSince, so auto-snap
                // times a fresh hold from the next good frame.
                snapping = false
                goodSince = 0L
                listener.onPictureTaken(image, captureInfo)
            }
        }
        cameraView.addPictureCallback(callback)
        pictureCallback = callback
        // Posted so the listener's onCameraOpen runs on the view's UI thread.
        cameraView.setCameraOpenCallback { post { listener.onCameraOpen() } }
    }

    /** The name the document camera view uses for [initScanning]. */
    fun initDetector(
        detector: ContourDetector,
        resultHandler: ContourDetectorFrameHandler.ResultHandler,
        listener: ContourDetectorListener,
    ) = initScanning(detector, resultHandler, listener)

    /** The camera settings of the screens; CameraX is the one camera implementation. */
    fun initCamera(cameraUiSettings: CameraUiSettings) {
        cameraView.tag = cameraUiSettings
    }

    fun applyCameraUiSettings(cameraUiSettings: CameraUiSettings) = initCamera(cameraUiSettings)

    /**
     * Every other status, including OK_OFF_CENTER and the low-score OK variants, counts as bad and
     * resets the hold.
     */
    private fun isGood(status: DetectionStatus) = status == DetectionStatus.OK ||
        (status == DetectionStatus.OK_BUT_BAD_ASPECT_RATIO && ignoreBadAspectRatio)

    /** Time a good detection must be held before auto-snapping: 0 s at sensitivity 1, 3 s at 0. */
    private fun requiredHoldMs() = ((1f - sensitivity.coerceIn(0f, 1f)) * MAX_HOLD_MS).toLong()

    private fun onFrameResult(result: ScanResult<ContourDetectorFrameHandler.DetectedFrame, *>) {
        // Failed results return here: the polygon stays as last drawn and the hold timer is not
        // reset.
        val frame = (result as? ScanResult.SuccessResult)?.value ?: return
        val good = isGood(frame.detectionStatus)
        val now = SystemClock.elapsedRealtime()
        var progress = 0f
        // Timing only advances while auto-snapping is on and no capture is pending; during a
        // pending capture goodSince is left as is and progress stays 0.
        if (good && autoSnappingEnabled && !snapping) {
            if (goodSince == 0L) goodSince = now
            // With the default sensitivity 0.66 the hold is (1 - 0.66) * 3000, about 1020 ms;
            // values outside 0..1 are clamped first.
            val hold = requiredHoldMs()
            // Progress is the elapsed fraction of the hold, e.g. 510 ms into a 1020 ms hold gives
            // 0.5; a zero hold (sensitivity 1 or more) snaps on the first good frame.
            progress = if (hold == 0L) 1f else (now - goodSince).toFloat() / hold
            if (progress >= 1f) {
                // Set before the post so frames arriving before the capture starts cannot request
                // a second picture.
                snapping = true
                post { cameraView.takePicture(false, true) }
            }
        } else if (!good) {
            // A bad frame restarts the hold; good frames while auto-snapping is off leave
            // goodSince untouched.
            goodSince = 0L
        }
        // An empty list makes PolygonView draw nothing, since it needs exactly four points; good
        // and progress are still passed on.
        val polygon = if (polygonEnabled) frame.polygon else emptyList()
        post { polygonView.setPolygon(polygon, good, progress) }
    }

    /** Controls of the running camera and of the scanning. */
    inner class ViewController {
        fun onResume() = cameraView.startPreview()
        fun onPause() = cameraView.stopPreview()
        fun closeCamera() = cameraView.stopPreview()
        fun startPreview() = cameraView.startPreview()
        fun stopPreview() = cameraView.stopPreview()
        fun continuousFocus() = cameraView.continuousFocus()
        fun autoFocus() = cameraView.autoFocus()
        fun useFlash(enabled: Boolean) = cameraView.useFlash(enabled)

        /** Takes a picture; [doAutoFocus] focuses first. */
        fun takePicture(doAutoFocus: Boolean) = cameraView.takePicture(doAutoFocus, false)

        fun setFrameProcessingEnabled(enabled: Boolean) {
            frameHandler?.setEnabled(enabled)
            // Clearing is needed because no further results would come to replace the last drawn
            // polygon.
            if (!enabled) post { polygonView.setPolygon(emptyList(), false, 0f) }
        }

        /**
         * Both directions reset the hold timer; enabling also clears snapping, so auto-snap can
         * trigger again even if an earlier automatic capture has not delivered its picture.
         */
        fun setAutoSnappingEnabled(enabled: Boolean) {
            autoSnappingEnabled = enabled
            goodSince = 0L
            if (enabled) snapping = false
        }

        /** 0 (slowest) to 1 (at once). */
        fun setAutoSnappingSensitivity(value: Float) {
            // Stored as given; requiredHoldMs clamps it into 0..1 when it is read.
            sensitivity = value
        }

        fun setIgnoreBadAspectRatio(ignore: Boolean) {
            ignoreBadAspectRatio = ignore
        }

        /**
         * Before initScanning there is no detector, so only the finder receives the ratios.
         */
        fun setRequiredAspectRatios(ratios: List<AspectRatio>) {
            detector?.setRequiredAspectRatios(ratios)
            finderViewController.setRequiredAspectRatios(ratios)
        }

        /**
         * Both return null and change nothing when no detector has been set yet.
         */
        fun setAcceptedAngleScore(score: Double) = detector?.setAcceptedAngleScore(score)
        fun setAcceptedSizeScore(score: Double) = detector?.setAcceptedSizeScore(score)
        fun setLifecycleOwner(owner: androidx.lifecycle.LifecycleOwner) {
            cameraView.lifecycleOwner = owner
        }
    }

    /** The camera's settings. */
    inner class CameraConfiguration {
        fun setCameraModule(module: CameraModule) = cameraView.setCameraModule(module)
        fun setCameraPreviewMode(mode: CameraPreviewMode) = cameraView.setPreviewMode(mode)
        fun setCameraOrientationMode(mode: CameraOrientationMode) = when (mode) {
            CameraOrientationMode.PORTRAIT -> cameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> cameraView.lockToLandscape(true)
        }

        fun setShutterSound(enabled: Boolean) = cameraView.setShutterSound(enabled)

        /**
         * Each of these properties keeps its own copy in field and pushes it to the camera view;
         * the getter returns that copy, not a value read back from the camera.
         */
        var forceMaxSnappingSize = false
            set(value) {
                field = value
                cameraView.setForceMaxSnappingSize(value)
            }

        var forceMaxSnappingQuality = false
            set(value) {
                field = value
                cameraView.setForceMaxSnappingQuality(value)
            }

        /**
         * Unlike its neighbours this has no backing field: it reads and writes the camera view
         * directly.
         */
        var delayAfterFocusCompleteMs: Long
            get() = cameraView.getDelayAfterFocusCompleteMs()
            set(value) = cameraView.setDelayAfterFocusCompleteMs(value)

        var autoFocusOnTouch = true
            set(value) {
                field = value
                cameraView.setAutoFocusOnTouch(value)
            }
    }

    /** The look of the live polygon, in the vocabularies of the doc and finder screens. */
    inner class PolygonConfiguration {
        fun setColor(color: Int) { polygonView.strokeColor = color }
        fun setColorOK(color: Int) { polygonView.strokeColorOk = color }
        fun setBackgroundColor(color: Int) { polygonView.fillColor = color }
        fun setBackgroundColorOK(color: Int) { polygonView.fillColorOk = color }
        fun setLineWidth(width: Int) { polygonView.strokeWidth = width.toFloat() }
        fun setCornerRadius(radius: Int) { polygonView.cornerRadius = radius.toFloat() }
        fun setAutoSnapProgressColor(color: Int) { polygonView.progressColor = color }
        fun setAutoSnapProgressLineWidth(width: Int) { polygonView.progressWidth = width.toFloat() }
        fun setAutoSnapProgressEnabled(enabled: Boolean) { polygonView.progressEnabled = enabled }
        fun setDrawPolygonShadows(enabled: Boolean) { polygonView.shadowsEnabled = enabled }
        fun setShadowsEnabled(enabled: Boolean) = setDrawPolygonShadows(enabled)

        /**
         * polygonEnabled takes effect at once, so the next frame result already sends an empty
         * polygon; the visibility change and clearing are posted to the UI thread.
         */
        fun setPolygonEnabled(enabled: Boolean) {
            polygonEnabled = enabled
            post {
                polygonView.visibility = if (enabled) View.VISIBLE else View.GONE
                if (!enabled) polygonView.setPolygon(emptyList(), false, 0f)
            }
        }

        fun setPolygonViewVisible(visible: Boolean) = setPolygonEnabled(visible)

        /** The finder screen's names for the auto-snap progress colour and width (px). */
        var autoSnapProgressStrokeColor: Int
            get() = polygonView.progressColor
            set(value) { polygonView.progressColor = value }

        var autoSnapProgressStrokeWidth: Int
            get() = polygonView.progressWidth.toInt()
            set(value) { polygonView.progressWidth = value.toFloat() }
    }

    /** The finder overlay: off unless enabled; its top stays below the top safe area. */
    inner class FinderViewController {
        var topSafeArea: Int = 0
            set(value) {
                field = value
                // Only the top padding changes; the other three sides keep their current values.
                finderView.setPadding(finderView.paddingLeft, value, finderView.paddingRight, finderView.paddingBottom)
            }

        fun setFinderEnabled(enabled: Boolean) {
            finderView.visibility = if (enabled) View.VISIBLE else View.GONE
        }

        fun setRequiredAspectRatios(ratios: List<AspectRatio>) {
            // Only the first ratio is kept, as the finder view's tag; an empty list stores null.
            finderView.tag = ratios.firstOrNull()
        }

        fun addFinderPlaceholder(view: View) {
            // Added last, so the placeholder draws above the preview, polygon and finder.
            addView(view)
        }

        /** The finder's line colour and width (px) and the colour of the dimmed area around it. */
        var strokeColor: Int
            get() = finderView.strokeColor
            set(value) { finderView.strokeColor = value }

        var strokeWidth: Int
            get() = finderView.strokeWidth.toInt()
            set(value) { finderView.strokeWidth = value.toFloat() }

        var overlayColor: Int
            get() = finderView.overlayColor
            set(value) { finderView.overlayColor = value }

        /**
         * The auto-snap progress settings of the finder; kept, but the progress is drawn along
         * the polygon only.
         */
        var autoSnapProgressEnabled = false
            private set
        var autoSnappingProgressStrokeColor: Int = 0
        var autoSnappingProgressStrokeWidth: Int = 0

        fun setAutoSnapProgressEnabled(enabled: Boolean) {
            autoSnapProgressEnabled = enabled
        }
    }

    companion object {
        const val DEFAULT_SENSITIVITY = 0.66f
        /**
         * A Float, so requiredHoldMs multiplies in floating point before truncating to whole
         * milliseconds.
         */
        private const val MAX_HOLD_MS = 3000f
    }
}
