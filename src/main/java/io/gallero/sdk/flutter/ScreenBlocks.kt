@file:Suppress("FunctionName")

package io.gallero.sdk.flutter

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.ui.view.barcode.batch.configuration.BatchBarcodeScannerConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfiguration
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration
import org.json.JSONObject

// The screens plugin's configuration readers and the replies of its screens (GalleroSdkUiPlugin):
// each reader takes the call's arguments (a map) as the JSON of the screen's configuration, whose
// missing keys keep the screen's defaults; each block answers the call through the piece that does it.

/** The call's arguments as JSON text. */
internal fun argumentsJson(call: MethodCall): String = JSONObject(call.arguments as Map<*, *>).toString()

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

internal suspend fun BatchBarcodeCancelBlock(result: MethodChannel.Result) = BarcodeNotImplemented(result)()

internal suspend fun MrzErrorBlock(result: MethodChannel.Result) = MrzConfigError(result)()

internal suspend fun MrzResultBlock(result: MethodChannel.Result, json: String) = ReturnMrzSuccess(result, json)()

internal suspend fun MrzCancelBlock(result: MethodChannel.Result) = MrzNotImplemented(result)()

/** The screen ended with another result code than RESULT_OK: `"CANCELED"`. */
internal fun DispatchCanceledBlock(result: MethodChannel.Result) = cancelResult(result)

internal fun GenericDocumentErrorBlock(result: MethodChannel.Result) = parseError(result)

internal fun BatchConfigErrorBlock(result: MethodChannel.Result) = parseError(result)

internal fun DefaultScannerErrorBlock(result: MethodChannel.Result) = parseError(result)

/** The screen ended with RESULT_OK but no result: an empty JSON object. */
internal fun ReturnEmptyResultBlock(result: MethodChannel.Result) = result.success(JSONObject().toString())
