/*
 * Connects a native camera view for medical certificate scanning to Flutter through three method
 * channels: one for camera events, one for detector results and commands, and one for finder
 * geometry. attach sets everything up: the live frame handler's callback, the CameraX preview
 * mode, the finder overlay and its placeholder, the scanner configuration, the detector command
 * handler, settings applied when the camera opens, and a picture callback. Results come either
 * from live frames through handler or from a captured picture through medicalCertificateSnapped.
 * Both paths pause detection, serialize the result with Gson, send it on the main dispatcher and
 * then restore detection from shouldEnableDetection. detach removes the finder layout listener and
 * the detector command handler.
 */
package io.gallero.sdk.flutter.camera.detectorWrappers

import android.content.pm.PackageManager
import android.view.View
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import camera.CaptureInfo
import camera.PictureCallback
import camera.ScanResult
import cameraview.CameraViewIds
import com.google.gson.Gson
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.flutter.R
import io.gallero.sdk.flutter.camera.CustomViewDisplayOwner
import io.gallero.sdk.flutter.camera.config.MedicalCertificateScannerConfiguration
import io.gallero.sdk.flutter.camera.usecase.MedicalCertificateImageStorage
import io.gallero.sdk.flutter.camera.usecase.SaveCroppedMCUseCase
import io.gallero.sdk.flutter.checkParam
import io.gallero.sdk.flutter.getLicenseStatusJson
import io.gallero.sdk.flutter.toFinderConfig
import io.gallero.sdk.flutter.toMedicalCertificateConfig
import io.gallero.sdk.flutter.utils.convertDpToPx
import io.gallero.sdk.flutter.utils.convertPxToDp
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.camera.GalleroCameraXView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import medicalcertificate.DefaultAutoSnappingController
import medicalcertificate.MedicalCertificateFrameHandler
import model.MedicalCertificateResult

internal class MedicalCertificateDetector constructor(
    private val containerView: FrameLayout,
    private val coroutineScope: CoroutineScope,
    private val cameraChannel: MethodChannel,
    private val detectorChannel: MethodChannel,
    private val finderChannel: MethodChannel,
    override val galleroSDK: GalleroSDK,
    private val customViewDisplayOwner: CustomViewDisplayOwner,
    private val creationParams: HashMap<String, Any>,
    override val gson: Gson,
) : IDetectorWrapper, CoroutineScope {

    /**
     * Delegates to the injected scope, so every launch in this class, including savingJob, runs in
     * that scope's context and is cancelled with it.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * Flutter method channels must be invoked on the platform main thread, so every channel call
     * below is wrapped in withContext(returnContext).
     */
    private val returnContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * The !! makes construction throw if the container layout lacks these view ids.
     */
    private val scannerView = containerView.findViewById<GalleroCameraXView>(R.id.cameraView)!!
    private val finderView = containerView.findViewById<FinderOverlayView>(R.id.finder_overlay)!!

    private var medicalCertificateScannerConfiguration: MedicalCertificateScannerConfiguration? = null
    private val medicalCertificateFrameHandler =
        MedicalCertificateFrameHandler.create(scannerView, this.galleroSDK.getDocumentStore())
    private val medicalCertificateRecognizer = this.galleroSDK.getDocumentStore()
    /**
     * The state that detection returns to after each pause for result delivery; only the "enable"
     * and "disable" channel commands change it.
     */
    private var shouldEnableDetection = true
    private val imageFileIOProcessor: FileIOProcessor = galleroSDK.getFileIOProcessor()
    val saveImageUseCase =
        SaveCroppedMCUseCase(MedicalCertificateImageStorage(containerView.context.applicationContext), imageFileIOProcessor)

    /**
     * Holds the latest capture-processing coroutine, so that a new picture cancels the previous
     * one.
     */
    private var savingJob: Job? = null

    /**
     * runBlocking keeps the frame handler's calling thread waiting until the result has been
     * delivered to Flutter on the main dispatcher; the callback then returns false.
     */
    private val handler: MedicalCertificateFrameHandler.ResultHandler =
        MedicalCertificateFrameHandler.ResultHandler { result ->
            runBlocking {
                when (result) {
                    is ScanResult.SuccessResult -> {
                        // Pauses live detection while this result is serialized and delivered, so
                        // no further frame results arrive in the meantime.
                        medicalCertificateFrameHandler.setEnabled(false)

                        // A success without a value leaves the block here, before the re-enable
                        // step below, so detection stays off.
                        val certificateResult = result.value ?: return@runBlocking

                        try {
                            // Only an explicit true selects the copy built with false; a null
                            // configuration or flag serializes the result as it is.
                            val scanResult = if (medicalCertificateScannerConfiguration?.captureHighResolutionImage == true) {
                                gson.toJsonTree(certificateResult.copy(false)).asJsonObject
                            } else {
                                gson.toJsonTree(certificateResult).asJsonObject
                            }

                            withContext(returnContext) {
                                callMethodSync<Any>(detectorChannel, "onMedicalCertificateDetected", scanResult)
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            // When serialization or delivery throws, the trace is printed and
                            // detection is not restored.
                            return@runBlocking
                        }

                        try {
                            // Restores the flag's value rather than true, so a "disable" command
                            // received meanwhile stays in effect.
                            medicalCertificateFrameHandler.setEnabled(shouldEnableDetection)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    is ScanResult.FailureResult -> {
                        // A failure does not touch the enabled state; it only sends the license
                        // status JSON, as a string, to onLicenseError.
                        withContext(returnContext) {
                            detectorChannel.invokeMethod("onLicenseError", getLicenseStatusJson(galleroSDK).toString())
                        }
                    }
                }
            }
            false
        }

    /**
     * Sets both the handler state and shouldEnableDetection, because other paths restore detection
     * from that flag. Other method names get notImplemented.
     */
    private fun addDetectorMethodHandler() {
        detectorChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "enable" -> {
                    medicalCertificateFrameHandler.setEnabled(true)
                    shouldEnableDetection = true
                    result.success("success")
                }
                "disable" -> {
                    medicalCertificateFrameHandler.setEnabled(false)
                    shouldEnableDetection = false
                    result.success("success")
                }
                else -> result.notImplemented()
            }
        }
    }

    /**
     * Reads the "finder" map from creationParams; when checkParam yields null for it, the overlay
     * is hidden instead.
     */
    private fun configureFinderView(params: HashMap<String, Any>) {
        val context = scannerView.context
        params.checkParam<HashMap<String, Any>>("finder") {
            val finderConfig = it.toFinderConfig(gson)

            // Zero is a fully transparent ARGB color, so the native overlay draws no visible
            // stroke or dimming.
            finderView.strokeColor = 0
            finderView.overlayColor = 0

            finderConfig.finderAspectRatio?.let { ar ->
                finderView.setRequiredAspectRatios(listOf(ar))
            }

            // Insets arrive in dp and are converted to pixels; a missing side becomes 0.
            finderConfig.finderInsets?.let { insets ->
                finderView.setFinderInset(
                    insets.left?.let { convertDpToPx(context, it.toFloat()).toInt() } ?: 0,
                    insets.top?.let { convertDpToPx(context, it.toFloat()).toInt() } ?: 0,
                    insets.right?.let { convertDpToPx(context, it.toFloat()).toInt() } ?: 0,
                    insets.bottom?.let { convertDpToPx(context, it.toFloat()).toInt() } ?: 0
                )
            }

            // The placeholder tracks the finder's area; its layout changes reach Flutter through
            // finderListener.
            finderView.setFinderPlaceholder(FrameLayout(scannerView.context).also {
                registerFinderListener(it)
            })
            finderView.visibility = View.VISIBLE
        } ?: run {
            finderView.visibility = View.GONE
        }
    }

    /**
     * Reads the frameLayout field rather than the view argument, so nothing is sent before a
     * placeholder has been registered.
     */
    private val finderListener =
        View.OnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            frameLayout?.apply {
                notifyFlutterFinder(this, left, top, right, bottom)
            }
        }

    /**
     * Converts pixel bounds to dp so that Flutter receives logical units, for example 300 px at
     * density 3 is sent as 100.
     */
    private fun notifyFlutterFinder(finderContainer: FrameLayout, left: Int, top: Int, right: Int, bottom: Int) {
        finderChannel.invokeMethod(
            "finderSizeChanged",
            mapOf(
                "left" to convertPxToDp(finderContainer.context, left),
                "top" to convertPxToDp(finderContainer.context, top),
                "right" to convertPxToDp(finderContainer.context, right),
                "bottom" to convertPxToDp(finderContainer.context, bottom)
            )
        )
    }

    /**
     * The last registered placeholder; detach uses it to remove finderListener.
     */
    private var frameLayout: FrameLayout? = null

    private fun registerFinderListener(frameLayout: FrameLayout) {
        this.frameLayout = frameLayout
        frameLayout.addOnLayoutChangeListener(finderListener)
    }

    override fun toggleContinuousFocus() {
        scannerView.continuousFocus()
    }

    /**
     * Runs only when captureHighResolutionImage is set. A DefaultAutoSnappingController is created
     * and enabled with that value, and capture in the frame handler is turned off. Barcode and
     * patient-info settings are applied only inside this branch.
     */
    private fun updateScannerConfiguration(frameHandler: MedicalCertificateFrameHandler, config: MedicalCertificateScannerConfiguration?) {
        // A null configuration changes nothing. A non-null flag, even false, creates the
        // controller and turns off capture in the frame handler.
        config?.run {
            val snap = captureHighResolutionImage

            snap?.let {
                DefaultAutoSnappingController.create(scannerView, frameHandler).apply {
                    setForceAutofocusBeforeSnap(false)
                    setShakeDetectionEnabled(true)
                    setEnabled(snap)
                }
                frameHandler.setCaptureEnabled(false)

                // Each option is applied only when it is non-null; otherwise the frame handler
                // keeps its own setting.
                recognizeBarcode?.let { frameHandler.setRecognizeBarcode(it) }
                recognizePatientInfo?.let { frameHandler.setRecognizePatientInfo(it) }
            }
        }
    }

    override fun attach(arguments: HashMap<String, Any>) {
        // The result callback is registered before any other setup, so frames processed once the
        // camera runs are delivered to handler.
        medicalCertificateFrameHandler.run {
            setResultCallback(handler)
        }

        scannerView.lifecycleOwner = customViewDisplayOwner
        val cameraXPreview = scannerView.findViewById<PreviewView>(CameraViewIds.previewView)!!
        // COMPATIBLE makes CameraX's PreviewView render through a TextureView.
        cameraXPreview.implementationMode = PreviewView.ImplementationMode.COMPATIBLE

        // Finder settings come from creationParams, while the scanner configuration comes from the
        // arguments map passed to attach.
        configureFinderView(creationParams)

        medicalCertificateScannerConfiguration = (arguments as HashMap<String?, Any?>).toMedicalCertificateConfig(gson)
        medicalCertificateScannerConfiguration?.let {
            updateScannerConfiguration(medicalCertificateFrameHandler, it)
        }

        addDetectorMethodHandler()

        // Runs on every camera open, so the flash and zoom settings from creationParams are
        // applied again each time before Flutter gets onCameraOpen.
        scannerView.setCameraOpenCallback {
            launch {
                withContext(returnContext) {
                    val useFlash = creationParams.checkParam<Boolean>("flashEnabled")
                    if (useFlash != null) {
                        scannerView.useFlash(useFlash)
                    }

                    val zoomFactor = creationParams.checkParam<Double>("cameraZoomFactor")
                    if (zoomFactor != null) {
                        // Maps a factor from 0 to 1 onto 1 to 12, for example 0.5 gives 0.5 × 11 +
                        // 1 = 6.5.
                        scannerView.setPhysicalZoom(zoomFactor.toFloat() * 11 + 1)
                    }


                    cameraChannel.invokeMethod("onCameraOpen", "")
                }
            }
        }

        scannerView.addPictureCallback(object : PictureCallback() {
            override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                // Cancelling is cooperative, so an earlier job stops only at its next suspension
                // point.
                savingJob?.cancel()
                savingJob = this@MedicalCertificateDetector.launch(Dispatchers.IO) {
                    medicalCertificateSnapped(image, captureInfo)
                    // The preview is restarted only after processing and delivery have finished.
                    scannerView.startPreview()
                }
            }
        })
    }

    override fun detach() {
        frameLayout?.removeOnLayoutChangeListener(finderListener)
        // Clearing the handler makes further "enable" and "disable" calls go unanswered on the
        // native side.
        detectorChannel.setMethodCallHandler(null)
    }

    override fun flashEnabled(isFlashEnabled: Boolean) {
        scannerView.useFlash(isFlashEnabled)
    }

    override fun isFlashAvailable(): Boolean {
        // Reports only whether the device has a flash feature, not whether the active camera
        // supports it.
        return scannerView.context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    /**
     * Called from the picture callback on the IO dispatcher. It pauses detection, shows the
     * processing indicator, scans the picture, saves any cropped image and then delivers the
     * result and restores detection on the main dispatcher.
     */
    suspend fun medicalCertificateSnapped(image: ByteArray, captureInfo: CaptureInfo) {
        medicalCertificateFrameHandler.setEnabled(false)
        withContext(returnContext) {
            cameraChannel.invokeMethod("onShowHeavyProcessing", true)
        }

        // Patient info and barcode recognition default to true when no configuration or no value
        // is set.
        val mc = medicalCertificateRecognizer.scan(image, captureInfo.imageOrientation, true,
            medicalCertificateScannerConfiguration?.recognizePatientInfo ?: true,
            medicalCertificateScannerConfiguration?.recognizeBarcode ?: true
        )?.takeIf { it.success } ?: MedicalCertificateResult(false)

        val resultJson = gson.toJsonTree(mc).asJsonObject

        mc.croppedImage?.let {
            // first() suspends until the save flow emits its first value; only a non-empty URI is
            // added to the JSON.
            val imageUrl = saveImageUseCase.saveCroppedImage(it).first()
            if (imageUrl.isNotEmpty()) {
                resultJson.addProperty("croppedDocumentURI", imageUrl)
            }
        }

        withContext(returnContext) {
            // The indicator is hidden before the result is sent, and detection is restored only
            // after the synchronous delivery.
            cameraChannel.invokeMethod("onShowHeavyProcessing", false)
            callMethodSync<Any>(detectorChannel, "onMedicalCertificateDetected", resultJson)
            medicalCertificateFrameHandler.setEnabled(shouldEnableDetection)
        }
    }
}

/**
 * Lays [placeholder] over the finder's area (below the overlay, in its parent FrameLayout), so that its
 * layout bounds follow the finder.
 */
private fun FinderOverlayView.setFinderPlaceholder(placeholder: FrameLayout) {
    (parent as FrameLayout).addView(placeholder, 0, FrameLayout.LayoutParams(0, 0))
    // post defers the resize until after the overlay's layout pass, because changing layout params
    // during layout would not take effect until the next pass.
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        post {
            // For example, a 1080 px wide overlay with 40 px left and right overlay padding gives
            // a 1000 px wide placeholder with a 40 px left margin.
            placeholder.layoutParams = FrameLayout.LayoutParams(width - getOverlayLeftPadding() - getOverlayRightPadding(),
                height - getOverlayTopPadding() - getOverlayBottomPadding()).apply {
                leftMargin = getOverlayLeftPadding()
                topMargin = getOverlayTopPadding()
            }
        }
    }
}
