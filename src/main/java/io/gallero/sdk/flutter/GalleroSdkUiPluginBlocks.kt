@file:Suppress("FunctionName")

package io.gallero.sdk.flutter

import android.app.Activity
import android.graphics.Bitmap
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.result.ResultWrapper
import io.gallero.sdk.ui.view.barcode.batch.configuration.BatchBarcodeScannerConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfiguration
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration
import io.gallero.sdk.ui.view.edit.CroppingActivity
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfiguration
import io.gallero.sdk.ui.view.genericdocument.configuration.GenericDocumentRecognizerConfiguration
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardScannerActivity
import io.gallero.sdk.ui.view.hic.configuration.HealthInsuranceCardScannerConfiguration
import io.gallero.sdk.ui.view.licenseplate.configuration.LicensePlateScannerConfiguration
import io.gallero.sdk.ui.view.mrz.configuration.MRZScannerConfiguration
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject

// The screens plugin's configuration readers and the replies of its screens (GalleroSdkUiPlugin):
// each reader takes the call's arguments (a map) as the JSON of the screen's configuration, whose
// missing keys keep the screen's defaults; each block answers the call through the piece that does it.
// A screen's result is answered as its siblings do: no activity result -> notImplemented, another
// result code than RESULT_OK -> "CANCELED", RESULT_OK without a result -> an empty JSON object.

/** The call's arguments as JSON text. */
internal fun argumentsJson(call: MethodCall): String = JSONObject(call.arguments as Map<*, *>).toString()

/**
 * Like every reader here, this throws when the call has no arguments or they are not a map,
 * because argumentsJson casts them.
 */
internal fun readBarcodeScannerConfiguration(call: MethodCall) = BarcodeScannerConfiguration.fromJson(argumentsJson(call))

internal fun readBatchBarcodeScannerConfiguration(call: MethodCall) =
    BatchBarcodeScannerConfiguration.fromJson(argumentsJson(call))

/** The document scanner's configuration; [activity] is not needed to read it. */
@Suppress("UNUSED_PARAMETER")
internal fun readDocumentScannerConfiguration(call: MethodCall, activity: Activity) =
    DocumentScannerConfiguration.fromJson(argumentsJson(call))

internal suspend fun BarcodeErrorBlock(result: MethodChannel.Result, error: Throwable) = BarcodeErrorReport(result, error)()

/** No barcode came back: the call is answered `notImplemented`. */
internal suspend fun BarcodeCancelBlock(result: MethodChannel.Result) = BarcodeNotImplemented(result)()

/**
 * A cancelled batch scan is answered the same way as a single scan.
 */
internal suspend fun BatchBarcodeCancelBlock(result: MethodChannel.Result) = BarcodeNotImplemented(result)()

internal suspend fun MrzErrorBlock(result: MethodChannel.Result) = MrzConfigError(result)()

internal suspend fun MrzResultBlock(result: MethodChannel.Result, json: String) = ReturnMrzSuccess(result, json)()

internal suspend fun MrzCancelBlock(result: MethodChannel.Result) = MrzNotImplemented(result)()

/** The screen ended with another result code than RESULT_OK: `"CANCELED"`. */
internal fun DispatchCanceledBlock(result: MethodChannel.Result) = cancelResult(result)

/**
 * Configuration errors of the generic document, batch and default scanners all get the same
 * parseError answer.
 */
internal fun GenericDocumentErrorBlock(result: MethodChannel.Result) = parseError(result)

internal fun BatchConfigErrorBlock(result: MethodChannel.Result) = parseError(result)

internal fun DefaultScannerErrorBlock(result: MethodChannel.Result) = parseError(result)

/** The screen ended with RESULT_OK but no result: an empty JSON object. */
internal fun ReturnEmptyResultBlock(result: MethodChannel.Result) = result.success(JSONObject().toString())

/**
 * Keeps pictures (a document field's photo or signature, a debug image) out of the screens' JSON
 * answers: the plugin's gson has no form for a Bitmap.
 */
internal object SkipBitmaps : ExclusionStrategy {
    // No field is skipped by name; only the type check below leaves fields out.
    override fun shouldSkipField(f: FieldAttributes) = false

    // A Bitmap field is left out, so the rest of the result still serialises.
    override fun shouldSkipClass(clazz: Class<*>) = Bitmap::class.java.isAssignableFrom(clazz)
}

internal fun readMRZScannerConfiguration(call: MethodCall) = MRZScannerConfiguration.fromJson(argumentsJson(call))

@Suppress("UNUSED_PARAMETER")
internal fun readGenericDocumentRecognizerConfiguration(call: MethodCall, activity: Activity) =
    GenericDocumentRecognizerConfiguration.fromJson(argumentsJson(call))

internal fun readLicensePlateScannerConfiguration(call: MethodCall) =
    LicensePlateScannerConfiguration.fromJson(argumentsJson(call))

internal fun readHealthInsuranceCardScannerConfiguration(call: MethodCall) =
    HealthInsuranceCardScannerConfiguration.fromJson(argumentsJson(call))

internal suspend fun BarcodeResultBlock(result: MethodChannel.Result, json: JsonObject) = ReturnBarcodeJson(result, json)()

internal suspend fun BatchBarcodeResultBlock(result: MethodChannel.Result, json: JsonObject) = ReturnBarcodeJson(result, json)()

internal suspend fun DecodeFormattedDataBlock(barcodeItem: BarcodeItem) = decodeFormattedData(barcodeItem)

internal suspend fun LicensePlateScreenBlock(call: MethodCall, activity: Activity, result: MethodChannel.Result, plugin: GalleroSdkUiPlugin) =
    ProceedLicensePlateCoroutine(call, activity, result, plugin)()

/**
 * Starts the cropping screen on the call's `page` (the page JSON), with the call's other arguments as
 * its configuration, and answers the cropped page JSON with its image file URIs.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun CroppingScreenBlock(call: MethodCall, activity: Activity, result: MethodChannel.Result, plugin: GalleroSdkUiPlugin) {
    // Any failure while reading the page or the configuration is answered with
    // croppingConfigError, and no screen is started.
    val configuration = try {
        val arguments = call.arguments as Map<String, Any?>
        // The page must arrive as a HashMap; any other type fails the cast and lands in the catch.
        val page = (arguments["page"] as HashMap<String, Any>).toPage(GalleroSdkUiPlugin.gson)
        // The page is taken out so the configuration JSON holds only the screen's settings:
        // {"page": {...}, "x": 1} gives {"x": 1}.
        CroppingConfiguration.fromJson(page, JSONObject(arguments - "page").toString())
    } catch (t: Throwable) {
        withContext(Main) { croppingConfigError(result) }
        return
    }
    // The screen is started on the main thread; this suspends until it returns a result.
    val activityResult = withContext(Main) {
        plugin.launchCroppingScreen(activity, CroppingActivity.newIntent(activity, configuration))
    }
    when {
        activityResult == null -> withContext(Main) { croppingNotImplemented(result) }
        activityResult.resultCode != Activity.RESULT_OK -> plugin.dispatchCanceled(result)
        else -> {
            // RESULT_OK without a page is answered with an empty JSON object.
            val page = activityResult.data?.getParcelableExtra<Page>("rtuResult")
                ?: return plugin.returnEmptyResult(result)
            val json = page.toJson(GalleroSdkUiPlugin.gson)
            // coroutineScope returns only when every coroutine started in it has finished, so the
            // answered JSON already holds the URIs.
            coroutineScope { plugin.galleroSDK.insertPageUris(this, page.pageId, json) }
            withContext(Main) { croppingResult(result, json) }
        }
    }
}

/**
 * Answers the snapped pages as `{"pages": [...]}`, each page JSON with its image file URIs.
 */
internal suspend fun DefaultScannerResultBlock(activityResult: ActivityResult?, plugin: GalleroSdkUiPlugin, result: MethodChannel.Result) {
    when {
        activityResult == null -> withContext(Main) { result.notImplemented() }
        activityResult.resultCode != Activity.RESULT_OK -> plugin.dispatchCanceled(result)
        else -> {
            // This is a Parcelable array; each item is cast to Page below, and an item of another
            // type throws.
            val pages = activityResult.data?.getParcelableArrayExtra("rtuResult")
                ?: return plugin.returnEmptyResult(result)
            val json = JsonArray()
            // All pages' URI insertions run in one scope, and the answer waits for every one of
            // them.
            coroutineScope {
                pages.map { it as Page }.forEach { page ->
                    json.add(page.toJson(GalleroSdkUiPlugin.gson).also { plugin.galleroSDK.insertPageUris(this, page.pageId, it) })
                }
            }
            // Two pages give {"pages": [{...}, {...}]}.
            withContext(Main) { result.success(JsonObject().apply { add("pages", json) }.toString()) }
        }
    }
}

/**
 * Starts the health insurance card scanner and answers its recognition result as JSON.
 */
internal suspend fun EhicScreenBlock(call: MethodCall, activity: Activity, result: MethodChannel.Result, plugin: GalleroSdkUiPlugin) {
    val configuration = try {
        // Configuration errors are answered with parseError, and no screen is started.
        readHealthInsuranceCardScannerConfiguration(call)
    } catch (t: Throwable) {
        withContext(Main) { parseError(result) }
        return
    }
    val activityResult = withContext(Main) {
        // launchIntent's result is awaited, so this suspends until the screen returns.
        plugin.launchIntent(activity, HealthInsuranceCardScannerActivity.newIntent(activity, configuration)).await()
    }
    when {
        activityResult == null -> withContext(Main) { result.notImplemented() }
        activityResult.resultCode != Activity.RESULT_OK -> plugin.dispatchCanceled(result)
        else -> {
            val card = activityResult.data?.getParcelableExtra<HealthInsuranceCardRecognitionResult>("rtuResult")
                ?: return plugin.returnEmptyResult(result)
            withContext(Main) { result.success(GalleroSdkUiPlugin.gson.toJson(card)) }
        }
    }
}

/**
 * Answers the recognized documents, which the screen returns by id, from the SDK's result repository
 * (each taken out of it), as [GenericDocumentResult] JSON.
 */
internal suspend fun GenericDocumentResultBlock(activityResult: ActivityResult?, plugin: GalleroSdkUiPlugin, result: MethodChannel.Result) {
    when {
        activityResult == null -> withContext(Main) { result.notImplemented() }
        activityResult.resultCode != Activity.RESULT_OK -> plugin.dispatchCanceled(result)
        else -> {
            // The screen returns only wrappers holding result ids; the documents themselves are in
            // the repository.
            val ids = activityResult.data?.getParcelableArrayListExtra<ResultWrapper<GenericDocument>>("rtuResult")
                ?: return plugin.returnEmptyResult(result)
            val repository = plugin.galleroSDK.resultRepositoryForClass(GenericDocument::class.java)
            // Each result is erased as it is read, so it can be answered only once. Ids with no
            // stored result are dropped, so the list can be shorter than the ids.
            val documents = GenericDocumentResult(ids.mapNotNull { repository.getResultAndErase(it.resultId) })
            withContext(Main) { result.success(GalleroSdkUiPlugin.gson.toJson(documents)) }
        }
    }
}
