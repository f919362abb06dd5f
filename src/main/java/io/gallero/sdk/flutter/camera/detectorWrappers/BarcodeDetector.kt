/*
 * Connects a native barcode scanner view to Flutter. attach sets up the camera, finder, selection
 * overlay and detector from creation parameters and call arguments, then registers a result
 * handler and view callbacks. Detected barcodes go to Dart as JSON on detectorChannel, sometimes
 * with the URI of a saved preview frame or auto-snapped picture. cameraChannel carries
 * camera-open, tap-selection and busy-indicator events, and finderChannel reports finder bounds in
 * dp. Dart can turn frame processing on or off through detectorChannel, and after each delivered
 * result the handler restores processing from that choice; detach removes the finder listener and
 * the method handler.
 */
package io.gallero.sdk.flutter.camera.detectorWrappers

import android.content.pm.PackageManager
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import androidx.core.graphics.alpha
import androidx.core.graphics.blue
import androidx.core.graphics.green
import androidx.core.graphics.red
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.BarcodeDetectorFrameHandler
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.ui.BarcodePolygonsView
import io.gallero.sdk.barcode.ui.BarcodeScannerView
import io.gallero.sdk.barcode.ui.IBarcodeScannerViewCallback
import io.gallero.sdk.flutter.R
import io.gallero.sdk.flutter.camera.CustomViewDisplayOwner
import io.gallero.sdk.flutter.camera.config.BarcodeScannerConfiguration
import io.gallero.sdk.flutter.camera.usecase.SaveBarcodePreviewFrameUseCase
import io.gallero.sdk.flutter.camera.usecase.SaveBarcodeTakenPictureUseCase
import io.gallero.sdk.flutter.checkParam
import io.gallero.sdk.flutter.getLicenseStatusJson
import io.gallero.sdk.flutter.toBarcodeScannerConfig
import io.gallero.sdk.flutter.toFinderConfig
import io.gallero.sdk.flutter.toSelectionOverlayConfig
import io.gallero.sdk.flutter.utils.LifecycleOwnerWrapper
import io.gallero.sdk.flutter.utils.convertDpToPx
import io.gallero.sdk.flutter.utils.convertPxToDp
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeImageGenerationType
import io.gallero.sdk.ui.view.barcode.configuration.json.toSdk
import java.util.EnumSet
import camera.CaptureInfo
import camera.ScanResult
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

internal class BarcodeDetector(
    private val wrapper: LifecycleOwnerWrapper<BarcodeScannerView>,
    private val coroutineScope: CoroutineScope,
    val cameraChannel: MethodChannel,
    val detectorChannel: MethodChannel,
    private val finderChannel: MethodChannel,
    override val galleroSDK: GalleroSDK,
    private val customViewDisplayOwner: CustomViewDisplayOwner,
    private val creationParams: HashMap<String, Any>,
    override val gson: Gson,
) : IDetectorWrapper, CoroutineScope {

    /**
     * Delegates to the injected scope, so coroutines started with launch in the view callbacks run
     * in that scope's context and end when it is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * Every Dart-facing channel call and preview restart below switches to this dispatcher, since
     * Flutter method channels must be called on the platform main thread.
     */
    val returnContext = Dispatchers.Main

    /**
     * Shared by both save use cases, which write preview frames and taken pictures through this
     * storage and processor.
     */
    private val barcodeFileStorage: BarcodeFileStorage = galleroSDK.getBarcodeFileStorage()
    private val imageFileIOProcessor: FileIOProcessor = galleroSDK.getFileIOProcessor()

    val scannerView = wrapper.view

    private val saveBarcodePreviewFrameUseCase = SaveBarcodePreviewFrameUseCase(barcodeFileStorage, imageFileIOProcessor)
    private val saveBarcodeTakenPictureUseCase = SaveBarcodeTakenPictureUseCase(barcodeFileStorage, imageFileIOProcessor)

    /**
     * Set once in attach from the scanner configuration. In the result handler it decides whether
     * a barcode is sent alone, sent with a saved preview frame, or cached for the next snapped
     * picture.
     */
    var barcodeImageGenerationType: BarcodeImageGenerationType = BarcodeImageGenerationType.NONE
    /**
     * Holds Dart's last enable/disable choice. After each delivered result, frame processing is
     * set back to this value rather than simply to true.
     */
    var shouldEnableDetection = true
    /**
     * When false, the result handler ignores detections, and barcodes reach Dart only through taps
     * on the selection overlay.
     */
    var automaticSelectionEnabled = true
    /**
     * In CAPTURED_IMAGE mode this is the last barcode seen, and it is cleared when a success
     * result has no value; saveSnappedImageAndReturn builds its JSON from it.
     */
    var cachedBarcodeResult: BarcodeScanningResult? = null
    /**
     * True while a snapped picture is being saved, so the handler keeps the cached barcode that
     * belongs to that picture.
     */
    var isSavingBarcodeSnapshot: Boolean = false

    companion object {
        /**
         * Alpha multiplier for polygon fills: an opaque colour (alpha 255) becomes alpha 51, since
         * 255 × 0.20 = 51.
         */
        @Deprecated("")
        private const val POLYGON_FILL_ALPHA = 0.20f
    }

    /**
     * Order matters here. The lifecycle owner and camera come first, then the finder and overlay
     * from creation parameters, the detector config, the enable/disable handler, and only then the
     * detection callbacks; the image-generation mode is applied last. The !! lookups and the cast
     * of the first child throw if the view hierarchy differs.
     */
    override fun attach(arguments: HashMap<String, Any>) {
        scannerView.viewController.setLifecycleOwner(customViewDisplayOwner)

        scannerView.initCamera(CameraUiSettings(true))
        val cameraView = scannerView.findViewById<GalleroCameraContainerView>(R.id.gallero_camera_view)!!
        val previewView: PreviewView = cameraView.findViewById(res.R.id.camera_preview_view)!!
        // COMPATIBLE makes CameraX render the preview into a TextureView.
        previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        val cameraX = cameraView.getChildAt(0) as GalleroCameraXView
        cameraX.lifecycleOwner = customViewDisplayOwner

        configureFinderView(creationParams)
        configureSelectionOverlay(creationParams)

        val scannerConfiguration = arguments.toBarcodeScannerConfig(gson)
        val detector: GalleroBarcodeDetector = galleroSDK.getBarcodeDetector()
        scannerView.viewController.setBarcodeDetectionInterval(0)

        updateScannerConfiguration(detector, scannerConfiguration)

        addDetectorMethodHandler()

        // handler is the property declared further down; it is already initialized because
        // property initializers run at construction, before attach is called.
        scannerView.initDetectionBehavior(detector, handler, object : IBarcodeScannerViewCallback {
            override fun onCameraOpen() {
                launch {
                    withContext(returnContext) {
                        // This runs only once the camera is open, so flash and zoom from creation
                        // parameters are applied to a live camera; absent parameters are skipped.
                        creationParams.checkParam<Boolean>("flashEnabled")?.also {
                            scannerView.viewController.useFlash(it)
                        }
                        creationParams.checkParam<Double>("cameraZoomFactor")?.also {
                            // maps the 0..1 zoom factor onto a physical zoom of 1..12
                            val physicalZoom = ((it.toFloat() * 11) + 1f)
                            // For example, a factor of 0.5 gives 0.5 × 11 + 1 = 6.5.
                            cameraView.setPhysicalZoom(physicalZoom)
                        }
                        // Dart is notified with an empty string argument after the settings are
                        // applied.
                        cameraChannel.invokeMethod("onCameraOpen", "")
                    }
                }
            }

            override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                launch {
                    // While the flag is set, the handler stops replacing cachedBarcodeResult, so
                    // the barcode sent with this picture is the one cached before the snap.
                    // Because saveSnappedImageAndReturn catches every Throwable, the flag is
                    // cleared after the preview is restarted.
                    isSavingBarcodeSnapshot = true
                    saveSnappedImageAndReturn(image, captureInfo)
                    withContext(returnContext) {
                        scannerView.viewController.startPreview()
                    }
                    isSavingBarcodeSnapshot = false
                }
            }

            // With automatic selection on, taps are ignored because the handler already delivers
            // results; otherwise the tapped item goes to Dart as a JSON string on cameraChannel.
            override fun onSelectionOverlayBarcodeClicked(barcodeItem: BarcodeItem) {
                if (automaticSelectionEnabled.not()) {
                    val result = gson.toJsonTree(barcodeItem).asJsonObject
                    cameraChannel.invokeMethod("onBarcodeSelected", gson.toJson(result))
                }
            }
        })

        barcodeImageGenerationType = scannerConfiguration.barcodeImageGenerationType
        // VIDEO_FRAME asks the detector to attach preview frames to results, which
        // savePreviewFrameAndReturn needs. CAPTURED_IMAGE turns on auto-snapping, whose pictures
        // arrive in onPictureTaken. NONE changes nothing.
        when (barcodeImageGenerationType) {
            BarcodeImageGenerationType.VIDEO_FRAME -> {
                detector.modifyConfig { setSaveCameraPreviewFrame(true) }
            }

            BarcodeImageGenerationType.CAPTURED_IMAGE -> {
                scannerView.viewController.setAutoSnappingEnabled(true)
                scannerConfiguration.autoSnappingSensitivity?.also {
                    scannerView.viewController.setAutoSnappingSensitivity(it.toFloat())
                }
            }

            else -> Unit
        }
    }

    /**
     * Replaces any previous handler on detectorChannel. enable and disable both update
     * shouldEnableDetection and frame processing at once and answer "success"; any other method
     * gets notImplemented.
     */
    private fun addDetectorMethodHandler() {
        detectorChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "enable" -> {
                    shouldEnableDetection = true
                    scannerView.viewController.setFrameProcessingEnabled(true)
                    result.success("success")
                }

                "disable" -> {
                    shouldEnableDetection = false
                    scannerView.viewController.setFrameProcessingEnabled(false)
                    result.success("success")
                }
                else -> result.notImplemented()
            }
        }
    }

    /**
     * Does nothing when overlayConfiguration is absent, which leaves automatic selection on.
     * Colour strings go through Color.parseColor each time a style is requested, and it throws
     * IllegalArgumentException for strings it cannot parse.
     */
    private fun configureSelectionOverlay(creationParams: HashMap<String, Any>) {
        val selectionOverlayController = scannerView.selectionOverlayController
        creationParams.checkParam<HashMap<String, Any>>("overlayConfiguration") {
            val config = it.toSelectionOverlayConfig(gson)

            selectionOverlayController.setEnabled(config.overlayEnabled)
            automaticSelectionEnabled = config.automaticSelectionEnabled

            selectionOverlayController.setBarcodeAppearanceDelegate(
                object : BarcodePolygonsView.BarcodeAppearanceDelegate {
                    override fun getPolygonStyle(
                        defaultStyle: BarcodePolygonsView.BarcodePolygonStyle,
                        barcodeItem: BarcodeItem
                    ): BarcodePolygonsView.BarcodePolygonStyle {
                        // The stroke takes the configured polygon colour or else the default fill
                        // colour, and the fill reuses that colour with its alpha scaled by
                        // makeTransparent.
                        val strokeColor = config.polygonColor?.let(Color::parseColor) ?: defaultStyle.fillColor
                        return defaultStyle.copy(
                            strokeColor = strokeColor,
                            fillColor = strokeColor.makeTransparent(),
                        )
                    }

                    override fun getTextViewStyle(
                        defaultStyle: BarcodePolygonsView.BarcodeTextViewStyle,
                        barcodeItem: BarcodeItem
                    ): BarcodePolygonsView.BarcodeTextViewStyle {
                        // Each colour falls back to its default on its own; the text format is
                        // always taken from the configuration.
                        val textColor = config.textColor?.let(Color::parseColor) ?: defaultStyle.textColor
                        val textContainerColor = config.textContainerColor?.let(Color::parseColor)
                            ?: defaultStyle.textContainerColor
                        return defaultStyle.copy(
                            textColor = textColor,
                            textContainerColor = textContainerColor,
                            textFormat = config.textFormat,
                        )
                    }
                },
            )
        }
    }

    /**
     * Keeps the RGB values and scales only the alpha, truncating toward zero; for example, alpha
     * 128 gives 25 (128 × 0.20 = 25.6).
     */
    private fun Int.makeTransparent(multiplier: Float = POLYGON_FILL_ALPHA) = Color.argb(
        (this.alpha * multiplier).toInt(),
        this.red,
        this.green,
        this.blue,
    )

    /**
     * frameLayout is null when no finder was configured, and then the listener removal does
     * nothing.
     */
    override fun detach() {
        frameLayout?.removeOnLayoutChangeListener(finderListener)
        detectorChannel.setMethodCallHandler(null)
    }

    /**
     * The finder placeholder, stored by registerFinderListener and read by the layout listener and
     * by detach.
     */
    private var frameLayout: FrameLayout? = null

    /**
     * Receives the placeholder's new bounds in pixels relative to its parent and forwards them;
     * the old bounds are ignored.
     */
    private val finderListener = View.OnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
        frameLayout?.also { notifyFlutterFinder(it, left, top, right, bottom) }
    }

    /**
     * Converts each edge from px to dp using the placeholder's context and sends all four in one
     * map keyed left, top, right and bottom.
     */
    private fun notifyFlutterFinder(frameLayout: FrameLayout, left: Int, top: Int, right: Int, bottom: Int) {
        val map = mapOf(
            "left" to convertPxToDp(frameLayout.context, left),
            "top" to convertPxToDp(frameLayout.context, top),
            "right" to convertPxToDp(frameLayout.context, right),
            "bottom" to convertPxToDp(frameLayout.context, bottom),
        )
        finderChannel.invokeMethod("finderSizeChanged", map)
    }

    /**
     * The field is stored before the listener is added, because both the listener and detach read
     * it.
     */
    private fun registerFinderListener(frameLayout: FrameLayout) {
        this.frameLayout = frameLayout
        frameLayout.addOnLayoutChangeListener(finderListener)
    }

    /**
     * When finder is present, the native finder is drawn transparent and an empty placeholder is
     * put inside it, whose bounds are reported to Dart; otherwise the finder is disabled.
     */
    private fun configureFinderView(creationParams: HashMap<String, Any>) {
        val context = scannerView.context
        val finderController = scannerView.finderViewController

        creationParams.checkParam<HashMap<String, Any>>("finder") {
            val config = it.toFinderConfig(gson)

            finderController.setStrokeColor(Color.TRANSPARENT)
            finderController.setOverlayColor(Color.TRANSPARENT)

            // A single configured ratio is passed as a one-element list.
            config.finderAspectRatio?.also { finderController.setRequiredAspectRatios(listOf(it)) }

            config.finderInsets?.also {
                // Insets arrive in dp and are converted to whole pixels per side; a missing side
                // stays null.
                val left = it.left?.let { n -> convertDpToPx(context, n.toFloat()).toInt() }
                val top = it.top?.let { n -> convertDpToPx(context, n.toFloat()).toInt() }
                val right = it.right?.let { n -> convertDpToPx(context, n.toFloat()).toInt() }
                val bottom = it.bottom?.let { n -> convertDpToPx(context, n.toFloat()).toInt() }
                finderController.setFinderInset(left, top, right, bottom)
            }

            val placeholder = FrameLayout(scannerView.context)
            // The listener is attached before the placeholder joins the finder, so its first
            // layout is already reported to Dart.
            registerFinderListener(placeholder)
            finderController.addFinderPlaceholder(placeholder)
            finderController.setFinderEnabled(true)
        } ?: run {
            finderController.setFinderEnabled(false)
        }
    }

    /**
     * runBlocking holds the calling thread until the Dart call and any frame save finish. Frame
     * processing is switched off before a result is sent and set back from shouldEnableDetection
     * afterwards, so a disable sent by Dart is kept.
     */
    private val handler = BarcodeDetectorFrameHandler.ResultHandler { result ->
        runBlocking<Unit> {
            when (result) {
                is ScanResult.SuccessResult -> {
                    if (!automaticSelectionEnabled) {
                        return@runBlocking
                    }
                    // A success with no barcode value clears the cache, so a later snapshot then
                    // carries only its image URI.
                    val barcode = result.value ?: run {
                        cachedBarcodeResult = null
                        return@runBlocking
                    }
                    try {
                        // Any exception while serializing, saving or calling Dart is printed, and
                        // that result is dropped.
                        val json = gson.toJsonTree(barcode).asJsonObject
                        when (barcodeImageGenerationType) {
                            BarcodeImageGenerationType.NONE -> {
                                withContext(returnContext) {
                                    scannerView.viewController.setFrameProcessingEnabled(false)
                                    callMethodSync<Any?>(detectorChannel, "onBarcodeDetected", json)
                                }
                                scannerView.viewController.setFrameProcessingEnabled(shouldEnableDetection)
                            }

                            BarcodeImageGenerationType.VIDEO_FRAME -> {
                                scannerView.viewController.setFrameProcessingEnabled(false)
                                withContext(Dispatchers.Default) {
                                    // savePreviewFrameAndReturn adds barcodeImageURI to this same
                                    // json object, so Dart receives the barcode and its image URI
                                    // in one call; with no preview frame the URI is simply absent.
                                    savePreviewFrameAndReturn(barcode, json)
                                }
                                withContext(returnContext) {
                                    callMethodSync<Any?>(detectorChannel, "onBarcodeDetected", json)
                                }
                                scannerView.viewController.setFrameProcessingEnabled(shouldEnableDetection)
                            }

                            BarcodeImageGenerationType.CAPTURED_IMAGE -> {
                                // During a save, the cache keeps the barcode for the picture being
                                // saved; otherwise it tracks the newest detection until a snap
                                // uses it.
                                if (!isSavingBarcodeSnapshot) {
                                    cachedBarcodeResult = barcode
                                }
                            }

                            else -> {}
                        }
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                }

                is ScanResult.FailureResult -> withContext(returnContext) {
                    // A failure result is reported as a license error that carries the license
                    // status JSON as a string.
                    detectorChannel.invokeMethod(
                        "onLicenseError",
                        getLicenseStatusJson(galleroSDK).toString(),
                    )
                }
            }
        }
        false
    }

    /**
     * Shows the busy indicator only when a preview frame exists. It then saves the frame, takes
     * the first URI the flow emits and writes it into json in place.
     */
    suspend fun savePreviewFrameAndReturn(result: BarcodeScanningResult, json: JsonObject) {
        val frame = result.previewFrame ?: return
        withContext(returnContext) {
            cameraChannel.invokeMethod("onShowHeavyProcessing", true)
        }
        val uri = saveBarcodePreviewFrameUseCase.savePreviewFrame(frame).first()
        json.addProperty("barcodeImageURI", uri)
        withContext(returnContext) {
            cameraChannel.invokeMethod("onShowHeavyProcessing", false)
        }
    }

    /**
     * If no barcode was cached, Dart receives an object holding only barcodeImageURI. Any failure
     * is logged and not rethrown, so the caller still restarts the preview; the busy indicator is
     * hidden and frame processing restored, as after a save.
     */
    suspend fun saveSnappedImageAndReturn(image: ByteArray, captureInfo: CaptureInfo) {
        try {
            val json = cachedBarcodeResult?.let {
                gson.toJsonTree(it).asJsonObject
            } ?: JsonObject()
            withContext(returnContext) {
                cameraChannel.invokeMethod("onShowHeavyProcessing", true)
            }
            // The picture is saved with the capture's orientation, and only the first URI the flow
            // emits is used.
            val uri = saveBarcodeTakenPictureUseCase.saveTakenPicture(
                image = image,
                imageOrientation = captureInfo.imageOrientation,
            ).first()
            json.addProperty("barcodeImageURI", uri)
            withContext(returnContext) {
                cameraChannel.invokeMethod("onShowHeavyProcessing", false)
            }
            withContext(returnContext) {
                // Dart gets the result only after the busy indicator is hidden, and frame
                // processing is restored once this synchronous call returns.
                callMethodSync<Any?>(detectorChannel, "onBarcodeDetected", json)
            }
            scannerView.viewController.setFrameProcessingEnabled(shouldEnableDetection)
        } catch (throwable: Throwable) {
            Log.e("GalleroCameraModule", "error while saving snapped image", throwable)
            withContext(returnContext) {
                cameraChannel.invokeMethod("onShowHeavyProcessing", false)
            }
            scannerView.viewController.setFrameProcessingEnabled(shouldEnableDetection)
        }
    }

    /**
     * Only fields that are non-null in the configuration are written; the rest keep the detector's
     * current settings. The MSI Plessey option holds one algorithm, which is converted and wrapped
     * in a single-element EnumSet.
     */
    private fun updateScannerConfiguration(
        detector: GalleroBarcodeDetector,
        config: BarcodeScannerConfiguration
    ) {
        detector.modifyConfig {
            config.acceptedDocumentFormats?.also { formats -> setAcceptedDocumentFormats(formats) }
            config.barcodeFormats?.also { formats -> setBarcodeFormats(formats) }
            config.engineMode?.also { mode -> setEngineMode(mode) }

            config.additionalParameters?.also { additionalParams ->
                modifyAdditionalConfig {
                    with(additionalParams) {
                        gs1HandlingMode?.also { handling -> setGs1HandlingMode(handling) }
                        maximumTextLength?.also { length -> setMaximumTextLength(length) }
                        stripCheckDigits?.also { strip -> setStripCheckDigits(strip) }
                        minimumTextLength?.also { length -> setMinimumTextLength(length) }
                        minimum1DBarcodesQuietZone?.also { quietZone -> setMinimum1DQuietZoneSize(quietZone) }
                        msiPlesseyChecksumAlgorithm?.also { algorithm ->
                            setMsiPlesseyChecksumAlgorithms(EnumSet.of(algorithm.toSdk()))
                        }
                    }
                }
            }
        }
    }

    override fun toggleContinuousFocus() {
        // Passes straight to the view controller; nothing here tracks the focus state.
        scannerView.viewController.continuousFocus()
    }

    override fun flashEnabled(enabled: Boolean) {
        scannerView.viewController.useFlash(enabled)
    }

    override fun isFlashAvailable(): Boolean {
        // Answers from the package manager's FEATURE_CAMERA_FLASH declaration and does not query
        // the open camera.
        return scannerView.context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }
}
