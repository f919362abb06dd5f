/*
 * Drives the Flutter camera bridge on an in-memory messenger. Channels named as Dart names them
 * record every call they receive, so the test can read what the native side sends. Without a
 * licence, the plugin's platform view stays empty and only reports onLicenseError. The barcode,
 * medical certificate and document detectors are each attached to a real scanner view. A result is
 * then handed by reflection, from a background thread, to the frame handler the detector attached,
 * and the test waits for the matching JSON call on the detector channel. The document case also
 * answers makeSnap and feeds pictures to the camera view's callbacks.
 */
package io.gallero.sdk.flutter.camera

import android.content.MutableContextWrapper
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import camera.ScanResult
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.barcode.BarcodeDetectorFrameHandler
import io.gallero.sdk.barcode.ui.BarcodeScannerView
import io.gallero.sdk.flutter.ByteArrayToBase64TypeAdapter
import io.gallero.sdk.flutter.GalleroSdkFlutterPlugin
import io.gallero.sdk.flutter.camera.detectorWrappers.BarcodeDetector
import io.gallero.sdk.flutter.camera.detectorWrappers.DocumentDetector
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler
import io.gallero.sdk.docdetection.ui.DocumentScannerView
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import camera.FrameHandler
import io.gallero.sdk.flutter.camera.detectorWrappers.MedicalCertificateDetector
import camera.RecognizerFrameHandler
import medicalcertificate.MedicalCertificateFrameHandler
import model.MedicalCertificateResult
import android.graphics.PointF
import io.gallero.sdk.flutter.utils.LifecycleOwnerWrapper
import io.gallero.sdk.ui.view.barcode.engineResultOfDrawnCode
import io.gallero.sdk.ui.view.barcode.idleUntil
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import camera.CaptureInfo
import camera.PictureCallback
import io.gallero.sdk.ui.camera.GalleroCameraXView
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class GalleroCameraPlatformViewTest {

    /**
     * setup() takes the activity through create, start and resume, so views built on it attach to
     * a live lifecycle.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    /**
     * One messenger serves both the native code and the recording handlers, so a call sent on a
     * channel name reaches the handler set up here for that name.
     */
    private val messenger = BinaryMessenger()

    /** What Dart gets on a channel: method and arguments. */
    private fun dartSide(channel: String) = mutableListOf<Pair<String, Any?>>().also { calls ->
        MethodChannel(messenger, channel).setMethodCallHandler { call, result ->
            calls.add(call.method to call.arguments)
            // Every call gets a null reply; the tests read only the recorded list, never the
            // reply.
            result.success(null)
        }
    }

    @Before
    fun startSdk() {
        // Each test starts from an initialised SDK; the licence test shows that this alone does
        // not make the licence valid.
        GalleroSDKInitializer().initialize(activity.application)
    }

    @Test
    fun withoutAValidLicenceTheViewStaysEmptyAndSendsOnLicenseError() {
        val binding = FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger)
        GalleroSdkFlutterPlugin().onAttachedToEngine(binding)
        // The channel name ends in 7, the view id passed to create below.
        val detectorCalls = dartSide("gallero_sdk_camera.detector_7")

        val view = binding.platformViewRegistry.getFactory(GalleroSdkFlutterPlugin.CAMERA_VIEW_TYPE)
            .create(MutableContextWrapper(activity), 7, hashMapOf("scannerConfiguration" to hashMapOf("detectorType" to "barcode")))

        // assertTrue fails if idleUntil never sees a call reach the Dart side.
        assertTrue(idleUntil { detectorCalls.isNotEmpty() })
        // With no valid licence, the container is left without any child views.
        assertEquals(0, (view.view as ViewGroup).childCount)
        val (method, arguments) = detectorCalls.single()
        assertEquals("onLicenseError", method)
        // The arguments arrive as a JSON string, so they are parsed before the licence status is
        // read.
        val status = JsonParser.parseString(arguments as String).asJsonObject
        assertEquals(false, status["isLicenseValid"].asBoolean)
    }

    @Test
    fun behindTheLicenceCheckTheBarcodeDetectorSendsADrawnQrCodeToDart() {
        val scannerView = BarcodeScannerView(activity)
        val detectorCalls = dartSide("detector")
        // The adapter is registered for ByteArray fields, which Gson would otherwise write as
        // arrays of numbers.
        val gson = GsonBuilder().registerTypeAdapter(ByteArray::class.java, ByteArrayToBase64TypeAdapter()).create()
        // The detector takes separate camera, detector and finder channels; only the detector
        // channel is recorded here.
        val detector = BarcodeDetector(
            LifecycleOwnerWrapper(activity, scannerView, activity), CoroutineScope(Dispatchers.Default + SupervisorJob()),
            MethodChannel(messenger, "camera"), MethodChannel(messenger, "detector"), MethodChannel(messenger, "finder"),
            GalleroSDK(activity), CustomViewDisplayOwner(), hashMapOf(), gson
        )
        // Attaching with QR_CODE alone matches the drawn code, and the payload must echo that
        // format.
        detector.attach(hashMapOf("barcodeFormats" to arrayListOf("QR_CODE")))

        // The frame handler that the detector joined hands on a result below its licence check, as on
        // the camera's frame thread.
        val frameHandler = scannerView.cameraView.getAttachedFrameHandler(BarcodeDetectorFrameHandler::class.java)!!
        // dispatchResult is private, so it is reached by reflection. getDeclaredMethod finds it
        // only because it is declared on BarcodeDetectorFrameHandler itself.
        val dispatch = BarcodeDetectorFrameHandler::class.java.getDeclaredMethod("dispatchResult", ScanResult::class.java)
            .apply { isAccessible = true }
        thread { dispatch.invoke(frameHandler, ScanResult.SuccessResult(engineResultOfDrawnCode("gallero-flutter"))) }

        assertTrue(idleUntil { detectorCalls.isNotEmpty() })
        val (method, arguments) = detectorCalls.single()
        assertEquals("onBarcodeDetected", method)
        // barcodeItems must hold exactly one item; single() throws otherwise.
        val item = (JsonParser.parseString(arguments as String) as JsonObject)["barcodeItems"].asJsonArray.single().asJsonObject
        assertEquals(listOf("gallero-flutter", "QR_CODE"), listOf(item["text"].asString, item["barcodeFormat"].asString))
    }

    @Test
    fun behindTheLicenceCheckTheMedicalCertificateDetectorSendsAFoundFormToDart() {
        // The wrapper layout is inflated without a parent and must have a FrameLayout root that
        // holds the cameraView used below.
        val container = android.view.LayoutInflater.from(activity).inflate(io.gallero.sdk.flutter.R.layout.gallero_wrapper, null)
            as android.widget.FrameLayout
        val detectorCalls = dartSide("detector")
        // The result below carries a Bitmap, and this Gson excludes fields through SkipBitmaps;
        // only success and polygon are read back.
        val gson = GsonBuilder().addSerializationExclusionStrategy(io.gallero.sdk.flutter.SkipBitmaps).create()
        val detector = MedicalCertificateDetector(
            container, CoroutineScope(Dispatchers.Default + SupervisorJob()), MethodChannel(messenger, "camera"),
            MethodChannel(messenger, "detector"), MethodChannel(messenger, "finder"), GalleroSDK(activity),
            CustomViewDisplayOwner(), hashMapOf(), gson
        )
        detector.attach(hashMapOf("captureHighResolutionImage" to false))

        val cameraView = container.findViewById<io.gallero.sdk.ui.camera.GalleroCameraXView>(io.gallero.sdk.flutter.R.id.cameraView)!!
        val frameHandler = cameraView.getAttachedFrameHandler(MedicalCertificateFrameHandler::class.java)!!
        // dispatch is declared on RecognizerFrameHandler, and getDeclaredMethod searches only the
        // class it is called on, so the lookup starts there. invoke still works on the
        // MedicalCertificateFrameHandler instance.
        val dispatch = RecognizerFrameHandler::class.java.getDeclaredMethod("dispatch", ScanResult::class.java)
            .apply { isAccessible = true }
        // Four corners with coordinates between 0.1 and 0.9, plus a 4 × 4 crop.
        val found = MedicalCertificateResult(success = true, polygon = listOf(PointF(0.1f, 0.1f), PointF(0.9f, 0.1f),
            PointF(0.9f, 0.9f), PointF(0.1f, 0.9f)), croppedImage = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888))
        thread { dispatch.invoke(frameHandler, ScanResult.SuccessResult(found)) }

        assertTrue(idleUntil { detectorCalls.isNotEmpty() })
        val (method, arguments) = detectorCalls.single()
        assertEquals("onMedicalCertificateDetected", method)
        val json = JsonParser.parseString(arguments as String).asJsonObject
        assertEquals(true, json["success"].asBoolean)
        // All four corners of the polygon must reach Dart.
        assertEquals(4, json["polygon"].asJsonArray.size())
    }

    @Test
    fun behindTheLicenceCheckTheDocumentDetectorSendsADrawnPagesContourAndItsSnappedPicture() {
        val scannerView = DocumentScannerView(activity)
        val cameraCalls = dartSide("camera")
        val detectorCalls = dartSide("detector")
        // Unlike the other two detectors, this one takes no finder channel.
        val detector = DocumentDetector(
            scannerView, CoroutineScope(Dispatchers.Default + SupervisorJob()), MethodChannel(messenger, "camera"),
            MethodChannel(messenger, "detector"), GalleroSDK(activity), CustomViewDisplayOwner(), hashMapOf(), GsonBuilder().create()
        )
        detector.attach(hashMapOf())

        // A white sheet on a dark desk, as an NV21 preview frame; detected below the licence check.
        val page = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
        Canvas(page).apply {
            drawColor(Color.rgb(40, 40, 40))
            drawRect(90f, 30f, 230f, 210f, Paint().apply { color = Color.WHITE })
        }
        val frameHandler = scannerView.cameraView.getAttachedFrameHandler(ContourDetectorFrameHandler::class.java)!!
        // detect returns the contour result directly on the test thread, so it exists before it is
        // delivered. The frame is converted to NV21 at the bitmap's own 320 × 240 size.
        val detected = frameHandler.detect(FrameHandler.PreviewFrame(CameraImageUtils.bitmapToNv21(page, 320, 240), 320, 240, 0, null, null, 0, 0))
        // deliver is private to ContourDetectorFrameHandler and is reached by reflection, like
        // dispatchResult above.
        val deliver = ContourDetectorFrameHandler::class.java.getDeclaredMethod("deliver", ScanResult::class.java)
            .apply { isAccessible = true }
        thread { deliver.invoke(frameHandler, ScanResult.SuccessResult(detected)) }
        assertTrue(idleUntil { detectorCalls.isNotEmpty() })
        val (method, arguments) = detectorCalls.single()
        assertEquals("onContourDetected", method)
        // The page contour must arrive as a four-point polygon.
        assertEquals(4, JsonParser.parseString(arguments as String).asJsonObject["polygon"].asJsonArray.size())

        // makeSnap answers; the camera's picture (the device's part) comes back to Dart as a stored page.
        var snapAnswer: Any? = null
        // Calls makeSnap on the detector channel and keeps the reply in snapAnswer.
        MethodChannel(messenger, "detector").invokeMethod("makeSnap", null, object : MethodChannel.Result {
            override fun success(result: Any?) { snapAnswer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = Unit
            override fun notImplemented() = Unit
        })
        assertEquals("success", snapAnswer)
        // The same page, compressed to JPEG at quality 90, is the picture handed to the callbacks
        // below.
        val jpeg = ByteArrayOutputStream().also { page.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // pictureCallbacks is a private field of GalleroCameraXView, read by reflection to reach
        // the callbacks the detector registered; the cast is unchecked.
        @Suppress("UNCHECKED_CAST")
        val pictureCallbacks = GalleroCameraXView::class.java.getDeclaredField("pictureCallbacks")
            .apply { isAccessible = true }.get(scannerView.cameraView) as Collection<PictureCallback>
        // A picture that can't be decoded hides the busy indicator again and sends no page.
        pictureCallbacks.forEach { it.onPictureTaken(ByteArray(16), CaptureInfo(0)) }
        // The undecodable picture must lead to two onShowHeavyProcessing calls, the last of them
        // with false.
        assertTrue(idleUntil { cameraCalls.count { it.first == "onShowHeavyProcessing" } == 2 })
        assertEquals("onShowHeavyProcessing" to false, cameraCalls.last())
        // The decodable JPEG then goes through the same callbacks.
        pictureCallbacks.forEach { it.onPictureTaken(jpeg, CaptureInfo(0)) }
        assertTrue(idleUntil { cameraCalls.any { it.first == "onPictureTaken" } })
        val pageJson = JsonParser.parseString(cameraCalls.first { it.first == "onPictureTaken" }.second as String).asJsonObject
        // The page's originalImageFileUri must be a URI of a file that now exists on disk.
        assertTrue(File(URI(pageJson["originalImageFileUri"].asString)).isFile)
    }
}
