/*
 * Provides a camera view with a barcode overlay that detects barcodes on request and keeps a
 * running count of how often each distinct barcode has been seen. After initCamera and
 * initDetectionBehavior have run, scanAndCount moves the view from IDLE to SCANNING by one of two
 * paths. In FRAME mode, a single-shot detection runs on the live preview and its result comes back
 * through resultHandler. In picture mode, a taken JPEG goes through the single-thread executor to
 * processPicture. Both paths merge the barcodes into countedBarcodes, report them to the callback
 * on the UI thread and set RESULT; continueScanning then returns to IDLE.
 */
package io.gallero.sdk.barcode.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import io.gallero.sdk.barcode.BarcodeCounterFrameHandler
import io.gallero.sdk.barcode.R
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.barcode.databinding.GalleroSdkBarcodeScanCountViewBinding
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import camera.CameraModule
import camera.FrameHandler
import camera.CameraPreviewMode
import camera.CaptureInfo
import camera.PictureCallback
import camera.ScanResult
import camera.ZoomRange
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * A ready to use view that can scan and count barcodes.
 *
 */
class BarcodeScanAndCountView(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IBarcodeCounterView {

    /**
     * Inflated with attachToParent set to true, so the camera view and polygon overlay are
     * children of this layout from construction on.
     */
    private val binding = GalleroSdkBarcodeScanCountViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Callback for receiving results.
     * Set to null if you need to stop the view,
     * for example when the view gets disappeared from the screen.
     */
    var callback: IBarcodeScanCountViewCallback? = null

    /**
     * Set only by initDetectionBehavior; while it is null, taken pictures are not processed and
     * processPicture would report an empty list.
     */
    private var barcodeDetector: GalleroBarcodeDetector? = null

    /**
     * scanAndCount acts only in IDLE and continueScanning only in RESULT, so repeated scan
     * requests while SCANNING or RESULT are ignored.
     */
    private var state = ScanState.IDLE

    /**
     * Selects the detection path in scanAndCount; anything other than FRAME takes a full picture.
     */
    private var captureMode: CaptureMode = CaptureMode.FRAME

    /**
     * Replaced in onAttachedToWindow once onDetachedFromWindow has shut it down, so a re-attached
     * view can process pictures again.
     */
    private var executor: ThreadPoolExecutor = createExecutor()

    /**
     * Assigned in initDetectionBehavior; calling scanAndCount in FRAME mode before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var frameHandler: BarcodeCounterFrameHandler

    /**
     * Replaced as a whole on every update (copy, add, freeze), so a map returned earlier by
     * getCountedBarcodes is not changed by later scans.
     */
    private var countedBarcodes = emptyMap<BarcodeItem, Int>()


    /**
     * Registered with frameHandler only when initDetectionBehavior gets a non-null callback, and
     * receives the FRAME-mode single-shot result.
     */
    private val resultHandler = BarcodeCounterFrameHandler.ResultHandler {
        when (it) {
            is ScanResult.SuccessResult -> {
                val scanResult = it.value
                // A null scan value leaves the counts unchanged, but the callback still receives
                // an empty list.
                val barcodes = scanResult?.barcodeItems

                barcodes?.let { result ->
                    val countedAbsolute = countedBarcodes
                        .toMutableMap()

                    // Example: counts {A:1} and result [A, B] give {A:2, B:1}.
                    result.forEach { barcode ->
                        countBarcode(barcode, countedAbsolute)
                    }
                    countedBarcodes = countedAbsolute.toMap()
                }

                // Posted so the callback runs on the UI thread, while the state below is set at
                // once on the handler's thread.
                post {
                    callback?.onScanAndCountFinished(barcodes ?: listOf())
                }
                state = ScanState.RESULT
            }
            is ScanResult.FailureResult -> callback?.onLicenseError()
        }
        false
    }

    private val viewController: IBarcodeScanCountViewController = object : IBarcodeScanCountViewController {

        override fun clearCountedBarcodes() {
            // continueScanning resumes only from RESULT, so clearing during SCANNING empties the
            // counts without unfreezing the preview.
            countedBarcodes = emptyMap()
            continueScanning()
        }

        override fun continueScanning() {
            if (state == ScanState.RESULT) {
                // Removes the previous result's polygons and restarts the live preview so the next
                // scanAndCount starts clean.
                binding.barcodesPolygonView.clearBarcodes()
                binding.galleroCameraView.unfreezePreview()
                state = ScanState.IDLE
            }
        }

        override fun continuousFocus() {
            binding.galleroCameraView.continuousFocus()
        }

        override fun restartPreview() {
            binding.galleroCameraView.restartPreview()
        }

        override fun scanAndCount() {
            if (state == ScanState.IDLE) {
                callback?.onScanAndCountStarted()
                if (captureMode == CaptureMode.FRAME) {
                    // The live frame handler stays disabled, so only this one request is detected;
                    // the frozen preview shows the frame the user aimed at.
                    frameHandler.performSingleShotDetection()
                    post {
                        binding.galleroCameraView.freezePreview()
                    }
                } else {
                    // Turns off the overlay's live-frame handling so it stops tracking the preview
                    // while the picture is processed; the picture arrives via the callback set up
                    // in initCamera.
                    binding.barcodesPolygonView.frameHandler.setEnabled(false)
                    binding.galleroCameraView.takePicture(false)
                }
                // Set for both paths, so no second scan starts until continueScanning follows a
                // result.
                state = ScanState.SCANNING

            }
        }

        override fun setCaptureMode(mode: CaptureMode) {
            captureMode = mode
        }

        override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
            binding.galleroCameraView.setLifecycleOwner(lifecycleOwner)
        }

        override fun startPreview() {
            binding.galleroCameraView.startPreview()
        }

        override fun stopPreview() {
            binding.galleroCameraView.stopPreview()
        }

        override fun takePicture(value: Boolean) {
            binding.galleroCameraView.takePicture(value)
        }

        override fun useFlash(value: Boolean) {
            binding.galleroCameraView.useFlash(value)
        }
    }

    /**
     * Forwards camera settings to the camera view; the defaults from initCamera can be overridden
     * through it.
     */
    private val cameraConfiguration = object : IBarcodeScanCountViewCameraConfiguration {
        override fun getDelayAfterFocusCompleteMs() =
            binding.galleroCameraView.getDelayAfterFocusCompleteMs()

        override fun lockMinFocusDistance(value: Boolean) {
            binding.galleroCameraView.lockMinFocusDistance(value)
        }

        override fun setAutoFocusOnTouch(value: Boolean) {
            binding.galleroCameraView.setAutoFocusOnTouch(value)
        }

        override fun setCameraModule(cameraModule: CameraModule) {
            binding.galleroCameraView.setCameraModule(cameraModule)
        }

        override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
            // Only PORTRAIT and LANDSCAPE lock the orientation; other modes leave the camera view
            // untouched.
            when (cameraOrientationMode) {
                CameraOrientationMode.PORTRAIT -> binding.galleroCameraView.lockToPortrait(true)
                CameraOrientationMode.LANDSCAPE -> binding.galleroCameraView.lockToLandscape(true)
                else -> {}
            }
        }

        override fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
            binding.galleroCameraView.setPreviewMode(cameraPreviewMode)
        }

        override fun setDelayAfterFocusCompleteMs(value: Long) {
            binding.galleroCameraView.setDelayAfterFocusCompleteMs(value)
        }

        override fun setForceMaxSnappingQuality(value: Boolean) {
            binding.galleroCameraView.setForceMaxSnappingQuality(value)
        }

        override fun setForceMaxSnappingSize(value: Boolean) {
            binding.galleroCameraView.setForceMaxSnappingSize(value)
        }

        override fun setPhysicalZoomRange(zoomRange: ZoomRange) {
            binding.galleroCameraView.setPhysicalZoomRange(zoomRange)
        }

        override fun setPhysicalZoomRatio(ratio: Float) {
            binding.galleroCameraView.setPhysicalZoom(ratio)
        }

        override fun setShutterSound(value: Boolean) {
            binding.galleroCameraView.setShutterSound(value)
        }
    }

    /**
     * Forwards overlay delegates to the polygon view, replacing the defaults installed in
     * initCamera and initDetectionBehavior.
     */
    private val counterOverlayController = object : IBarcodeScanCountSelectionOverlayController {

        override fun setBarcodeAcceptedDelegate(delegate: BarcodePolygonsStaticView.BarcodeAcceptanceDelegate) {
            binding.barcodesPolygonView.barcodeAcceptanceDelegate = delegate
        }

        override fun setBarcodeAppearanceDelegate(delegate: BarcodePolygonsStaticView.BarcodeAppearanceDelegate) {
            binding.barcodesPolygonView.barcodeAppearanceDelegate = delegate
        }

        override fun setBarcodeItemViewBinder(binder: BarcodePolygonsStaticView.BarcodeItemViewBinder) {
            binding.barcodesPolygonView.barcodeItemViewBinder = binder
        }

        override fun setBarcodeItemViewFactory(factory: BarcodePolygonsStaticView.BarcodeItemViewFactory) {
            binding.barcodesPolygonView.barcodeItemViewFactory = factory
        }

        override fun setBarcodeItemViewPositionHandler(handler: BarcodePolygonsStaticView.BarcodeItemViewPositionHandler) {
            binding.barcodesPolygonView.barcodeItemViewPositionHandler = handler
        }
    }

    /**
     * Example: 36 dp on a display with density 2.0 gives 72 px.
     */
    fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).roundToInt()
    }

    /**
     * Joins the format name and the text with extension without a separator; a format named X and
     * the text 12 give "X12". Items with equal keys count as one barcode whatever their other
     * fields are.
     */
    fun barcodeKey(item: BarcodeItem): String {
        return "${item.barcodeFormat.name}${item.textWithExtension}"
    }

    /**
     * One thread, no keep-alive and an unbounded queue, so pictures are processed strictly one
     * after another; DiscardPolicy silently drops tasks submitted after shutdown.
     */
    fun createExecutor(): ThreadPoolExecutor {
        return ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            LinkedBlockingQueue(),
            ThreadPoolExecutor.DiscardPolicy()
        )
    }

    /**
     * Does a linear search by barcodeKey, so a new item with an existing key increments the first
     * stored instance rather than adding itself. Example: {A:2} plus an equal-key A' gives {A:3},
     * and the key stays A.
     */
    fun countBarcode(item: BarcodeItem, map: MutableMap<BarcodeItem, Int>) {
        val key: String = barcodeKey(item)
        val barcode = map.keys.find { barcodeKey(it) == key }
        barcode?.let {
            map[it] = map[it]?.plus(1) ?: 1
        } ?: run {
            map[item] = 1
        }
    }

    fun getCountedBarcodes() = countedBarcodes

    override fun getCameraConfiguration(): IBarcodeScanCountViewCameraConfiguration = cameraConfiguration

    override fun getCounterOverlayController(): IBarcodeScanCountSelectionOverlayController =
        counterOverlayController

    override fun getViewController(): IBarcodeScanCountViewController = viewController

    /**
     * Runs on the executor thread; only the freeze and the final counting are posted to the UI
     * thread.
     */
    private fun processPicture(bytes: ByteArray, imageOrientation: Int) {

        post {
            binding.galleroCameraView.freezePreview()
        }

        // With no detector this is null, and the steps below proceed with an empty barcode list.
        var decodeResult = barcodeDetector?.detectFromJpeg(bytes, imageOrientation)

        val opts = BitmapFactory.Options()
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
        opts.inJustDecodeBounds = true

        // Gives the overlay a frame with no pixel data, carrying only the picture's width, height
        // and orientation, before handing it the barcodes.
        binding.barcodesPolygonView.frameHandler.handleFrame(
            FrameHandler.PreviewFrame(
                ByteArray(0),
                opts.outWidth,
                opts.outHeight,
                imageOrientation,
                null,
                null,
                0,
                0
            )
        )

        // Hands the barcodes to the overlay stamped with the current time.
        binding.barcodesPolygonView.barcodesResultHandler.handle(
            ScanResult.SuccessResult(
                BarcodeScanningResult(
                    decodeResult?.barcodeItems ?: emptyList(), System.currentTimeMillis()
                )
            )
        )

        // Counting, the callback and the switch to RESULT happen together in one posted block on
        // the UI thread.
        post {
            val countedAbsolute = countedBarcodes
                .toMutableMap()

            decodeResult?.barcodeItems?.forEach { barcode ->
                countBarcode(barcode, countedAbsolute)
            }
            countedBarcodes = countedAbsolute.toMap()
            callback?.onScanAndCountFinished(decodeResult?.barcodeItems ?: listOf())
            state = ScanState.RESULT
        }
    }

    /**
     * Initialize view camera.
     * Sets up the preview mode and snapping size of the camera view
     * and subscribes to the camera open and picture result callbacks.
     */
    override fun initCamera() {
        // Defaults that can be changed later through cameraConfiguration.
        binding.galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        binding.galleroCameraView.setForceMaxSnappingSize(true)

        // Runs on every camera open. Each capture then stops the preview, and shutter sound and
        // continuous focus are set again, following any earlier setShutterSound call.
        binding.galleroCameraView.setCameraOpenCallback {
            callback?.onCameraOpen()
            binding.galleroCameraView.setCaptureCallback {
                binding.galleroCameraView.stopPreview()
            }
            binding.galleroCameraView.setShutterSound(false)
            binding.galleroCameraView.continuousFocus()
        }

        binding.galleroCameraView.addPictureCallback(object : PictureCallback() { override fun onPictureTaken(bytes: ByteArray, info: CaptureInfo) {
            // Pictures taken before a detector is set are dropped; otherwise decoding is queued so
            // it does not block the camera callback.
            barcodeDetector?.let {
                executor.execute {
                    processPicture(bytes, info.imageOrientation)
                }
            }
        } })

        // Default marker for each accepted barcode: a 36 dp checkmark image.
        binding.barcodesPolygonView.barcodeItemViewFactory = (object : BarcodePolygonsStaticView.BarcodeItemViewFactory {
            override fun createView(): View {
                return ImageView(context).apply {
                    setImageResource(R.drawable.ic_gallero_checkmark)
                    layoutParams = ViewGroup.LayoutParams(
                        dpToPx(36), dpToPx(36)
                    )
                }
            }
        })
    }

    /**
     * Initialize view behavior for detection.
     * Attaches the frame handler for the given barcode detector
     * to the camera view and the polygon overlay.
     * @param barcodeDetector configured BarcodeDetector
     * @param callback to attach after view behavior is initialized
     */
    override fun initDetectionBehavior(barcodeDetector: GalleroBarcodeDetector, callback: IBarcodeScanCountViewCallback?) {
        this.barcodeDetector = barcodeDetector
        // The counter handler is disabled right after attaching, so detection runs only through
        // performSingleShotDetection; its results go to the overlay through viewHandler.
        frameHandler = BarcodeCounterFrameHandler.attach(binding.galleroCameraView, barcodeDetector)
        frameHandler.setEnabled(false)
        frameHandler.viewHandler = binding.barcodesPolygonView.barcodesResultHandler
        // The overlay also receives live frames from the camera view; picture mode disables this
        // handler during a capture.
        binding.galleroCameraView.addFrameHandler(binding.barcodesPolygonView.frameHandler)

        // By default every detected barcode is accepted
        binding.barcodesPolygonView.barcodeAcceptanceDelegate = (object : BarcodePolygonsStaticView.BarcodeAcceptanceDelegate {
            override fun shouldAccept(barcodeItem: BarcodeItem): Boolean = true
        })

        // The result handler is added or removed to match the new callback, so passing null stops
        // counting in FRAME mode.
        this.callback = callback
        callback?.let {
            frameHandler.addResultHandler(resultHandler)
        } ?: run {
            frameHandler.removeResultHandler(resultHandler)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (executor.isShutdown) executor = createExecutor()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Shutdown lets queued picture tasks finish; later submissions are discarded until a
        // re-attach creates a new executor.
        executor.shutdown()
    }

    /**
     * Cycle: IDLE on scanAndCount becomes SCANNING, a result makes it RESULT, and continueScanning
     * makes it IDLE again.
     */
    enum class ScanState {
        IDLE, SCANNING, RESULT
    }

}
