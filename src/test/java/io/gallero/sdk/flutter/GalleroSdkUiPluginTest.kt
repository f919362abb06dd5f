/*
 * Runs the plugin's screen-launching calls end to end under Robolectric. A call sent on the
 * channel makes the plugin start a screen for a result. The test then plays the screen's part, by
 * driving its view model, clicking its cancel button or building a result intent. It hands that
 * result back through the ActivityPluginBinding and checks the reply the caller receives. All the
 * helpers share replies; finish expects exactly one reply there, so a test that makes a second
 * call clears the list first.
 */
package io.gallero.sdk.flutter

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import camera.ScanResult
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.gallero.genericdocument.entity.Field
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui.view.barcode.BarcodeCameraViewModel
import io.gallero.sdk.ui.view.barcode.BarcodeScannerActivity
import io.gallero.sdk.ui.view.barcode.engineResultOfDrawnCode
import io.gallero.sdk.ui.view.barcode.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import io.gallero.sdk.ui.coroutines.DispatchersProvider
import io.gallero.sdk.ui.view.edit.EditPolygonViewModel
import io.gallero.sdk.ui.view.edit.configuration.json.CroppingNativeConfiguration
import io.gallero.sdk.ui.view.interactor.CropAndRotateUseCase
import io.gallero.sdk.ui.view.interactor.DetectPolygonOnPageUseCase
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleroSdkUiPluginTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val messenger = BinaryMessenger()
    private val binding = ActivityPluginBinding(activity)
    private val replies = mutableListOf<Any?>()

    /**
     * Runs after the fields above, in declaration order, so the messenger and binding handed to
     * the plugin already exist.
     */
    init {
        GalleroSDKInitializer().initialize(activity.application)
        val plugin = GalleroSdkFlutterPlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger))
        plugin.onAttachedToActivity(binding)
    }

    /** Sends the call as Dart does; its reply lands in [replies]. */
    private fun send(method: String, arguments: Any?) =
        MethodChannel(messenger, GalleroSdkFlutterPlugin.CHANNEL).invokeMethod(method, arguments, object : MethodChannel.Result {
            // Keeps the raw result, often a JSON string, so tests can parse it.
            override fun success(result: Any?) { replies.add(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add("error $errorCode") }
            override fun notImplemented() { replies.add("notImplemented") }
        })

    /** Sends the call as Dart does and returns the screen that the plugin started. */
    private fun start(method: String, arguments: Any?): ShadowActivity.IntentForResult {
        send(method, arguments)
        var started: ShadowActivity.IntentForResult? = null
        // The started screen appears only after the plugin has handled the call, so this polls
        // until it does. The also call captures the screen because the lambda has to return a
        // Boolean.
        assertTrue(idleUntil { shadowOf(activity).nextStartedActivityForResult?.also { started = it } != null })
        return started!!
    }

    /** Hands the screen's result to the activity-result listeners, as the host does, and waits for the reply. */
    private fun finish(started: ShadowActivity.IntentForResult, resultCode: Int, data: Intent?): Any? {
        // Reuses the request code of the started screen so that the result answers that call.
        binding.dispatchActivityResult(started.requestCode, resultCode, data)
        assertTrue(idleUntil { replies.isNotEmpty() })
        return replies.single()
    }

    /**
     * Builds the real BarcodeScannerActivity from the plugin's intent, so the screen reads the
     * configuration the plugin put into it.
     */
    private fun openBarcodeScreen(started: ShadowActivity.IntentForResult) =
        Robolectric.buildActivity(BarcodeScannerActivity::class.java, started.intent).setup().get()

    @Test
    fun startBarcodeScannerAnswersTheScreensBarcodesOrCanceled() {
        val started = start("startBarcodeScanner", hashMapOf("cancelButtonTitle" to "Stop"))
        val screen = openBarcodeScreen(started)
        // Behind the licence check: the screen's view model handles the engine's result of a drawn code.
        ViewModelProvider(screen, screen.factory)[BarcodeCameraViewModel::class.java]
            .barcodeScanned(ScanResult.SuccessResult(engineResultOfDrawnCode("gallero-flutter")))
        // Handling a scan finishes the screen. Its result code and intent, read from the shadow,
        // are what finish then dispatches.
        assertTrue(idleUntil { screen.isFinishing })

        // A successful scan answers a JSON string whose barcodeItems array holds one item with the
        // decoded text and the format's name.
        val json = JsonParser.parseString(finish(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent) as String) as JsonObject
        val item = json.getAsJsonArray("barcodeItems").single().asJsonObject
        assertEquals("gallero-flutter", item["text"].asString)
        assertEquals("QR_CODE", item["barcodeFormat"].asString)

        // Cleared because finish reads the single reply, and the first round's reply is still in
        // the list.
        replies.clear()
        val again = start("startBarcodeScanner", hashMapOf("cancelButtonTitle" to "Stop"))
        val cancelled = openBarcodeScreen(again)
        cancelled.findViewById<View>(io.gallero.sdk.ui.base.R.id.cancel_btn)!!.performClick()
        assertTrue(idleUntil { cancelled.isFinishing })
        // Cancelling answers the bare string CANCELED rather than JSON.
        assertEquals("CANCELED", finish(again, shadowOf(cancelled).resultCode, shadowOf(cancelled).resultIntent))
    }

    @Test
    fun startGenericDocumentRecognizerAnswersTheDocumentsThatTheRepositoryHoldsForTheReturnedIds() {
        val started = start("startGenericDocumentRecognizer", hashMapOf<String, Any>())
        val repository = GalleroSDK(activity).resultRepositoryForClass(GenericDocument::class.java)
        // Two documents, each with one Surname field. addResult returns wrappers that carry the
        // stored documents' ids.
        val wrappers = listOf("MUSTERMANN", "ERIKA").map { surname ->
            repository.addResult(GenericDocument(GenericDocument.Type("DeIdCardFront", "DeIdCardFront"),
                listOf(Field(Field.Type("Surname", "DeIdCardFront.Surname"), Field.OcrResult(surname, 0.9f)))))
        }

        // The result intent carries only the wrappers, under rtuResult. The documents in the
        // reply, in the same order, come from looking those ids up in the repository.
        val reply = finish(started, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("rtuResult", ArrayList(wrappers)))

        val documents = (JsonParser.parseString(reply as String) as JsonObject).getAsJsonArray("documents")
        assertEquals(listOf("MUSTERMANN", "ERIKA"), documents.map {
            it.asJsonObject.getAsJsonArray("fields").single().asJsonObject["value"].asJsonObject["text"].asString
        })
        // After the plugin has answered, the repository no longer holds the first document.
        assertNull(repository.getResultAndErase(wrappers.first().resultId))
    }

    @Test
    fun startCroppingScreenOpensAPageFromCreatePageGivenByItsIdWithItsImageAndDetectedPolygon() {
        // A 400 by 500 dark image with a white sheet from (100, 125) to (300, 375). The sheet sits
        // a quarter of the size in from each edge, so its detected left edge lies near x 0.25.
        val image = File(activity.cacheDir, "sheet.png")
        image.outputStream().use { out ->
            Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888).apply {
                Canvas(this).apply {
                    drawColor(Color.rgb(40, 40, 40))
                    drawRect(100f, 125f, 300f, 375f, Paint().apply { color = Color.WHITE })
                }
            }.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        send("createPage", hashMapOf("originalImageFileUri" to Uri.fromFile(image).toString()))
        assertTrue(idleUntil { replies.isNotEmpty() })
        // createPage answers a JSON string; only its pageId is needed here.
        val pageId = (JsonParser.parseString(replies.single() as String) as JsonObject)["pageId"].asString
        replies.clear()

        val started = start("startCroppingScreen", hashMapOf("page" to hashMapOf("pageId" to pageId)))
        // The plugin hands the page to the cropping screen inside a nested configuration bundle.
        val page = started.intent.getBundleExtra("CUSTOM_CONFIGURATION")!!
            .getParcelable<CroppingNativeConfiguration>("NATIVE_CUSTOM_CONFIGURATION")!!.page!!
        // Behind the screen's licence check: its view model over the page that the plugin handed it.
        val sdk = GalleroSDK(activity).getComponent()!!
        val model = EditPolygonViewModel(page,
            CropAndRotateUseCase(sdk.pageProcessor()),
            DetectPolygonOnPageUseCase(sdk.contourDetector(), sdk.pageFileStorage()),
            DispatchersProvider())
        // The test waits until isProcessing turns false; after that both the image and the polygon
        // are set. The first corner's x should then be 100 / 400 = 0.25, within 0.03.
        assertTrue(idleUntil { !model.isProcessing.value })
        assertTrue(model.image.value != null)
        assertEquals(0.25f, model.polygon.value!![0].x, 0.03f)
    }
}
