/*
 * Hosts a native camera scanner inside a Flutter platform view: it builds a FrameLayout root,
 * reads the scanner configuration from the creation params and attaches one detector wrapper
 * picked by type. Three method channels link it to Dart. The camera and detector channels are
 * keyed by view id, and the finder channel by layout orientation. Camera-channel calls are handled
 * here and forwarded to the current detector, while license errors go out on the detector channel.
 * Only one detector is live at a time, because every attach first removes the views and detaches
 * the previous one. Coroutines run on Default under a SupervisorJob that dispose cancels, and
 * replies are sent back on Main.
 */
package io.gallero.sdk.flutter.camera

import android.content.Context
import android.content.MutableContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import extensions.lifecycleOwner

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.ui.BarcodeScannerView
import io.gallero.sdk.docdetection.ui.DocumentScannerView
import io.gallero.sdk.flutter.ByteArrayToBase64TypeAdapter
import io.gallero.sdk.flutter.PageProcessorSizeAdapter
import io.gallero.sdk.flutter.PageSizeAdapter
import io.gallero.sdk.flutter.R
import io.gallero.sdk.flutter.checkParam
import io.gallero.sdk.flutter.getLicenseStatusJson
import io.gallero.sdk.flutter.camera.detectorWrappers.BarcodeDetector
import io.gallero.sdk.flutter.camera.detectorWrappers.DocumentDetector
import io.gallero.sdk.flutter.camera.detectorWrappers.IDetectorWrapper
import io.gallero.sdk.flutter.camera.detectorWrappers.MedicalCertificateDetector
import io.gallero.sdk.flutter.utils.LifecycleOwnerWrapper
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class GalleroCameraPlatformView(
    private val context: Context,
    private val messenger: BinaryMessenger,
    private val id: Int,
    private val creationParams: HashMap<String, Any>?
) : PlatformView,
    MethodChannel.MethodCallHandler,
    CoroutineScope {

    /**
     * Returned by getView and emptied before each attach, so it only ever holds the current
     * detector's view.
     */
    private var rootView: FrameLayout = FrameLayout(context)
    /**
     * Null before any attach, after a clear or after a failed license check; camera calls use safe
     * calls and do nothing then.
     */
    private var currentDetector: IDetectorWrapper? = null

    /**
     * One SDK instance per platform view, shared by the license check and the detector.
     */
    private val galleroSDK: GalleroSDK = GalleroSDK(context)

    /**
     * Shared with the detector; listening starts after each attach and stops on stopPreview,
     * dispose or the dispose call.
     */
    private val customViewDisplayOwner = CustomViewDisplayOwner()
    private var cameraChannel: MethodChannel
    private val detectorChannel: MethodChannel
    private val finderChannel: MethodChannel

    /**
     * Channel invocations are launched on this dispatcher because Flutter platform channel methods
     * must be called on the main thread.
     */
    private val returnContext = Dispatchers.Main

    /**
     * Handed to every detector; IDENTITY keeps Kotlin field names unchanged, custom adapters
     * handle byte arrays and the two size types, and fields matched by SkipBitmaps are left out.
     */
    val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
        .registerTypeAdapter(ByteArray::class.java, ByteArrayToBase64TypeAdapter())
        .registerTypeAdapter(Page.Size::class.java, PageSizeAdapter())
        .registerTypeAdapter(PageStorageProcessor.Configuration.Size::class.java, PageProcessorSizeAdapter())
        .addSerializationExclusionStrategy(io.gallero.sdk.flutter.SkipBitmaps)
        .create()

    /**
     * A SupervisorJob lets one failed child coroutine fail without cancelling the others launched
     * in this scope.
     */
    private var job: Job = SupervisorJob()

    init {
        cameraChannel = MethodChannel(messenger, "gallero_sdk_camera_$id")
        detectorChannel = MethodChannel(messenger, "gallero_sdk_camera.detector_$id")
        // Unlike the other two, this name comes from the layout_orientation param, so views with
        // the same orientation share it.
        finderChannel = MethodChannel(
            messenger,
            "gallero_sdk_camera.finder_${creationParams?.get("layout_orientation") ?: ""}"
        )

        // Must run after all three channels are assigned, because attachDetector passes them on.
        initCamera()
    }

    private fun attachDetector(params: HashMap<String, Any>) {
        // Clearing before the license check means a failed check still leaves no old detector
        // attached.
        clearPrevDetectorState()

        if (checkLicenseInvalid()) {
            return
        }
        // valueOf matches enum constant names exactly; a missing or unknown type throws
        // IllegalArgumentException.
        val detectorType =
            DetectorType.valueOf(params["detectorType"] as? String ?: "")

        val detector: IDetectorWrapper = when (detectorType) {
            DetectorType.barcode -> {
                val barcodeScannerView = BarcodeScannerView(context)

                // The barcode view needs the lifecycle owner behind the wrapped context
                val activity = (context as MutableContextWrapper).baseContext
                val rootViewWrapper =
                    LifecycleOwnerWrapper(context, barcodeScannerView, activity.lifecycleOwner!!)
                rootView.addView(
                    rootViewWrapper,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
                // The barcode and mc detectors receive the finder channel, while the document
                // detector does not.
                BarcodeDetector(
                    rootViewWrapper,
                    this,
                    cameraChannel,
                    detectorChannel,
                    finderChannel,
                    galleroSDK,
                    customViewDisplayOwner,
                    creationParams ?: HashMap()
                    , gson
                )
            }
            DetectorType.mrz -> {
                TODO("Mrz scanner is not implemented yet")
            }
            DetectorType.ehic -> {
                TODO("Health insurance scanner is not implemented yet")
            }
            DetectorType.payform -> {
                TODO("Payform scanner is not implemented yet")
            }
            DetectorType.document -> {
                val documentScannerView = DocumentScannerView(context)
                rootView.addView(documentScannerView)

                DocumentDetector(
                    documentScannerView,
                    this,
                    cameraChannel,
                    detectorChannel,
                    galleroSDK,
                    customViewDisplayOwner,
                    creationParams ?: HashMap()
                    , gson
                )
            }
            DetectorType.mc -> {
                // The parent is passed only for layout params; attachToRoot is false, so the view
                // is added on the next line.
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.gallero_wrapper, rootView, false)

                rootView.addView(view)
                MedicalCertificateDetector(
                    view as FrameLayout,
                    this,
                    cameraChannel,
                    detectorChannel,
                    finderChannel,
                    galleroSDK,
                    customViewDisplayOwner,
                    creationParams ?: HashMap(),
                    gson
                )
            }
        }
        // Stored before attach so that the next clearPrevDetectorState can detach it.
        currentDetector = detector
        detector.attach(params)
        customViewDisplayOwner.startListening()
    }

    /**
     * Returns true at once, while onLicenseError is only posted to Main and is sent after the
     * caller has already returned.
     */
    private fun checkLicenseInvalid(): Boolean {
        if (!galleroSDK.getLicenseStatus().isValid()) {
            launch(returnContext) {
                detectorChannel.invokeMethod(
                    "onLicenseError",
                    getLicenseStatusJson(galleroSDK).toString()
                )
            }
            return true
        }
        return false
    }

    /**
     * Views are removed before the detector is detached, and the field is nulled so later camera
     * calls become no-ops.
     */
    private fun clearPrevDetectorState() {
        rootView.removeAllViews()
        currentDetector?.detach()
        currentDetector = null
    }

    /**
     * Registers the handler first; a detector is attached only when the creation params contain a
     * scannerConfiguration map.
     */
    private fun initCamera() {
        cameraChannel.setMethodCallHandler(this)

        creationParams?.let {
            val params = it.checkParam<HashMap<String, Any>>("scannerConfiguration")
            params?.let { p ->
                attachDetector(p)
            }
        }
    }

    override fun getView(): View {
        return rootView
    }

    override fun onFlutterViewAttached(flutterView: View) {
        super.onFlutterViewAttached(flutterView)
    }

    override fun onFlutterViewDetached() {
        super.onFlutterViewDetached()
    }

    /**
     * Cancelling the job drops any onLicenseError launch that has not run yet.
     */
    override fun dispose() {
        clearPrevDetectorState()
        job.cancel()
        customViewDisplayOwner.stopListening()
    }


    /**
     * Every known method replies with the string success, even with no detector attached;
     * isFlashAvailable answers false in that case.
     */
    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "isFlashAvailable" -> {
                result.success(currentDetector?.isFlashAvailable() ?: false)
            }
            "stopPreview" -> {
                customViewDisplayOwner.stopListening()
                result.success("success")
            }
            "resumePreview" -> {
                customViewDisplayOwner.startListening()
                result.success("success")
            }
            "toggleContinuousFocus" -> {
                currentDetector?.toggleContinuousFocus()
                result.success("success")
            }
            "flashEnabled" -> {
                // A missing enabled argument is treated as false, which turns the flash off.
                val param = methodCall.argument<Boolean>("enabled") ?: false
                currentDetector?.flashEnabled(param)
                result.success("success")
            }
            "dispose" -> {
                customViewDisplayOwner.stopListening()
                dispose()
                result.success("success")
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Background work defaults to Dispatchers.Default, and the job ties every launch to this
     * view's dispose.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job
}
