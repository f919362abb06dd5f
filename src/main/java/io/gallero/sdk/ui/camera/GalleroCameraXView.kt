/*
 * Hosts a CameraX preview inside a FrameLayout and binds three use cases to a lifecycle owner: a
 * preview shown in a PreviewView, an image capture for stills, and an image analysis whose frames
 * are converted to NV21 and offered to registered frame handlers. Attaching to a window recreates
 * any shut-down executors and registers a display listener, then a posted step fetches the camera
 * provider and binds the use cases; detaching shuts the executors down and drops the use-case
 * references. Resolution choice reads the measured view size and any stored size overrides, so the
 * view should be laid out before binding. Captured images pass through a JPEG saver on the camera
 * executor and reach picture callbacks together with the finder corners written by the most recent
 * analyzed frame. Freezing and stopping show the last preview bitmap in an overlay, which fades
 * out when the stream reports STREAMING again.
 */
package io.gallero.sdk.ui.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.hardware.SensorManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.display.DisplayManager
import android.media.ImageReader
import android.os.Build
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.core.impl.ImageOutputConfig
import androidx.camera.extensions.ExtensionMode
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.google.common.util.concurrent.ListenableFuture

import io.gallero.sdk.camera.SnapFlashView
import io.gallero.sdk.exceptions.camera.CameraConfigurationException
import io.gallero.sdk.ui.BasePolygonView
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.ui.camera.util.FinderViewAttributeHandler
import io.gallero.sdk.ui.camera.util.FinderViewAttributeHandlerImpl
import io.gallero.sdk.ui.camera.util.PreviewImageUtil
import io.gallero.sdk.ui.camera.util.ScaleTypeTransform

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import camera.CameraModule
import camera.CameraOpenCallback
import camera.CameraPreviewMode
import camera.CameraStateCallback
import camera.CameraTakePictureCallback
import camera.CaptureCallback
import camera.FinderView
import camera.FrameHandler
import camera.PictureCallback
import camera.ZoomRange

import extensions.lifecycleOwner
import license.LicenseFeature
import manager.SapManagers
import logging.LoggerFactory
import res.R

class GalleroCameraXView : FrameLayout, IGalleroCameraView, UiZoomDelegate, FinderViewAttributeHandler {

    private val logger = LoggerFactory.getLogger()
    /**
     * Created on first use, which is the first attach to a window, so edit-mode rendering never
     * asks for the display service.
     */
    private val displayManagerLazy = lazy {
        context
            .getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }
    private val displayManager: DisplayManager get() = displayManagerLazy.value
    /**
     * Covers the preview with a still bitmap while the camera is unbound; fadeOutFrozenPreview
     * hides it once streaming resumes.
     */
    private val frozenPreviewOverlay: ImageView
    private val previewView: PreviewView
    private val flashView: SnapFlashView
    private var cameraManager: CameraManager? = null
    private var autoFocusOnTouch = true
    private val focusPaint: Paint
    private var orientationListener: OrientationListener? = null
    private var camera: Camera? = null
    private var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    /**
     * When locked and not forced, binding enables the orientation listener so capture and analysis
     * rotation follow the sensor rather than the display.
     */
    private var orientationLocked = false
    private var orientationLockForced = false
    /**
     * With no custom size set, makes applyResolution cap at the largest supported area instead of
     * the view-based limit.
     */
    private var forceMaxSnappingSize = false
    private var forceMaxSnappingQuality = false
    /**
     * Read only in startCamera: when true, the AUTO extension mode is used if the device offers it
     * for the selected lens.
     */
    private var snappingAutoAdjustment = false
    /**
     * Makes the open callback fire once per entry into STREAMING rather than on each repeated
     * STREAMING value.
     */
    private var previewStreaming = false

    private var captureCallback: CaptureCallback? = null
    private var customLifecycleOwner: LifecycleOwner? = null

    /**
     * The three explicit sizes below win over every other size rule: when one is non-null,
     * applyResolution sets it as the target resolution and returns.
     */
    private var previewFrameSize: Size? = null
    private var analyzerFrameSize: Size? = null
    private var pictureSize: Size? = null

    /**
     * Set asynchronously by initCameraProvider; public entry points check isInitialized before
     * touching it.
     */
    private lateinit var cameraProvider: ProcessCameraProvider

    /**
     * Drawn in dispatchDraw; once set it stays non-null, and showing or hiding it is done through
     * the paint's color and alpha.
     */
    private var focusRect: Rect? = null

    /**
     * Set on every takePicture call and handed to the picture callbacks when the saved image
     * arrives.
     */
    private var cropAndRotateByExif = false

    /**
     * Unrotated resolution attached to the preview surface, read by the metering point factory.
     */
    private var previewSize: Size? = null

    private var meteringPointFactory: PreviewViewMeteringPointFactory? = null
    private val pinchToZoomEnabled = AtomicBoolean(true)
    private var pinchZoomDetector: ScaleGestureDetector? = null
    /**
     * Accepted bounds from setPhysicalZoomRange; every zoom request is clamped to the narrower of
     * this range and the camera's own zoom limits.
     */
    private var zoomRange: ZoomRange = ZoomRange(0.5f, 100f)
    /**
     * -1 means no zoom was requested; any other value is reapplied after each binding.
     */
    private var physicalZoom: Float = -1f
    private var displayId: Int = -1
    private var lensFacing: Int = DEFAULT_LENS_FACING
    private var cameraModule: CameraModule = CameraModule.BACK
    /**
     * When true at bind time, the preview is built with autofocus off and the lens fixed at its
     * minimum focus distance.
     */
    private val minFocusDistanceLocked = AtomicBoolean(false)

    private val frameAnalyzer = FrameAnalyzer()
    /**
     * A new wrapper is created on each add, so the same callback added twice is held twice.
     */
    private val cameraStateCallbacks = LinkedHashSet<CameraStateCallbackWrapper>()
    /**
     * pictureCallbacks and takePictureCallbacks are insertion-ordered sets: callbacks run in the
     * order added, and adding the same instance again has no effect.
     */
    private val pictureCallbacks = LinkedHashSet<PictureCallback>()
    private val takePictureCallbacks = LinkedHashSet<CameraTakePictureCallback>()

    private var cameraOpenCallback: CameraOpenCallback = CameraOpenCallback.DEFAULT

    /**
     * The scale type and metering factory only pick up changes on the next attach or bind, while
     * the crop computations read it on every frame.
     */
    private var previewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN
    /**
     * Read from resources in the constructor and passed unchanged with every preview frame.
     */
    var finderPaddingHorizontal = 0
    var finderPaddingVertical = 0
    /**
     * Normalized corners of the finder rectangle, clockwise from top-left, rewritten on the frame
     * thread for each dispatched frame and read when a picture is saved; empty when no visible
     * finder overlay is found.
     */
    var finderPoints: List<PointF> = emptyList()

    /**
     * Pause between focus completion and capture when takePicture requests autofocus.
     */
    private var delayAfterFocusCompleteMs = 20L

    /**
     * Each executor is a single-thread pool with an unbounded queue; all three are shut down on
     * detach and recreated on the next attach.
     */
    private var cameraExecutor = createExecutor()

    private var analysisExecutor = createExecutor()

    private var frameExecutor = createExecutor()

    /**
     * Looked up on each access by the finder id, first among the parent's descendants, then the
     * grandparent's; null when no match exists or the match is not a FinderView.
     */
    private val finderView: FinderView?
        get() {
            val parentLayout = parent as? ViewGroup ?: return null
            val baseLayout =
                parentLayout.findViewById<View?>(getFinderViewId()) ?: (parentLayout.parent as? ViewGroup)?.findViewById(
                    getFinderViewId()
                ) ?: return null
            return baseLayout as? FinderView
        }

    /**
     * A custom owner set through the setter takes precedence over the owner derived from the
     * context.
     */
    var lifecycleOwner: LifecycleOwner?
        get() = customLifecycleOwner ?: context.lifecycleOwner
        set(value) {
            customLifecycleOwner = value
            // The stream state is followed on the owner in use, so the open callback also fires for
            // an owner set after construction.
            previewView.previewStreamState.removeObserver(streamStateObserver)
            lifecycleOwner?.let { previewView.previewStreamState.observe(it, streamStateObserver) }
        }

    /**
     * On entering STREAMING it notifies the open callback and fades out any frozen frame; any
     * other state rearms the callback for the next stream start.
     */
    private val streamStateObserver = Observer<PreviewView.StreamState> { state ->
        if (state === PreviewView.StreamState.STREAMING) {
            if (!previewStreaming) {
                previewStreaming = true
                cameraOpenCallback.onCameraOpened()
                fadeOutFrozenPreview()
            }
        } else {
            previewStreaming = false
        }
    }


    /**
     * Keeps the target rotation of all three use cases in step with the display this view is shown
     * on; changes to other displays are ignored.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}

        @SuppressLint("UnsafeOptInUsageError")
        override fun onDisplayChanged(displayId: Int) {
            if (display != null && displayId == display.displayId) {
                val rotation = display.rotation
                logger.logDebug(TAG, "Rotation changed: $rotation")
                imageCapture?.setTargetRotation(rotation)
                preview?.setTargetRotation(rotation)
                imageAnalysis?.setTargetRotation(rotation)
            }
        }
    }
    /**
     * Supplies the finder view id, read from the attributes given at construction.
     */
    private val finderViewHandler: FinderViewAttributeHandler

    /**
     * Filled from the first camera whose lens facing matches; stays empty until then or when no
     * such camera exists.
     */
    var supportedPreviewSizes: Array<Size> = arrayOf()
    var supportedPictureSizes: Array<Size> = arrayOf()

    constructor(context: Context) : this(context, null)

    /**
     * The layout is inflated before any findViewById so the children exist; the stream observer is
     * registered only if the context yields a lifecycle owner.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        finderViewHandler = FinderViewAttributeHandlerImpl(context, attrs)
        inflate(context, R.layout.gallero_camera_x_view, this)
        focusPaint = Paint().apply {
            color = ContextCompat.getColor(context, android.R.color.white)
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimension(R.dimen.focus_stroke_width)
            isAntiAlias = true
        }
        finderPaddingHorizontal = context.resources.getDimensionPixelSize(R.dimen.finder_padding_horizontal)
        finderPaddingVertical = context.resources.getDimensionPixelSize(R.dimen.finder_padding_vertical)
        if (!isInEditMode) {
            orientationListener = OrientationListener(context)
        }

        frozenPreviewOverlay = findViewById<ImageView>(R.id.frozen_preview_overlay_view)!!

        previewView = findViewById<PreviewView>(R.id.camera_preview_view)!!
        // Chosen by device manufacturer, see getImplementationMode.
        previewView.implementationMode = getImplementationMode()

        context.lifecycleOwner?.let {
            previewView.previewStreamState.observe(it, streamStateObserver)
        }

        if (!isInEditMode) {
            // Edit mode skips the camera service so a layout editor can render the view without a
            // camera.
            cameraManager = context.applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            updateSupportedSizes()
        }

        flashView = findViewById<SnapFlashView>(R.id.flashView)!!
        flashView.visibility = GONE
    }

    /**
     * Only the preview use case is unbound, so capture and analysis stay bound; the bitmap grab is
     * posted and runs on the next UI pass.
     */
    fun freezePreview() {
        post { freezeFrameFromPreview() }
        if (::cameraProvider.isInitialized) {
            cameraProvider.unbind(preview)
        }
    }

    /**
     * Uses whatever bitmap the PreviewView holds at that moment, which can be null if nothing has
     * rendered yet.
     */
    private fun freezeFrameFromPreview() {
        frozenPreviewOverlay.setImageBitmap(previewView.bitmap)
        frozenPreviewOverlay.visibility = View.VISIBLE
    }

    /**
     * Does nothing when the overlay is already hidden. The end action restores alpha to 1 so the
     * next freeze shows at full opacity, and recycles the frozen bitmap before clearing it.
     */
    private fun fadeOutFrozenPreview() {
        val overlay = frozenPreviewOverlay
        if (overlay.visibility != View.VISIBLE) return
        overlay.animate()
            .setDuration(FADE_DURATION_MS)
            .alpha(0f)
            .withEndAction {
                overlay.visibility = View.GONE
                overlay.alpha = 1f
                (overlay.drawable as BitmapDrawable?)?.bitmap?.recycle()
                overlay.setImageBitmap(null)
            }
            .start()
    }

    /**
     * Goes through startPreview, which rebinds when the preview is no longer bound.
     */
    fun unfreezePreview() {
        startPreview()
    }

    /**
     * Executors shut down by an earlier detach are replaced, so the view can be detached and
     * reattached. Provider setup is posted to run after attach completes and is skipped entirely
     * if the PreviewView has no display yet.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (cameraExecutor.isShutdown) cameraExecutor = createExecutor()
        if (analysisExecutor.isShutdown) analysisExecutor = createExecutor()
        if (frameExecutor.isShutdown) frameExecutor = createExecutor()
        // Resetting to -1 makes the next sensor reading apply a rotation even if it equals the one
        // seen before detach.
        orientationListener?.lastRotation = -1
        displayManager.registerDisplayListener(displayListener, null)
        post {
            if (previewView.display != null) {
                displayId = previewView.display.displayId
                previewView.scaleType = previewMode.toScaleType()
                initCameraProvider()
                updatePinchZoom()
            }
        }
    }

    /**
     * Shutting down the executors stops queued work; later submissions are dropped by the discard
     * policy, and the capture path checks isShutdown before using them.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        flashView.cancelFlash()
        cameraExecutor.shutdown()
        analysisExecutor.shutdown()
        frameExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationListener?.disable()
        preview = null
        imageCapture = null
        imageAnalysis = null
    }

    /**
     * Drawn after the children so the focus rectangle appears above the preview.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        focusRect?.let { canvas.drawRect(it, focusPaint) }
    }

    /**
     * The listener runs on the main executor, so startCamera and binding happen on the UI thread.
     */
    @SuppressLint("RestrictedApi", "UnsafeExperimentalUsageError")
    private fun initCameraProvider() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture.addListener(
            {
                cameraProvider = cameraProviderFuture.get()
                startCamera()

            }, ContextCompat.getMainExecutor(context)
        )
    }

    /**
     * Rebuilds all three use cases from the current settings at the current display rotation and
     * binds them to the lifecycle owner, removing any earlier binding first; with no display
     * nothing changes.
     */
    private fun bindUseCases(cameraSelector: CameraSelector) {
        if (previewView.display != null) {
            val rotation = previewView.display.rotation
            unbindCamera()

            val previewBuilder = Preview.Builder()
                .setTargetRotation(rotation)
            // The preview is capped at the FullHD sizes unless a preview frame size overrides it.
            applyResolution(
                customSize = previewFrameSize,
                supportedSizes = supportedPreviewSizes,
                builder = previewBuilder,
                resolutionLimit = UseCaseResolutionSize.FullHD,
            )
            // Focus options must be set on the builder before build(), since the built use case
            // carries them.
            if (minFocusDistanceLocked.get()) {
                applyFocusSettings(previewBuilder)
            }
            preview = previewBuilder.build()

            // Capture mode trades latency for quality only when forceMaxSnappingQuality is set;
            // pictures have no FullHD cap.
            val captureBuilder = ImageCapture.Builder()
                .setTargetRotation(rotation)
                .setJpegQuality(DEFAULT_JPEG_QUALITY)
                .setIoExecutor(cameraExecutor)
            captureBuilder.setCaptureMode(
                if (forceMaxSnappingQuality) ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY
                else ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY
            )
            applyResolution(
                customSize = pictureSize,
                supportedSizes = supportedPictureSizes,
                builder = captureBuilder,
                resolutionLimit = UseCaseResolutionSize.Max,
            )

            imageCapture = captureBuilder.build()

            // Keeping only the latest frame, together with the analyzer's own busy check, means
            // slow handlers see fresh frames instead of a backlog.
            val frameAnalysisBuilder = ImageAnalysis.Builder()
                .setTargetRotation(rotation)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setImageQueueDepth(3)
            applyResolution(
                customSize = analyzerFrameSize,
                supportedSizes = supportedPreviewSizes,
                builder = frameAnalysisBuilder,
                resolutionLimit = UseCaseResolutionSize.FullHD,
            )
            imageAnalysis = frameAnalysisBuilder
                .build().apply {
                    setAnalyzer(analysisExecutor, frameAnalyzer)
                }
            try {
                // Without a lifecycle owner the use cases are built but nothing is bound, and the
                // previous binding has already been removed.
                lifecycleOwner?.let {
                    camera = cameraProvider.bindToLifecycle(
                        it, cameraSelector, preview, imageCapture, imageAnalysis
                    )
                    // The surface provider is attached after binding so the preview starts feeding
                    // the PreviewView.
                    preview?.setSurfaceProvider(previewView.surfaceProvider)
                    // Posted so the zoom is applied after the camera's zoom state has had a chance
                    // to publish its limits.
                    if (physicalZoom != -1f) {
                        post {
                            setPhysicalZoom(physicalZoom)
                        }
                    }

                    // The stored previewSize stays unrotated; only the finder and polygon view get
                    // the size rotated to screen orientation. For example a 1920x1080 surface on a
                    // natural-portrait device at rotation 0 becomes 1080x1920, and a 1080x1920
                    // surface at rotation 90 becomes 1920x1080.
                    previewSize = preview?.attachedSurfaceResolution?.also { size ->
                        val surfaceRotation = rotation
                        val rotDeg = ScaleTypeTransform.rotationDegreesFromSurfaceRotation(surfaceRotation)
                        val isNaturalPortrait = ScaleTypeTransform.isNaturalPortrait(context, surfaceRotation)
                        val rotated = if ((isNaturalPortrait && (rotDeg == 0 || rotDeg == 180) && size.width > size.height) ||
                            ((rotDeg == 90 || rotDeg == 270) && size.height > size.width)
                        ) Size(size.height, size.width) else size
                        applyFinderParameters(rotated)
                        alignPolygonView(rotated)
                    }

                    // Maps view touch coordinates to sensor metering points using the current view
                    // size and scale type; recreated on every bind.
                    meteringPointFactory = PreviewViewMeteringPointFactory(
                        display,
                        camera!!.cameraInfo,
                        previewSize,
                        previewMode.toScaleType(),
                        width,
                        height
                    )
                    // A forced lock leaves the listener off, so rotation then follows only the
                    // display listener.
                    if (orientationLocked && !orientationLockForced) {
                        orientationListener?.enable()
                    }
                    // Multi-pointer events go to the pinch detector when pinch zoom is on;
                    // everything else goes to tap focus. Returning true consumes every touch.
                    previewView.setOnTouchListener { _, event ->
                        if (pinchToZoomEnabled.get() && event.pointerCount > 1) {
                            pinchZoomDetector?.onTouchEvent(event)
                        } else {
                            focusOnTouch(event)
                        }
                        true
                    }
                }
            } catch (exception: Exception) {
                // Binding failures are only logged; the view stays unbound.
                logger.logException(exception)
            }
        }
    }

    /**
     * Focuses and meters on the center of the preview with a 5 second auto-cancel. The callback
     * runs on the camera executor once the action settles, whether it succeeded or failed; it is
     * never called when there is no metering factory, no camera or the executor is shut down.
     */
    private fun autoFocusWithCallback(callback: AutoFocusCallback?) {
        meteringPointFactory?.createPoint(
            (previewView.measuredWidth / 2).toFloat(),
            (previewView.measuredHeight / 2).toFloat()
        )?.let {
            val autoFocusAction = FocusMeteringAction.Builder(it, FocusMeteringAction.FLAG_AF)
                .addPoint(it, FocusMeteringAction.FLAG_AE)
                .setAutoCancelDuration(FOCUS_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build()
            val future = camera?.cameraControl?.startFocusAndMetering(autoFocusAction)
            if (!cameraExecutor.isShutdown && future != null) {
                future.addListener({
                              try {
                                  future.get()
                              } catch (e: Exception) {
                                  logger.logException(e)
                              } finally {
                                  callback?.onAutoFocusCompleted()
                              }
                          }, cameraExecutor)
            }
        }
    }

    /**
     * Clamps to the minimum first, then to the maximum, so if the minimum exceeds the maximum the
     * maximum wins; for example zoom 8 with bounds 1 and 5 sets 5.
     */
    private fun applyZoom(
        zoom: Float,
        minZoom: Float,
        camera: Camera,
        maxZoom: Float
    ): ListenableFuture<Void> {
        return zoom.coerceAtLeast(minZoom).coerceAtMost(maxZoom).let { camera.cameraControl.setZoomRatio(it) }
    }

    /**
     * Reapplies the current zoom inside the new bounds and records it as the requested zoom. With
     * no published zoom state the current zoom reads as 0 and is raised to the lower bound.
     */
    private fun applyZoomRange(zoomRange: ZoomRange) {
        camera?.let {
            val currentZoom = it.cameraInfo
                .zoomState
                .value?.zoomRatio ?: 0f
            val maxZoomRatio = min(it.cameraInfo.zoomState.value?.maxZoomRatio ?: 1f, zoomRange.maxZoom)
            val minZoomRatio = max(it.cameraInfo.zoomState.value?.minZoomRatio ?: 1f, zoomRange.minZoom)
            physicalZoom = currentZoom
            applyZoom(currentZoom, minZoomRatio, it, maxZoomRatio)
        }
    }

    /**
     * Drops the detector when pinch zoom is off, and creates it once when on; an existing detector
     * is reused.
     */
    private fun updatePinchZoom() {
        if (!pinchToZoomEnabled.get()) {
            pinchZoomDetector = null
            return
        }
        if (pinchZoomDetector == null) {
            val scaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    camera?.let { camera ->
                        val currentZoom = camera.cameraInfo
                            .zoomState
                            .value?.zoomRatio ?: 1f
                        val delta = detector.scaleFactor
                        // Ignores gestures that would push past a bound already reached, and a
                        // scale factor of exactly 1.
                        if (currentZoom <= zoomRange.minZoom && delta < 1f ||
                            currentZoom >= zoomRange.maxZoom && delta > 1f ||
                            delta == 1f
                        ) {
                            return true
                        }
                        // The new ratio is the current one scaled by the gesture; for example 2.0
                        // times 1.1 gives 2.2, then it is clamped to the combined bounds.
                        val newZoom = currentZoom * delta
                        val maxZoomRatio = min(camera.cameraInfo.zoomState.value?.maxZoomRatio ?: 1f, zoomRange.maxZoom)
                        val minZoomRatio = max(camera.cameraInfo.zoomState.value?.minZoomRatio ?: 1f, zoomRange.minZoom)
                        if (newZoom < minZoomRatio) {
                            camera.cameraControl.setZoomRatio(minZoomRatio)
                        } else if (newZoom > maxZoomRatio) {
                            camera.cameraControl.setZoomRatio(maxZoomRatio)
                        } else {
                            camera.cameraControl.setZoomRatio(newZoom)
                        }
                    }
                    return true
                }
            }
            pinchZoomDetector = ScaleGestureDetector(context, scaleListener)
        }
    }

    /**
     * Unbinds every use case from the provider; the analysis reference is kept and replaced on the
     * next bind.
     */
    private fun unbindCamera() {
        cameraProvider.unbindAll()
        preview = null
        imageCapture = null
    }

    /**
     * Only runs while attached to a parent, since the finder view is found through it.
     */
    private fun applyFinderParameters(size: Size) {
        if (parent != null) {
            finderView?.setCameraParameters(size.width, size.height, previewMode)
        }
    }

    /**
     * Draws a 150 pixel square centered on the point. Setting the color also restores full alpha
     * after an earlier hide.
     */
    private fun showFocusRect(x: Float, y: Float) {
        focusPaint.color = ContextCompat.getColor(context, android.R.color.white)
        focusRect = Rect(
            (x - FOCUS_RECT_HALF_SIZE).toInt(),
            (y - FOCUS_RECT_HALF_SIZE).toInt(),
            (x + FOCUS_RECT_HALF_SIZE).toInt(),
            (y + FOCUS_RECT_HALF_SIZE).toInt(),
        )
        invalidate()
    }

    /**
     * Only a white rectangle, from a fresh touch, is recolored green or red and hidden a second
     * later; if it already shows a result color it is hidden at once instead.
     */
    private fun showFocusResult(success: Boolean) {
        if (focusRect != null) {
            if (focusPaint.color != Color.WHITE) {
                focusPaint.alpha = 0
                invalidate()
                return
            }
            focusPaint.color = ContextCompat.getColor(
                context,
                if (success) android.R.color.holo_green_light else android.R.color.holo_red_light
            )
            invalidate()
            postDelayed({
                hideFocusRect()
            }, FOCUS_RESULT_DELAY_MS.toLong())
        }
    }

    /**
     * Hides only a rectangle that shows a result color; a white one stays visible.
     */
    private fun hideFocusRect() {
        if (focusPaint.color != Color.WHITE) {
            focusPaint.alpha = 0
            invalidate()
        }
    }

    /**
     * Reacts only to ACTION_DOWN when tap focus is on. For the front camera the drawn square is
     * mirrored horizontally, and the focus result is posted back to the UI thread.
     */
    private fun focusOnTouch(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN && autoFocusOnTouch) {
            val (x, y) = if (cameraModule == CameraModule.FRONT) {
                Pair(previewView.width - event.x, event.y)
            } else {
                Pair(event.x, event.y)
            }
            showFocusRect(x, y)
            meteringPointFactory?.createPoint(event.x, event.y)?.let {
                val autoFocusAction = FocusMeteringAction.Builder(it, FocusMeteringAction.FLAG_AF)
                    .addPoint(it, FocusMeteringAction.FLAG_AE)
                    .setAutoCancelDuration(FOCUS_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build()
                val future = camera?.cameraControl?.startFocusAndMetering(autoFocusAction)
                if (!cameraExecutor.isShutdown && future != null) {
                    future.addListener({
                                  previewView.post {
                                      try {
                                          showFocusResult(future.get().isFocusSuccessful)
                                      } catch (e: Exception) {
                                          logger.logException(e)
                                          showFocusResult(success = false)
                                      }
                                  }
                              }, cameraExecutor)
                }
            }
        }
    }

    /**
     * Uses the first camera whose lens facing matches. LENS_FOCUS_DISTANCE is in diopters, so the
     * minimum focus distance is the nearest focus; a missing value falls back to 0, which is
     * infinity.
     */
    private fun applyFocusSettings(builder: Preview.Builder) {
        cameraManager?.let { cameraManager ->
            val id = cameraManager.cameraIdList.firstOrNull { id -> isCameraFacing(id) }
            id?.let {
                val characteristics = cameraManager.getCameraCharacteristics(it)
                val minimumFocusDistance =
                    characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f
                val manualFocusSetting = Camera2Interop.Extender(builder)
                manualFocusSetting.setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)
                manualFocusSetting.setCaptureRequestOption(CaptureRequest.LENS_FOCUS_DISTANCE, minimumFocusDistance)
            }
        }
    }

    /**
     * Returns true when there is no camera manager, so the first camera id then counts as a match.
     */
    @Throws(CameraAccessException::class)
    private fun isCameraFacing(cameraId: String): Boolean {
        cameraManager?.let {
            val characteristics = it.getCameraCharacteristics(cameraId)
            if (characteristics.get(CameraCharacteristics.LENS_FACING) != lensFacing) {
                return false
            }
        }
        return true
    }

    /**
     * Preview sizes are the SurfaceHolder outputs and picture sizes the ImageReader outputs of the
     * first camera with the selected lens facing.
     */
    private fun updateSupportedSizes() {
        cameraManager?.let { cameraManager ->
            val cameraIdList = cameraManager.cameraIdList ?: return
            val id = cameraIdList.firstOrNull { id -> isCameraFacing(id) }
            id?.let {
                val characteristics = cameraManager.getCameraCharacteristics(it)
                val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                supportedPreviewSizes = map?.getOutputSizes(SurfaceHolder::class.java) ?: arrayOf()
                supportedPictureSizes = map?.getOutputSizes(ImageReader::class.java) ?: arrayOf()
            }
        }
    }

    /**
     * Rules in order: a custom size is used as the target resolution; otherwise without
     * forceMaxSnappingSize the view-based limit applies; otherwise the largest supported area
     * becomes the max resolution and its shape picks 16:9 or 4:3. For example 4000x3000 (12.0M
     * pixels) beats 3840x2160 (8.3M), and its ratio 1.33 is below 5/3, so 4:3.
     */
    private fun applyResolution(
        builder: ImageOutputConfig.Builder<*>,
        customSize: Size?,
        supportedSizes: Array<Size>,
        resolutionLimit: UseCaseResolutionSize
    ) {
        if (customSize != null) {
            builder.setTargetResolution(customSize)
            return
        }

        if (!forceMaxSnappingSize) {
            applyResolutionLimit(builder, supportedSizes, resolutionLimit)
            return
        }

        var bestSize: Size? = null
        if (supportedSizes.isNotEmpty()) {
            bestSize = supportedSizes[0]
            val maxIndex = supportedSizes.size - 1
            if (maxIndex != 0) {
                var bestArea = bestSize.width * bestSize.height
                for (i in 1..maxIndex) {
                    val s = supportedSizes[i]
                    val area = s.height * s.width
                    // Strict comparison keeps the earlier size when two areas tie.
                    if (bestArea < area) {
                        bestSize = s
                        bestArea = area
                    }
                }
            }
        }
        if (bestSize != null) {
            val aspectRatio = bestSize.width.toDouble() / bestSize.height
            val aspectIndex = if (aspectRatio > WIDE_ASPECT_THRESHOLD) {
                AspectRatio.RATIO_16_9
            } else {
                AspectRatio.RATIO_4_3
            }
            builder.setTargetAspectRatio(aspectIndex)
            builder.setMaxResolution(bestSize)
        }
    }

    // Caps the resolution at the limit, or at the view's aspect size when the limit is not smaller than it.
    @SuppressLint("RestrictedApi")
    private fun applyResolutionLimit(
        builder: ImageOutputConfig.Builder<*>,
        supportedSizes: Array<Size>,
        resolutionLimit: UseCaseResolutionSize
    ) {
        val previewAspectSize = getPreviewAspectSize()
        val aspectIndex = getAspectIndex()
        // A square aspect size uses the 1:1 limit; otherwise the limit follows the 4:3 or 16:9
        // choice of getAspectIndex.
        val limitSize = when {

            previewAspectSize.width == previewAspectSize.height -> resolutionLimit.resolution1_1

            aspectIndex == AspectRatio.RATIO_4_3 -> resolutionLimit.resolution4_3
            else -> resolutionLimit.resolution16_9
        }
        // Max has no fixed sizes, so it takes the largest supported size within 0.05 of the view's
        // snapped ratio, or the aspect size itself if none match. For FullHD, a 1080x2340 view
        // snaps to 2340x1316, which exceeds 1920x1080, so 1920x1080 is the cap.
        val size = if (resolutionLimit == UseCaseResolutionSize.Max) {
            val validSizes = supportedSizes.filter { size ->
                val currentRatio = size.width.toFloat() / size.height
                val originRatio = previewAspectSize.width.toFloat() / previewAspectSize.height
                abs(currentRatio - originRatio) < ASPECT_TOLERANCE
            }
            val maxSize = validSizes.maxByOrNull { it.height * it.width }
            maxSize ?: Size(previewAspectSize.width, previewAspectSize.height)
        } else if (limitSize == null ||
            limitSize.width >= previewAspectSize.width && limitSize.height >= previewAspectSize.height
        ) {
            previewAspectSize
        } else {
            limitSize
        }

        builder.setMaxResolution(size)
        // A square view gets an exact target resolution because AspectRatio has no 1:1 value.
        if (previewAspectSize.width == previewAspectSize.height) {
            builder.setTargetResolution(Size(size.width, size.height))
        } else {
            builder.setTargetAspectRatio(getAspectIndex())
        }
    }

    /**
     * Returns the finder's inner rectangle as fractions of a rotated frame, clamped to 0..1, or
     * null when no visible FinderOverlayView is found. For a 720x1280 frame in a 1080x2160
     * container with FILL_IN, the frame scales by 1.6875 to 1215x2160, overflowing 67 pixels per
     * side, so a crop left of 100 maps to 167/1215, about 0.137.
     */
    fun computeFinderRect(previewWidth: Int, previewHeight: Int, mode: CameraPreviewMode): RectF? {
        if (parent == null) return null
        val finder = finderView as? FinderOverlayView ?: return null
        if (finder.visibility != View.VISIBLE) return null

        // Measures against the finder's parent, not against this view.
        val parentView = finder.parent as ViewGroup
        val containerWidth = parentView.measuredWidth
        val containerHeight = parentView.measuredHeight

        val finderRect = Rect().also { finder.getDrawingRect(it) }
        // Moves the finder's drawing rectangle into parent coordinates before removing the overlay
        // paddings.
        parentView.offsetDescendantRectToMyCoords(finder, finderRect)
        val cropRect = Rect(
            finderRect.left + finder.getOverlayLeftPadding(),
            finderRect.top + finder.getOverlayTopPadding(),
            finderRect.right - finder.getOverlayRightPadding(),
            finderRect.bottom - finder.getOverlayBottomPadding()
        )

        val scaledContainerHeight = containerHeight / previewHeight.toDouble()
        val scaledContainerWidth = containerWidth / previewWidth.toDouble()

        val scaledImageW: Int
        val scaledImageH: Int
        // FILL_IN scales by the larger of the two factors so the image overflows the container;
        // FIT_IN by the smaller so it fits inside it.
        if (if (mode == CameraPreviewMode.FILL_IN) !(scaledContainerHeight > scaledContainerWidth)
            else scaledContainerHeight > scaledContainerWidth
        ) {
            scaledImageW = containerWidth
            scaledImageH = (previewHeight * scaledContainerWidth).toInt()
        } else {
            scaledImageW = (previewWidth * scaledContainerHeight).toInt()
            scaledImageH = containerHeight
        }
        val horizontalOverlap = (scaledImageW - containerWidth) / 2
        val verticalOverlap = (scaledImageH - containerHeight) / 2

        val top = clampToUnit((cropRect.top + verticalOverlap).toFloat() / scaledImageH)
        val left = clampToUnit((cropRect.left + horizontalOverlap).toFloat() / scaledImageW)
        val bottom = clampToUnit((verticalOverlap + cropRect.bottom).toFloat() / scaledImageH)
        val right = clampToUnit((horizontalOverlap + cropRect.right).toFloat() / scaledImageW)

        return RectF(left, top, right, bottom)
    }

    /**
     * Keeps fractions of finder or crop edges that lie outside the scaled image at the image
     * border.
     */
    private fun clampToUnit(value: Float): Float = when {
        value < 0f -> 0f
        value > 1f -> 1f
        else -> value
    }

    private fun CameraPreviewMode.toScaleType(): PreviewView.ScaleType = when (this) {
        CameraPreviewMode.FIT_IN -> PreviewView.ScaleType.FIT_CENTER
        CameraPreviewMode.FILL_IN -> PreviewView.ScaleType.FILL_CENTER
    }


    /**
     * Gives the part of the frame visible in this view as fractions; FIT_IN shows the whole frame.
     * With FILL_IN, a 720x1280 frame in a 1080x2160 view scales to 1215x2160 with 67 pixels cut
     * per side, giving left 0.055, right 0.945, top 0 and bottom 1.
     */
    fun computeCropRect(previewWidth: Int, previewHeight: Int, mode: CameraPreviewMode): RectF {
        if (mode == CameraPreviewMode.FIT_IN) return RectF(0f, 0f, 1f, 1f)
        val viewW = measuredWidth
        val viewH = measuredHeight

        val scaledViewH = viewH / previewHeight.toDouble()
        val scaledViewW = viewW / previewWidth.toDouble()

        val scaledImageW: Int
        val scaledImageH: Int
        if (scaledViewH > scaledViewW) {
            scaledImageW = (previewWidth * scaledViewH).toInt()
            scaledImageH = viewH
        } else {
            scaledImageW = viewW
            scaledImageH = (previewHeight * scaledViewW).toInt()
        }
        val offsetX = (scaledImageW - viewW) / 2
        val offsetY = (scaledImageH - viewH) / 2

        val top = clampToUnit(offsetY / scaledImageH.toFloat())
        val left = clampToUnit(offsetX / scaledImageW.toFloat())
        val bottom = clampToUnit((scaledImageH - offsetY) / scaledImageH.toFloat())
        val right = clampToUnit((scaledImageW - offsetX) / scaledImageW.toFloat())

        return RectF(left, top, right, bottom)
    }

    /**
     * Snaps the long-to-short ratio of the measured view to the nearest of 4:3, 16:9 and 1:1 and
     * returns the long side with the matching short side. A 1080x2340 view gives ratio 2.17,
     * nearest 16:9, so 2340x1316. An unmeasured view gives 0x0.
     */
    fun getPreviewAspectSize(): Size {
        val viewW = measuredWidth
        val viewH = measuredHeight
        val width = max(viewW, viewH)
        val height = min(viewW, viewH)

        val aspectRatio = width.toDouble() / height
        var selectedAspectRatio = ASPECT_RATIO_1_1
        for (ratio in listOf(ASPECT_RATIO_4_3, ASPECT_RATIO_16_9, ASPECT_RATIO_1_1)) {
            // Strict comparison means a tie keeps the ratio already selected.
            if (abs(ratio - aspectRatio) < abs(selectedAspectRatio - aspectRatio)) {
                selectedAspectRatio = ratio
            }
        }
        val aspectHeight = (width / selectedAspectRatio).toInt()
        return Size(width, aspectHeight)
    }

    /**
     * The 5/3 threshold sits between 4:3 and 16:9, so the snapped size always falls clearly on one
     * side.
     */
    fun getAspectIndex(): Int {
        val size = getPreviewAspectSize()
        return if (size.width.toDouble() / size.height > WIDE_ASPECT_THRESHOLD) AspectRatio.RATIO_16_9 else AspectRatio.RATIO_4_3
    }

    /**
     * Sizes the overlay to the part of the container the scaled preview covers by setting equal
     * margins on opposite sides; in FILL_IN the scale can exceed 1 and the margins become
     * negative.
     */
    private fun centerOverlay(
        container: View,
        overlay: View,
        size: Size
    ) {
        val scale = when (previewMode) {
            CameraPreviewMode.FIT_IN -> ScaleTypeTransform.getFitScaleWithBufferAspectRatio(container, size)
            CameraPreviewMode.FILL_IN -> ScaleTypeTransform.getFillScaleWithBufferAspectRatio(container, size)
        }
        val containerW = container.measuredWidth
        val containerH = container.measuredHeight
        val overlayW = containerW * scale.first
        val overlayH = containerH * scale.second
        val layoutParams = overlay.layoutParams as LayoutParams
        layoutParams.rightMargin = ((containerW - overlayW) / 2).toInt()
        layoutParams.leftMargin = layoutParams.rightMargin
        layoutParams.bottomMargin = ((containerH - overlayH) / 2).toInt()
        layoutParams.topMargin = layoutParams.bottomMargin
        overlay.layoutParams = layoutParams
    }

    /**
     * Looks among this view's own children first, then among its siblings; does nothing when no
     * BasePolygonView is found.
     */
    private fun alignPolygonView(size: Size) {
        val targetView = this.children.find { it is BasePolygonView } ?: run {
            val parentLayout = parent as? ViewGroup ?: return
            parentLayout.children.find { it is BasePolygonView } ?: return
        }
        centerOverlay(this, targetView, size)
    }

    /**
     * Reflects the torch state the camera reports, not the last value passed to useFlash.
     */
    override fun isFlashEnabled(): Boolean {
        return camera?.cameraInfo?.torchState?.value == TorchState.ON
    }

    /**
     * Takes effect at the next bind, when the preview builder is configured.
     */
    override fun lockMinFocusDistance(locked: Boolean) {
        minFocusDistanceLocked.set(locked)
    }

    /**
     * A forced lock keeps the orientation listener off at bind; without force, capture and
     * analysis rotation follow the sensor.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun lockToLandscape(force: Boolean) {
        if (context is Activity) {
            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        orientationLocked = true
        orientationLockForced = force
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun lockToPortrait(force: Boolean) {
        if (context is Activity) {
            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        orientationLocked = true
        orientationLockForced = force
    }

    /**
     * Clears both lock flags and stops the sensor listener; the display listener keeps handling
     * rotation.
     */
    override fun unlockOrientation() {
        orientationLocked = false
        orientationLockForced = false
        if (context is Activity) {
            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        orientationListener?.disable()
    }

    /**
     * The size setters only store values; they apply at the next bind.
     */
    fun setCameraFrameSize(frameSize: Size) {
        previewFrameSize = frameSize
        analyzerFrameSize = frameSize
    }

    fun setPreviewFrameSize(frameSize: Size) {
        previewFrameSize = frameSize
    }

    fun setAnalyzerFrameSize(frameSize: Size) {
        analyzerFrameSize = frameSize
    }

    fun setPictureSize(pictureSize: Size) {
        this.pictureSize = pictureSize
    }

    override fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean) {
        this.autoFocusOnTouch = autoFocusOnTouch
    }

    /**
     * Refreshes the supported sizes for the new lens; the camera itself is reselected on the next
     * startCamera.
     */
    override fun setCameraModule(cameraModule: CameraModule) {
        this.cameraModule = cameraModule
        lensFacing = when (cameraModule) {
            CameraModule.BACK -> CameraSelector.LENS_FACING_BACK
            CameraModule.FRONT -> CameraSelector.LENS_FACING_FRONT
        }
        updateSupportedSizes()
    }

    override fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback) {
        this.cameraOpenCallback = cameraOpenCallback
    }

    override fun setCaptureCallback(captureCallback: CaptureCallback?) {
        this.captureCallback = captureCallback
    }

    override fun setDelayAfterFocusCompleteMs(delay: Long) {
        delayAfterFocusCompleteMs = delay
    }

    override fun setSnappingAutoAdjustment(snappingAutoAdjustment: Boolean) {
        this.snappingAutoAdjustment = snappingAutoAdjustment
    }

    override fun setForceMaxSnappingQuality(forceMaxSnappingQuality: Boolean) {
        this.forceMaxSnappingQuality = forceMaxSnappingQuality
    }

    override fun setForceMaxSnappingSize(forceMaxSnappingSize: Boolean) {
        this.forceMaxSnappingSize = forceMaxSnappingSize
    }

    /**
     * Stored even without a camera, so the next bind reapplies it.
     */
    override fun setPhysicalZoom(zoom: Float) {
        physicalZoom = zoom
        camera?.let {
            val maxZoomRatio = min(it.cameraInfo.zoomState.value?.maxZoomRatio ?: 1f, zoomRange.maxZoom)
            applyZoom(zoom, max(it.cameraInfo.zoomState.value?.minZoomRatio ?: 1f, zoomRange.minZoom), it, maxZoomRatio)
        }
    }

    /**
     * Both bounds must lie in 0.5..100 and min must not exceed max; for example 1..10 is applied
     * at once, while 5..2 throws.
     */
    override fun setPhysicalZoomRange(zoomRange: ZoomRange) {
        if (zoomRange.minZoom in 0.5f..100f &&
            zoomRange.maxZoom in 0.5f..100f &&
            zoomRange.minZoom <= zoomRange.maxZoom) {
            this.zoomRange = zoomRange
            applyZoomRange(zoomRange)
        } else {
            throw CameraConfigurationException("Invalid zoom range value!")
        }
    }

    override fun setPreviewMode(previewMode: CameraPreviewMode) {
        this.previewMode = previewMode
    }

    override fun setShutterSound(enabled: Boolean) {
    }

    /**
     * UI zoom levels are applied as physical zoom ratios unchanged.
     */
    override fun setUiZoomLevel(zoom: Float) {
        setPhysicalZoom(zoom)
    }

    override fun takePicture(doAutoFocus: Boolean) {
        takePicture(doAutoFocus = doAutoFocus, cropAndRotateByExif = false)
    }

    /**
     * Returns quietly if the lifecycle is below STARTED, but proceeds when no owner or state is
     * known. A failed license check notifies the cancel callbacks. With autofocus, capture waits
     * for focus to settle plus the configured delay; if focus cannot start, no capture happens.
     */
    override fun takePicture(doAutoFocus: Boolean, cropAndRotateByExif: Boolean) {
        logger.logMethod()
        val storedLifecycleOwner = lifecycleOwner
        val currentLifeCycleState = storedLifecycleOwner?.lifecycle?.currentState
        if (storedLifecycleOwner != null && currentLifeCycleState != null) {
            if (!currentLifeCycleState.isAtLeast(Lifecycle.State.STARTED)) return
        }
        this.cropAndRotateByExif = cropAndRotateByExif
        if (!SapManagers.get()
                .checkLicenseStatus(LicenseFeature.NoSdkFeature)
        ) {
            notifyTakePictureCancelled()
            return
        }
        if (doAutoFocus) {
            autoFocusWithCallback(object : AutoFocusCallback {
                override fun onAutoFocusCompleted() {
                    logger.logMethod()
                    postDelayed({
                                    captureImage()
                                }, getDelayAfterFocusCompleteMs())
                }
            })
        } else {
            captureImage()
        }
    }

    /**
     * Does nothing without a capture use case or once the camera executor is shut down.
     */
    private fun captureImage() {
        imageCapture?.let { imageCapture ->
            if (cameraExecutor.isShutdown) return
            imageCapture.takePicture(cameraExecutor, object : ImageCapture.OnImageCapturedCallback() {
                override fun onError(exception: ImageCaptureException) {
                    logger.logError(TAG, "Photo capture failed: ${exception.message}")
                    logger.logException(exception)
                    notifyTakePictureCancelled()
                }

                override fun onCaptureSuccess(image: ImageProxy) {
                    // If the executor is already shut down, the image is closed and dropped.
                    if (cameraExecutor.isShutdown) {
                        image.close()
                        return
                    }

                    // The flash animation and the captured notice run on the UI thread, separate
                    // from saving.
                    post {
                        flashView.showFlash()
                        captureCallback?.onImageCaptured()
                    }

                    // Saving runs on the camera executor; both its error and success callbacks are
                    // invoked from there.
                    cameraExecutor.execute(
                        JPEGImageSaver(
                            image,
                            cameraExecutor,
                            object : JPEGImageSaver.OnImageProcessedCallback {
                                override fun onError(
                                    error: JPEGImageSaver.SaveError?,
                                    message: String?,
                                    throwable: Throwable?
                                ) {
                                    logger.logError(TAG, "Photo capture failed: $message")
                                    logger.logException(throwable)
                                    notifyTakePictureCancelled()
                                }

                                // Picture callbacks receive the finder corners from the latest
                                // analyzed frame, not from the moment of capture.
                                override fun onImageSaved(outputImage: ByteArray, imageOrientation: Int) {
                                    pictureCallbacks.forEach {
                                        it.onPictureTakenInternal(
                                            outputImage,
                                            imageOrientation,
                                            finderPoints,
                                            cropAndRotateByExif
                                        )
                                    }
                                }
                            }
                        )
                    )
                }
            })
        }
    }

    private fun notifyTakePictureCancelled() {
        takePictureCallbacks.forEach { it.onTakePictureCancelled() }
    }

    /**
     * Does nothing before a camera is bound.
     */
    override fun useFlash(enable: Boolean) {
        camera?.cameraControl?.enableTorch(enable)
    }

    override fun usePinchToZoom(value: Boolean) {
        pinchToZoomEnabled.set(value)
        updatePinchZoom()
    }

    /**
     * The wrapper observes the owner current at the time of the call; a later owner change does
     * not move it.
     */
    override fun addCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        logger.logMethod()
        val callback = CameraStateCallbackWrapper(cameraStateCallback)
        lifecycleOwner?.lifecycle?.addObserver(callback)
        cameraStateCallbacks.add(callback)
    }

    /**
     * Handler changes also lock the handler set inside FrameAnalyzer, which the frame thread
     * snapshots under the same lock.
     */
    @Synchronized
    override fun addFrameHandler(frameHandler: FrameHandler) {
        frameAnalyzer.addHandler(frameHandler)
    }

    override fun addPictureCallback(pictureCallback: PictureCallback) {
        logger.logMethod()
        pictureCallbacks.add(pictureCallback)
    }

    override fun addTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        logger.logMethod()
        takePictureCallbacks.add(cameraTakePictureCallback)
    }

    override fun autoFocus() {
        autoFocusWithCallback(null)
    }

    /**
     * Cancelling the last focus and metering action returns the camera to its default automatic
     * regions.
     */
    override fun continuousFocus() {
        camera?.cameraControl?.cancelFocusAndMetering()
    }

    /**
     * Matches the exact class only; subclasses of the requested type are not returned.
     */
    override fun <T : FrameHandler?> getAttachedFrameHandler(cls: Class<T>): T? {
        logger.logMethod()
        return frameAnalyzer.getHandlerOfType(cls)
    }

    override fun getDelayAfterFocusCompleteMs(): Long = delayAfterFocusCompleteMs

    override fun getFinderViewId(): Int {
        return finderViewHandler.getFinderViewId()
    }

    /**
     * COMPATIBLE makes PreviewView render through a TextureView on devices of the named
     * manufacturer, compared ignoring case; other devices get PERFORMANCE.
     */
    private fun getImplementationMode(): PreviewView.ImplementationMode {
        return if (Build.MANUFACTURER.equals(XIAOMI_MANUFACTURER, true)) {
            PreviewView.ImplementationMode.COMPATIBLE
        } else {
            PreviewView.ImplementationMode.PERFORMANCE
        }
    }

    /**
     * The matches are copied by filter before removal, so the set is not changed while being
     * iterated.
     */
    override fun removeCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        logger.logMethod()
        cameraStateCallbacks
            .filter { it.cameraStateCallback === cameraStateCallback }
            .forEach {
                lifecycleOwner?.lifecycle?.removeObserver(it)
                cameraStateCallbacks.remove(it)
            }
    }

    @Synchronized
    override fun removeFrameHandler(frameHandler: FrameHandler) {
        frameAnalyzer.removeHandler(frameHandler)
    }

    override fun removePictureCallback(pictureCallback: PictureCallback) {
        logger.logMethod()
        pictureCallbacks.remove(pictureCallback)
    }

    override fun removeTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        logger.logMethod()
        takePictureCallbacks.remove(cameraTakePictureCallback)
    }

    /**
     * Because stopPreview unbinds everything, the following start always goes through a full
     * startCamera.
     */
    override fun restartPreview() {
        stopPreview()
        startPreview()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun startCamera() {
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        if (snappingAutoAdjustment) {
            val extensionsManagerFuture = ExtensionsManager.getInstanceAsync(
                context.applicationContext,
                cameraProvider
            )
            extensionsManagerFuture.addListener({
                                       val extensionsManager = extensionsManagerFuture.get()
                                       val extensionAwareCameraSelector = if (extensionsManager.isExtensionAvailable(cameraSelector, ExtensionMode.AUTO)) {
                                           extensionsManager.getExtensionEnabledCameraSelector(cameraSelector, ExtensionMode.AUTO)
                                       } else {
                                           cameraSelector
                                       }

                                       bindUseCases(extensionAwareCameraSelector)
                                   }, ContextCompat.getMainExecutor(context))
        } else {
            bindUseCases(cameraSelector)
        }
    }

    /**
     * If the preview use case is still bound only the frozen overlay is faded; otherwise the
     * camera is rebound. Nothing happens before the provider exists.
     */
    override fun startPreview() {
        if (::cameraProvider.isInitialized) {
            val storedPreview = preview
            if (storedPreview != null && cameraProvider.isBound(storedPreview)) {
                fadeOutFrozenPreview()
            } else {
                startCamera()
            }
        }
    }

    /**
     * Freezes the last frame, then unbinds every use case.
     */
    override fun stopPreview() {
        post { freezeFrameFromPreview() }
        if (::cameraProvider.isInitialized) {
            unbindCamera()
        }
    }

    /**
     * One core and one max thread keep tasks in submission order; the discard policy drops tasks
     * given after shutdown instead of throwing.
     */
    private fun createExecutor() = ThreadPoolExecutor(
        1,
        1,
        0,
        TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(),
        ThreadPoolExecutor.DiscardPolicy()
    )

    /**
     * Forwards ON_START and ON_STOP to the wrapped callback as resume and pause, and detaches
     * itself on ON_DESTROY.
     */
    inner class CameraStateCallbackWrapper(
        val cameraStateCallback: CameraStateCallback
    ) : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_START -> cameraStateCallback.onResume()
                Lifecycle.Event.ON_STOP -> cameraStateCallback.onPause()
                Lifecycle.Event.ON_DESTROY -> source.lifecycle.removeObserver(this)
                else -> Unit
            }
        }
    }

    /**
     * Turns analysis frames into NV21 buffers, mirrors them for the front camera and hands them to
     * handlers on the frame executor. The pending counter allows at most one frame in flight: a
     * frame arriving while one is pending, or with no handlers, is closed and dropped.
     */
    inner class FrameAnalyzer : ImageAnalysis.Analyzer {
        private val frameHandlers = linkedSetOf<FrameHandler>()
        private val pendingFrames = AtomicInteger(0)

        @SuppressLint("RestrictedApi")
        override fun analyze(image: ImageProxy) {
            if (isBusy() || frameHandlers.isEmpty()) {
                image.close()
                return
            }
            pendingFrames.incrementAndGet()
            val rotation = image.imageInfo.rotationDegrees
            val w = image.width
            val h = image.height
            // The image is closed right after copying to NV21, which returns its buffer to CameraX
            // before the slower handler work starts.
            val nv21 = PreviewImageUtil.convertYUV420toNV21(image)
            image.close()
            val isFrontCamera = cameraModule == CameraModule.FRONT
            val data = if (isFrontCamera) mirrorFrame(nv21, w, h, rotation) else nv21

            // The pending counter was already incremented, so it is released before returning;
            // otherwise isBusy() would stay true and every later frame would be dropped.
            if (frameExecutor.isShutdown) {
                pendingFrames.decrementAndGet()
                return
            }
            // The pending count taken above is released inside dispatchFrame, on every exit path.
            frameExecutor.execute {
                dispatchFrame(rotation, w, h, this@GalleroCameraXView, this, data)
            }
        }

        /**
         * Rotations of 90 and 270 mean the buffer is stored sideways, so a vertical flip in buffer
         * space is a horizontal mirror on screen; 0 and 180 flip horizontally.
         */
        private fun mirrorFrame(frame: ByteArray, w: Int, h: Int, rotation: Int): ByteArray {
            val bitmap = PreviewImageUtil.convertNV21ToBitmap(frame, w, h, 0)
            val matrix = Matrix().apply {
                if (rotation != 0 && rotation != 180) preScale(1f, -1f)
                else preScale(-1f, 1f)
            }
            val mirrored = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
            val data = CameraImageUtils.bitmapToNv21(mirrored, w, h)
            bitmap.recycle()
            mirrored.recycle()
            return data
        }

        /**
         * Computes the finder and crop rectangles against the frame size as it appears on screen,
         * then offers the frame to handlers in turn.
         */
        private fun dispatchFrame(
            rotation: Int,
            w: Int,
            h: Int,
            cameraView: GalleroCameraXView,
            frameAnalyzer: FrameAnalyzer,
            data: ByteArray
        ) {
            // A 1280x720 buffer at rotation 90 is treated as 720x1280, and at rotation 0 as
            // 1280x720, whatever the buffer's own orientation.
            val isLandscapeFrame = rotation == 0 || rotation == 180
            val rotatedFrameSize = if (isLandscapeFrame) {
                val rw = if (w < h) h else w
                val rh = if (w >= h) h else w
                rw to rh
            } else {
                val rw = if (w > h) h else w
                val rh = if (w <= h) h else w
                rw to rh
            }
            val rotatedW = rotatedFrameSize.first
            val rotatedH = rotatedFrameSize.second
            val relativeFinderRect = cameraView.computeFinderRect(rotatedW, rotatedH, cameraView.previewMode)
            val previewLayout = cameraView.computeCropRect(rotatedW, rotatedH, cameraView.previewMode)

            var finderRect: Rect? = null
            if (relativeFinderRect != null) {
                // Scales the fractional finder rectangle to pixels of the rotated frame.
                finderRect = Rect(
                    (rotatedW * relativeFinderRect.left).toInt(),
                    (rotatedH * relativeFinderRect.top).toInt(),
                    (rotatedW * relativeFinderRect.right).toInt(),
                    (rotatedH * relativeFinderRect.bottom).toInt(),
                )
                // A finder that falls outside the frame or has no area skips the frame entirely,
                // after releasing its pending count.
                val isNotValid =
                    finderRect.left !in 0..rotatedW ||
                        finderRect.top !in 0..rotatedH ||
                        finderRect.right !in 0..rotatedW ||
                        finderRect.bottom !in 0..rotatedH ||
                        finderRect.width() <= 0 ||
                        finderRect.height() <= 0

                if (isNotValid) {
                    cameraView.logger.logError("Camera", "Finder overlay layout does not fit to the Camera preview frame.")
                    frameAnalyzer.pendingFrames.decrementAndGet()
                    return
                }

                cameraView.finderPoints = listOf(
                    PointF(relativeFinderRect.left, relativeFinderRect.top),
                    PointF(relativeFinderRect.right, relativeFinderRect.top),
                    PointF(relativeFinderRect.right, relativeFinderRect.bottom),
                    PointF(relativeFinderRect.left, relativeFinderRect.bottom)
                )
            } else {
                cameraView.finderPoints = emptyList()
            }

            var processed = false
            // Handlers are offered the frame in insertion order. Once one returns true, later
            // handlers are skipped for this frame. The pending counter is released even when a
            // handler throws.
            try {
            // The handlers are copied under the lock, so they may be added or removed from other
            // threads during dispatch.
            for (handler in synchronized(frameAnalyzer.frameHandlers) { frameAnalyzer.frameHandlers.toList() }) {
                if (!processed) {
                    processed = handler.processFrame(
                        FrameHandler.PreviewFrame(
                            data,
                            w,
                            h,
                            rotation,
                            finderRect,
                            previewLayout,
                            cameraView.finderPaddingHorizontal,
                            cameraView.finderPaddingVertical,
                        )
                    )
                }
            }
            } finally {
            frameAnalyzer.pendingFrames.decrementAndGet()
            }
        }

        /**
         * Reads the set without taking its lock.
         */
        fun <T : FrameHandler?> getHandlerOfType(cls: Class<T>): T? {
            frameHandlers.forEach {
                if (it::class.java == cls) return it as T
            }
            return null
        }

        fun addHandler(frameHandler: FrameHandler) {
            synchronized(frameHandlers) {
                frameHandlers.add(frameHandler)
            }
        }

        fun removeHandler(frameHandler: FrameHandler) {
            synchronized(frameHandlers) {
                frameHandlers.remove(frameHandler)
            }
        }

        /**
         * True while a frame is converting or dispatching.
         */
        fun isBusy(): Boolean = pendingFrames.get() >= 1
    }

    /**
     * Starts disabled; bindUseCases enables it only for a non-forced orientation lock. It updates
     * capture and analysis rotation but not the preview.
     */
    inner class OrientationListener(context: Context) : OrientationEventListener(context, SensorManager.SENSOR_DELAY_FASTEST) {
        var enabled = false
        var lastRotation = -1
        init {
            disable()
        }
        override fun onOrientationChanged(orientation: Int) {
            // -1 is the listener's value for an unknown orientation, such as a device lying flat.
            if (camera == null || !canDetectOrientation() || orientation == -1) return
            val currentRotation = snapToRightAngle(orientation)
            if (currentRotation != lastRotation) {
                // Device orientation in degrees maps to the opposite surface rotation.
                val rotation = when (currentRotation) {
                    0 -> Surface.ROTATION_0
                    90 -> Surface.ROTATION_270
                    180 -> Surface.ROTATION_180
                    270 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
                logger.logDebug(TAG, "Rotation changed: $rotation")
                imageCapture?.setTargetRotation(rotation)
                imageAnalysis?.setTargetRotation(rotation)

                lastRotation = currentRotation
            }
        }

        override fun disable() {
            enabled = false
            super.disable()
        }

        override fun enable() {
            enabled = true
            super.enable()
        }

        /**
         * Returns the right angle within 45 degrees, else 0; for example 100 gives 90, while 340
         * matches none and falls back to 0.
         */
        private fun snapToRightAngle(degrees: Int): Int {
            for (angle in ROTATION_STEPS) {
                if (abs(degrees - angle) < 45) return angle
            }
            return 0
        }

        fun resetRotation() {
            lastRotation = -1
        }
    }

    /**
     * Called once a focus action has settled, successful or not.
     */
    interface AutoFocusCallback {
        fun onAutoFocusCompleted()
    }

    /**
     * Caps per aspect shape for applyResolutionLimit; Max has no fixed caps, so that method picks
     * from the supported sizes instead.
     */
    sealed class UseCaseResolutionSize(
        val resolution16_9: Size? = null,
        val resolution4_3: Size? = null,
        val resolution1_1: Size? = null
    ){
        data object FullHD : UseCaseResolutionSize(
            Size(1920, 1080),
            Size(1440, 1080),
            Size(1080, 1080)
        )
        data object HD : UseCaseResolutionSize(
            Size(1280, 720),
            Size(960, 720),
            Size(720, 720)
        )
        data object TwoK : UseCaseResolutionSize(
            Size(2560, 1440),
            Size(1920, 1440),
            Size(1440, 1440)
        )
        data object Max : UseCaseResolutionSize()
    }

    companion object {
        private const val TAG = "GalleroCameraXView"
        private const val DEFAULT_LENS_FACING = CameraSelector.LENS_FACING_BACK
        private const val DEFAULT_JPEG_QUALITY = 100
        private const val FOCUS_RESULT_DELAY_MS = 1000
        private const val FOCUS_RECT_HALF_SIZE = 75
        private const val FOCUS_TIMEOUT_SECONDS = 5L
        private const val FADE_DURATION_MS = 250L
        /**
         * 5/3 lies between 4/3 and 16/9 and splits sizes into the two AspectRatio choices.
         */
        private const val WIDE_ASPECT_THRESHOLD = 5.0 / 3.0
        /**
         * Largest ratio difference at which a supported size counts as matching the view's snapped
         * ratio.
         */
        private const val ASPECT_TOLERANCE = 0.05
        private const val ASPECT_RATIO_16_9 = 16.0 / 9.0
        private const val ASPECT_RATIO_4_3 = 4.0 / 3.0
        private const val ASPECT_RATIO_1_1 = 1.0
        private const val XIAOMI_MANUFACTURER = "Xiaomi"
        private val ROTATION_STEPS = intArrayOf(0, 90, 180, 270)
    }
}
