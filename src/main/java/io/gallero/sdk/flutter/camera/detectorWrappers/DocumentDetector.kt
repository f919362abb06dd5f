/*
 * Connects a document scanner camera view to Flutter through two method channels: the detector
 * channel turns detection and auto-snapping on or off and requests snaps, and the camera channel
 * reports camera and capture events. attach applies the creation-time polygon styling and the
 * scanner configuration, then starts scanning with a frame result handler and a camera listener.
 * Each frame result is sent as JSON to Dart, with frame processing paused until that call returns.
 * Each captured picture is decoded, stored as a page and returned as JSON. While it is saved,
 * detection is paused and afterwards restored from the shared flags the channel handler updates.
 */
package io.gallero.sdk.flutter.camera.detectorWrappers

import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RectF
import android.util.Log
import androidx.camera.view.PreviewView
import com.google.gson.Gson
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler
import io.gallero.sdk.docdetection.ui.DocumentScannerView
import io.gallero.sdk.flutter.R
import io.gallero.sdk.flutter.camera.CustomViewDisplayOwner
import io.gallero.sdk.flutter.camera.config.ContourConfiguration
import io.gallero.sdk.flutter.camera.config.DocumentScannerConfiguration
import io.gallero.sdk.flutter.checkParam
import io.gallero.sdk.flutter.getLicenseStatusJson
import io.gallero.sdk.flutter.insertPageUris
import io.gallero.sdk.flutter.toContourConfig
import io.gallero.sdk.flutter.toDocumentScannerConfig
import io.gallero.sdk.flutter.toJson
import io.gallero.sdk.flutter.utils.convertDpToPx
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageImageSource
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.camera.GalleroCameraXView
import camera.CaptureInfo
import camera.ScanResult
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import scanner.ContourDetectorListener

/**
 * Launches its coroutines in the caller's scope through the CoroutineScope implementation, so
 * cancelling that scope also cancels the work started from the camera listener.
 */
internal class DocumentDetector(
    private val scannerView: DocumentScannerView,
    private val coroutineScope: CoroutineScope,
    private val cameraChannel: MethodChannel,
    private val detectorChannel: MethodChannel,
    override val galleroSDK: GalleroSDK,
    private val customViewDisplayOwner: CustomViewDisplayOwner,
    private val creationParams: HashMap<String, Any>,
    override val gson: Gson
) : IDetectorWrapper, CoroutineScope {
    /**
     * Flutter method channels must be called on the platform main thread, so every channel call
     * goes through this dispatcher.
     */
    private val returnContext = Dispatchers.Main
    private val pageProcessor = galleroSDK.getPageProcessor()
    private val pageFileStorage = galleroSDK.getPageFileStorage()
    private val contourDetector = galleroSDK.getContourDetector()
    /**
     * Holds the requested detection state, so frame processing can be turned back on correctly
     * after it is paused for a save or a contour callback.
     */
    private var shouldEnableDetection = true
    /**
     * Holds the requested auto-snap state, which is restored after a capture has been saved.
     */
    private var autoSnappingEnabled = true
    /**
     * Decides whether the polygon stays visible while auto-snapping is off.
     */
    private var showPolygonInManualMode = false
    /**
     * Replaced in attach; the default only covers calls made before attach runs.
     */
    private var documentScannerConfig = DocumentScannerConfiguration()

    /**
     * Delegates to the injected scope, so the launch calls in attach run there.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    private fun addDetectorMethodHandler() {
        // Only these four methods receive a reply; any other method name gets no result.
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
                "makeSnap" -> {
                    scannerView.viewController.takePicture(true)
                    result.success("success")
                }
                "setAutoSnappingEnabled" -> {
                    // A missing argument counts as false, which turns auto-snapping off.
                    val enabled = call.argument<Boolean>("enabled") ?: false
                    autoSnappingEnabled = enabled
                    // Also written into the stored config, so later reads of autoSnapEnabled match
                    // the new setting.
                    documentScannerConfig.autoSnapEnabled = enabled
                    scannerView.viewController.setAutoSnappingEnabled(autoSnappingEnabled)
                    // The polygon is shown if either flag is set. For example, auto-snap off with
                    // showPolygonInManualMode true still shows it.
                    scannerView.polygonConfiguration.setPolygonEnabled(
                        autoSnappingEnabled || showPolygonInManualMode
                    )
                    result.success("success")
                }
            }
        }
    }

    private fun checkContourConfig(data: HashMap<String, Any>) {
        // Does nothing unless creationParams has a contourConfiguration map. Each style field is
        // applied only when it is non-null.
        data.checkParam("contourConfiguration") { contourMap: HashMap<String, Any> ->
            contourMap.toContourConfig(gson).let { config: ContourConfiguration ->
                showPolygonInManualMode =
                    config.showPolygonInManualMode ?: showPolygonInManualMode
                config.autoSnapProgressEnabled?.let {
                    scannerView.polygonConfiguration.setAutoSnapProgressEnabled(it)
                }
                config.fillColor?.let {
                    // Color.parseColor throws IllegalArgumentException on an unrecognised string,
                    // and that exception leaves attach.
                    scannerView.polygonConfiguration.setBackgroundColor(Color.parseColor(it))
                    // fillColor also sets the progress color, but autoSnapProgressStrokeColor
                    // below runs later and overrides it when both are given.
                    scannerView.polygonConfiguration.setAutoSnapProgressColor(Color.parseColor(it))
                }
                config.fillOkColor?.let {
                    scannerView.polygonConfiguration.setBackgroundColorOK(Color.parseColor(it))
                }
                config.strokeColor?.let {
                    scannerView.polygonConfiguration.setColor(Color.parseColor(it))
                }
                config.strokeOkColor?.let {
                    scannerView.polygonConfiguration.setColorOK(Color.parseColor(it))
                }
                config.autoSnapProgressStrokeColor?.let {
                    scannerView.polygonConfiguration.setAutoSnapProgressColor(Color.parseColor(it))
                }
                config.cornerRadius?.let {
                    // Sizes arrive in dp and are converted to whole pixels for the current screen
                    // density.
                    scannerView.polygonConfiguration.setCornerRadius(
                        convertDpToPx(scannerView.context, it.toFloat()).toInt()
                    )
                }
                config.autoSnapProgressStrokeWidth?.let {
                    scannerView.polygonConfiguration.setAutoSnapProgressLineWidth(
                        convertDpToPx(scannerView.context, it.toFloat()).toInt()
                    )
                }
                config.strokeWidth?.let {
                    scannerView.polygonConfiguration.setLineWidth(
                        convertDpToPx(scannerView.context, it.toFloat()).toInt()
                    )
                }
            }
        }
    }

    private fun checkScannerConfig(config: DocumentScannerConfiguration) {
        config.acceptedAngleScore?.toFloat()?.toDouble()?.let {
            // Only scores in the range (0, 100] are applied. For example, 0 or 150 is ignored,
            // while 80 is passed on.
            if (it > 0 && it <= 100) {
                scannerView.viewController.setAcceptedAngleScore(it)
            }
        }
        config.acceptedSizeScore?.toFloat()?.toDouble()?.let {
            if (it > 0 && it <= 100) {
                scannerView.viewController.setAcceptedSizeScore(it)
            }
        }
        config.autoSnapSensitivity?.let {
            scannerView.viewController.setAutoSnappingSensitivity(it.toFloat())
        }
        config.requiredAspectRatios?.let {
            scannerView.viewController.setRequiredAspectRatios(it)
        }
        config.ignoreBadAspectRatio?.let {
            scannerView.viewController.setIgnoreBadAspectRatio(it)
        }
        // Uses showPolygonInManualMode as already set by checkContourConfig, which attach runs
        // first.
        config.autoSnapEnabled?.let {
            autoSnappingEnabled = it
            scannerView.viewController.setAutoSnappingEnabled(autoSnappingEnabled)
            scannerView.polygonConfiguration.setPolygonEnabled(
                autoSnappingEnabled || showPolygonInManualMode
            )
        }
    }

    private suspend fun saveSnappedImageAndReturn(image: ByteArray, captureInfo: CaptureInfo) {
        try {
            // Snapping and frame processing are paused so that no new capture or contour result
            // arrives while this page is being saved.
            scannerView.viewController.setAutoSnappingEnabled(false)
            scannerView.viewController.setFrameProcessingEnabled(false)
            withContext(returnContext) { cameraChannel.invokeMethod("onShowHeavyProcessing", true) }

            // Records whether the page came from an automatic or a manual capture.
            val imageSource = if (captureInfo.isAutoSnapping) {
                PageImageSource.AUTOSNAPPING
            } else {
                PageImageSource.MANUAL_SNAP
            }
            val originalImageSizeLimit = documentScannerConfig.originalImageSizeLimit
                ?: PageStorageProcessor.Configuration.Size()
            val documentImageSizeLimit = documentScannerConfig.documentImageSizeLimit
                ?: PageStorageProcessor.Configuration.Size()

            val bitmapOptions: BitmapFactory.Options = BitmapFactory.Options().apply {
            }
            var bitmap = BitmapFactory.decodeByteArray(image, 0, image.size, bitmapOptions)

            // Scales the longer side of the bitmap down to the larger limit and never scales up.
            // For example, a 2000x1500 limit on a 4000x3000 image gives min(1, 2000/4000) = 0.5,
            // and a 1000x750 image gives 1.
            val originalImageResizeFactor = min(1f, max(
                originalImageSizeLimit.width,
                originalImageSizeLimit.height
            ).toFloat() / max(bitmap.width, bitmap.height))

            // A null detectDocumentAfterSnap is treated as false.
            val config = PageStorageProcessor.Configuration(
                false,
                documentScannerConfig.detectDocumentAfterSnap ?: false,
                documentImageSizeLimit,
                originalImageResizeFactor,
                captureInfo.imageOrientation,
                emptyList(),
                RectF(0f, 0f, 1f, 1f),
                imageSource
            )
            val page = try {
                pageFileStorage.add(bitmap, config)
            } catch (e: OutOfMemoryError) {
                pageFileStorage.add(bitmap, config)
            }

            // The check also covers null. Without detection after the snap, the original image is
            // copied into both document slots, so the page still has document images.
            if (documentScannerConfig.detectDocumentAfterSnap != true) {
                val originalBitmap = pageFileStorage.getImage(
                    page.pageId,
                    PageFileStorage.PageFileType.ORIGINAL
                )
                if (originalBitmap != null) {
                    pageFileStorage.setImageForId(
                        originalBitmap,
                        page.pageId,
                        PageFileStorage.PageFileType.UNFILTERED_DOCUMENT
                    )
                    pageFileStorage.setImageForId(
                        originalBitmap,
                        page.pageId,
                        PageFileStorage.PageFileType.DOCUMENT
                    )
                }
            }

            val docJson = page.toJson(gson)
            // The JSON object built here is the same one passed to onPictureTaken below.
            galleroSDK.insertPageUris(coroutineScope, page.pageId, docJson)

            // Reads the flags again at this point, so enable or disable calls made during the save
            // take effect instead of the values from before the capture.
            withContext(returnContext) {
                cameraChannel.invokeMethod("onShowHeavyProcessing", false)
                callMethodSync<Any?>(cameraChannel, "onPictureTaken", docJson)
                scannerView.viewController.setAutoSnappingEnabled(autoSnappingEnabled)
                scannerView.viewController.setFrameProcessingEnabled(shouldEnableDetection)
            }
        } catch (e: Throwable) {
            // Failures are logged, the busy indicator is hidden and the stored flags are restored.
            // The onPictureTaken call is skipped.
            Log.e("GalleroCameraModule", "error while saving snapped image", e)
            withContext(returnContext) {
                cameraChannel.invokeMethod("onShowHeavyProcessing", false)
                scannerView.viewController.setAutoSnappingEnabled(autoSnappingEnabled)
                scannerView.viewController.setFrameProcessingEnabled(shouldEnableDetection)
            }
        }
    }

    /**
     * Runs on the frame handler's thread. runBlocking holds that thread until the main-thread work
     * below has finished, so frames are not handled concurrently.
     */
    private val handler = ContourDetectorFrameHandler.ResultHandler { result ->
        Log.d("CAMERA", "FRAME RESULT RETURNED")
        runBlocking {
            when (result) {
                is ScanResult.SuccessResult -> try {
                    val value = result.value
                    // Pauses frames while Dart handles the contour, then resumes them only if
                    // detection is still requested.
                    scannerView.viewController.setFrameProcessingEnabled(false)
                    val frameJson = gson.toJsonTree(value).asJsonObject
                    withContext(returnContext) {
                        callMethodSync<Any?>(detectorChannel, "onContourDetected", frameJson)
                        scannerView.viewController.setFrameProcessingEnabled(
                            shouldEnableDetection
                        )
                    }
                } catch (e: Throwable) {
                    // A failure here leaves frame processing disabled until enable is called or a
                    // capture finishes.
                    e.printStackTrace()
                }
                is ScanResult.FailureResult -> withContext(returnContext) {
                    detectorChannel.invokeMethod(
                        "onLicenseError", getLicenseStatusJson(
                            galleroSDK
                        ).toString()
                    )
                }
            }
        }
        return@ResultHandler false
    }

    override fun attach(arguments: HashMap<String, Any>) {
        // The camera controller and the CameraX view both get the custom lifecycle owner, so the
        // camera follows the lifetime of the embedding view.
        scannerView.viewController.setLifecycleOwner(customViewDisplayOwner)
        scannerView.initCamera(CameraUiSettings(true))
        val galleroCameraView =
            scannerView.findViewById<GalleroCameraContainerView>(R.id.gallero_camera_view)!!
        val previewView = galleroCameraView.findViewById<PreviewView>(res.R.id.camera_preview_view)!!
        // Switches the preview to its compatibility rendering mode.
        previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        val cameraXView = galleroCameraView.getChildAt(0) as GalleroCameraXView
        cameraXView.lifecycleOwner = customViewDisplayOwner
        // Must run before checkScannerConfig, because the polygon visibility set there depends on
        // showPolygonInManualMode.
        checkContourConfig(creationParams)
        // Must be assigned before the listeners below can fire, because saveSnappedImageAndReturn
        // reads this config.
        documentScannerConfig = arguments.toDocumentScannerConfig(gson);
        addDetectorMethodHandler()
        scannerView.initScanning(
            contourDetector,
            handler,
            object : ContourDetectorListener {
                override fun onCameraOpen() {
                    // Flash and zoom are applied only once the camera is open, and only if the
                    // creation parameters provide them.
                    launch {
                        withContext(returnContext) {
                            creationParams.checkParam<Boolean>("flashEnabled")?.let {
                                scannerView.viewController.useFlash(it)
                            }
                            // maps the 0..1 zoom factor onto the 1x..12x zoom range
                            creationParams.checkParam<Double>("cameraZoomFactor")?.let {
                                galleroCameraView.setPhysicalZoom(it.toFloat() * 11 + 1)
                            }
                            cameraChannel.invokeMethod("onCameraOpen", "")
                        }
                    }
                }

                override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                    // Decoding and storage run on the Default dispatcher. The save function
                    // catches its own errors, so the preview restarts even when saving fails.
                    launch(Dispatchers.Default) {
                        saveSnappedImageAndReturn(image, captureInfo)
                        withContext(Dispatchers.Main) { scannerView.viewController.startPreview() }
                    }
                }
            }
        )
        // Runs after initScanning, so the scanner settings apply to the controller that scanning
        // has just set up.
        checkScannerConfig(documentScannerConfig)
        scannerView.viewController.setFrameProcessingEnabled(shouldEnableDetection)
    }

    override fun detach() {
        // Only the detector channel handler is cleared; camera and scanning state are left as they
        // are.
        detectorChannel.setMethodCallHandler(null)
    }

    override fun flashEnabled(enabled: Boolean) {
        scannerView.viewController.useFlash(enabled)
    }

    override fun toggleContinuousFocus() {
        scannerView.viewController.continuousFocus()
    }

    /**
     * Reports whether the device has a flash at all, not whether the active camera has one.
     */
    override fun isFlashAvailable(): Boolean {
        return scannerView.context.packageManager.hasSystemFeature(
            PackageManager.FEATURE_CAMERA_FLASH
        )
    }
}
