/*
 * Routes Flutter method-channel calls that open the SDK's ready-made scanner screens, and reports
 * each screen's outcome on the call's MethodChannel.Result. onMethodCall picks a handler by method
 * name. Most handlers read a configuration from the call, launch the matching activity on the main
 * dispatcher, await its result through the delegated coroutine result handler, and reply with JSON
 * built by the shared Gson instance. The EHIC, cropping and license plate flows are handed whole
 * to block functions on the Default dispatcher. The batch barcode flow relies on a static channel
 * set in init, through which Flutter is asked to format barcodes while the scanner runs.
 */
package io.gallero.sdk.flutter

import android.app.Activity
import android.net.Uri
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.JsonObject
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.gallero.mrzscanner.model.MRZGenericDocument
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.entity.BarcodeFormattedData
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.view.barcode.BarcodeScannerActivity
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeScannerActivity
import io.gallero.sdk.ui.view.camera.DocumentScannerActivity
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentRecognizerActivity
import io.gallero.sdk.ui.view.mrz.MRZScannerActivity
import kotlinx.coroutines.Dispatchers.Default
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine

/**
 * launchIntent comes from the coroutineResultHandler delegate, so every flow that awaits an
 * activity result depends on that handler.
 */
class GalleroSdkUiPlugin(
        val activity: Activity,
        var barcodeCallbackChannel: MethodChannel?,
        coroutineResultHandler: CoroutineResultHandler,
        val galleroSDK: GalleroSDK
) : ISdkSubplugin, ICoroutineActivityResultHandler by coroutineResultHandler {

    init {
        // The instance channel is copied into the companion's static field. Each new plugin
        // overwrites it, null included, so getFormattedData always uses the channel of the most
        // recently created instance.
        batchBarcodeCallbackChannel = barcodeCallbackChannel
    }

    /**
     * Returns false for unknown method names so the caller can offer the call to other subplugins.
     * True means a handler here has taken over answering the result.
     */
    override suspend fun onMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        when (call.method) {
            "startEhicScanner" -> proceedEhicScreen(activity, call, result)
            "startDocumentScanner" -> proceedDefaultScanner(activity, call, result)
            "startMrzScanner" -> proceedMRZScanner(activity, call, result)
            "startGenericDocumentRecognizer" -> proceedGenericDocumentRecognizer(activity, call, result)
            "startCroppingScreen" -> proceedCroppingScreen(activity, call, result)
            "startLicensePlateScanner" -> proceedLicensePlateScreen(activity, call, result)
            "startBarcodeScanner" -> proceedWithBarcodeScanner(activity, call, result)
            "startBatchBarcodeScanner" -> proceedWithBatchBarcodeScanner(activity, call, result)
            else -> return false
        }
        return true
    }

    private suspend fun proceedEhicScreen(
            activity: Activity,
            call: MethodCall,
            methodResult: MethodChannel.Result
    ) {
        // The whole flow, reading the configuration and replying included, runs inside the block.
        // The block receives this plugin instance, which exposes the internal returnEmptyResult
        // and dispatchCanceled.
        withContext(Default) {
            EhicScreenBlock(call, activity, methodResult, this@GalleroSdkUiPlugin)
        }
    }

    private suspend fun proceedCroppingScreen(
            activity: Activity,
            call: MethodCall,
            methodResult: MethodChannel.Result
    ) {
        withContext(Default) {
            CroppingScreenBlock(call, activity, methodResult, this@GalleroSdkUiPlugin)
        }
    }

    private suspend fun proceedGenericDocumentRecognizer(
            activity: Activity,
            call: MethodCall,
            methodResult: MethodChannel.Result
    ) {
        // Any Throwable while reading the configuration is answered through
        // GenericDocumentErrorBlock on Main, and the method returns without starting the activity.
        val configuration = try {
            readGenericDocumentRecognizerConfiguration(call, activity)
        } catch (t: Throwable) {
            withContext(Main) {
                GenericDocumentErrorBlock(methodResult)
            }
            return
        }

        val intent = GenericDocumentRecognizerActivity.newIntent(activity, configuration)
        // await suspends this coroutine until the launched activity finishes. Turning that result
        // into a reply is left entirely to GenericDocumentResultBlock on Default.
        val activityResult = withContext(Main) {
            launchIntent(activity, intent).await()
        }

        withContext(Default) {
            GenericDocumentResultBlock(activityResult, this@GalleroSdkUiPlugin, methodResult)
        }
    }

    private suspend fun proceedLicensePlateScreen(
            activity: Activity,
            call: MethodCall,
            methodResult: MethodChannel.Result
    ) {
        withContext(Default) {
            LicensePlateScreenBlock(call, activity, methodResult, this@GalleroSdkUiPlugin)
        }
    }

    private suspend fun proceedWithBarcodeScanner(activity: Activity, call: MethodCall, methodResult: MethodChannel.Result) {
        val configuration = try {
            readBarcodeScannerConfiguration(call)
        } catch (t: Throwable) {
            withContext(Main) {
                BarcodeErrorBlock(methodResult, t)
            }
            return
        }

        val intent = BarcodeScannerActivity.newIntent(activity, configuration)
        val activityResult = withContext(Main) {
            launchIntent(activity, intent).await()
        }

        // There are four outcomes. RESULT_OK with an "rtuResult" extra is answered with the JSON.
        // RESULT_OK without that extra falls through to BarcodeCancelBlock. Any other result code
        // goes to dispatchCanceled. A null activityResult also reaches BarcodeCancelBlock.
        if (activityResult?.resultCode == Activity.RESULT_OK) {
            activityResult.data?.getParcelableExtra<BarcodeScanningResult?>("rtuResult")?.let {
                // toJsonTree is used instead of toJson so that the image URI can still be added as
                // a property before replying.
                val json: JsonObject = gson.toJsonTree(it).asJsonObject
                // The preview frame path is only used when no barcode image path was returned
                (activityResult.data?.getStringExtra("scannedBarcodeImagePath")
                        ?: activityResult.data?.getStringExtra("scannedBarcodePreviewFramePath"))
                        ?.let { path -> Uri.parse(path).toString() }
                        ?.let { uri -> json.addProperty("barcodeImageURI", uri) }
                withContext(Main) {
                    BarcodeResultBlock(methodResult, json)
                }
                return
            }
        } else if (activityResult != null) {
            dispatchCanceled(methodResult)
            return
        }
        withContext(Main) {
            BarcodeCancelBlock(methodResult)
        }
    }

    private suspend fun proceedWithBatchBarcodeScanner(activity: Activity, call: MethodCall, methodResult: MethodChannel.Result) {
        val batchConfiguration = try {
            readBatchBarcodeScannerConfiguration(call)
        } catch (t: Throwable) {
            withContext(Main) {
                BatchConfigErrorBlock(methodResult)
            }
            return
        }

        // A missing key or a non-Boolean value gives null, which the check below treats the same
        // as true.
        val shouldUseBarcodeFormatter = (call.arguments as HashMap<*, *>).get("shouldUseBarcodeFormatter") as? Boolean
        // Unless the flag is false, the Flutter-backed mapper is attached to the batch
        // configuration. Its formatting goes through the static channel captured in init.
        if (shouldUseBarcodeFormatter != false) {
            batchConfiguration.setFormattedBarcodeDataMapper(FlutterInnerBarcodeFormatter())
        }
        val intent = BatchBarcodeScannerActivity.newIntent(activity, batchConfiguration)
        val activityResult = withContext(Main) {
            launchIntent(activity, intent).await()
        }

        // The outcome cases match the single barcode scanner, but a successful result and the
        // fall-through are answered with the batch-specific blocks.
        if (activityResult?.resultCode == Activity.RESULT_OK) {
            activityResult.data?.getParcelableExtra<BarcodeScanningResult?>("rtuResult")?.let {
                val json: JsonObject = gson.toJsonTree(it).asJsonObject
                // The preview frame path is only used when no barcode image path was returned
                (activityResult.data?.getStringExtra("scannedBarcodeImagePath")
                        ?: activityResult.data?.getStringExtra("scannedBarcodePreviewFramePath"))
                        ?.let { path -> Uri.parse(path).toString() }
                        ?.let { uri -> json.addProperty("barcodeImageURI", uri) }
                withContext(Main) {
                    BatchBarcodeResultBlock(methodResult, json)
                }
                return
            }
        } else if (activityResult != null) {
            dispatchCanceled(methodResult)
            return
        }
        withContext(Main) {
            BatchBarcodeCancelBlock(methodResult)
        }
    }

    private suspend fun proceedMRZScanner(activity: Activity, call: MethodCall, methodResult: MethodChannel.Result) {
        val mrzConfiguration = try {
            readMRZScannerConfiguration(call)
        } catch (t: Throwable) {
            withContext(Main) {
                MrzErrorBlock(methodResult)
            }
            return
        }

        val intent = MRZScannerActivity.newIntent(activity, mrzConfiguration)
        val activityResult = withContext(Main) {
            launchIntent(activity, intent).await()
        }

        if (activityResult?.resultCode == Activity.RESULT_OK) {
            activityResult.data?.getParcelableExtra<MRZGenericDocument?>("rtuResult")?.let {
                // The MRZ document is serialized straight to a JSON string. Unlike the barcode
                // flows, no image URI is attached.
                val json = gson.toJson(it)
                withContext(Main) {
                    MrzResultBlock(methodResult, json)
                }
                return
            }
        } else if (activityResult != null) {
            dispatchCanceled(methodResult)
            return
        }
        withContext(Main) {
            MrzCancelBlock(methodResult)
        }
    }

    private suspend fun proceedDefaultScanner(activity: Activity, call: MethodCall, methodResult: MethodChannel.Result) {
        val configuration = try {
            readDocumentScannerConfiguration(call, activity)
        } catch (t: Throwable) {
            withContext(Main) {
                DefaultScannerErrorBlock(methodResult)
            }
            return
        }
        val intent = DocumentScannerActivity.newIntent(activity, configuration)
        val activityResult = withContext(Main) {
            launchIntent(activity, intent).await()
        }
        // The activity result may be null or carry any result code. Telling success from cancel is
        // left to DefaultScannerResultBlock.
        withContext(Default) {
            DefaultScannerResultBlock(activityResult, this@GalleroSdkUiPlugin, methodResult)
        }
    }

    /**
     * Switches to Main and returns whatever ReturnEmptyResultBlock returns.
     */
    internal suspend fun returnEmptyResult(methodResult: MethodChannel.Result) = withContext(Main) {
        ReturnEmptyResultBlock(methodResult)
    }

    /**
     * The barcode and MRZ flows call this for any non-OK result code. It answers on Main through
     * DispatchCanceledBlock.
     */
    internal suspend fun dispatchCanceled(methodResult: MethodChannel.Result) = withContext(Main) {
        DispatchCanceledBlock(methodResult)
    }

    /**
     * The batch scanner calls this mapper for each barcode. It turns the asynchronous Flutter
     * round trip into a synchronous return value.
     */
    class FlutterInnerBarcodeFormatter : FormattedBarcodeDataMapper {
        override fun decodeFormattedData(barcodeItem: BarcodeItem): BarcodeFormattedData {
            return try {
                // runBlocking holds the scanner's calling thread until DecodeFormattedDataBlock
                // finishes. If anything throws, the fallback pairs the format's enum name with the
                // raw text. For example, an item with format QR_CODE and text "abc" yields
                // BarcodeFormattedData("QR_CODE", "abc").
                runBlocking {
                    DecodeFormattedDataBlock(barcodeItem)
                }
            } catch (t: Throwable) {
                BarcodeFormattedData(barcodeItem.barcodeFormat.name, barcodeItem.text)
            }
        }
    }

    companion object {
        /**
         * This is shared by all instances and is read by getFormattedData from outside any
         * instance, hence its static placement.
         */
        @JvmStatic
        var batchBarcodeCallbackChannel: MethodChannel? = null

        /**
         * IDENTITY keeps the Kotlin field names unchanged in the JSON. Byte arrays go through
         * ByteArrayToBase64TypeAdapter, and Page instances are created as Page("") when Gson needs
         * to build one. Both size types use their custom adapters, and the SkipBitmaps strategy
         * applies only when serializing.
         */
        @JvmStatic
        internal val gson: Gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .registerTypeAdapter(ByteArray::class.java, ByteArrayToBase64TypeAdapter())
                .registerTypeAdapter(Page::class.java, InstanceCreator { Page("") })
                .registerTypeAdapter(Page.Size::class.java, PageSizeAdapter())
                .registerTypeAdapter(PageStorageProcessor.Configuration.Size::class.java, PageProcessorSizeAdapter())
                .addSerializationExclusionStrategy(SkipBitmaps)
                .create()

        // Asks the Flutter side to format the barcode and suspends until its callback answers
        @JvmStatic
        internal suspend fun getFormattedData(barcodeItem: BarcodeItem) = suspendCoroutine<BarcodeFormattedData> {
            // The item is sent to Flutter as a JSON string produced by the same Gson configuration
            // used for replies.
            val barcodeItemJson = gson.toJson(barcodeItem)
            // FormattedDataCallback holds both the item and the continuation. The suspended call
            // resumes only when that callback resumes the continuation.
            batchBarcodeCallbackChannel?.invokeMethod("getFormattedData", barcodeItemJson, FormattedDataCallback(barcodeItem, it))
        }
    }
}
