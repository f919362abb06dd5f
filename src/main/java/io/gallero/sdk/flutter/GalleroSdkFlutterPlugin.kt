package io.gallero.sdk.flutter

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.flutter.camera.GalleroCameraViewFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The class that the Flutter engine loads: it answers the calls of the [CHANNEL] channel through its
 * subplugins, which it attaches to each activity with the activity's [GalleroSDK], and hands
 * activity results to a [CoroutineResultHandler]. Calls no subplugin takes get `notImplemented`.
 */
class GalleroSdkFlutterPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, ISdkSubpluginManager,
    CoroutineScope by MainScope() {

    override val subplugins = mutableSetOf<ISdkSubplugin>()

    private var channel: MethodChannel? = null

    /**
     * The channel on which the SDK asks Dart to format scanned barcodes (`getFormattedData`).
     */
    private var barcodeCallbackChannel: MethodChannel? = null

    private var activityBinding: ActivityPluginBinding? = null

    private var resultHandler: CoroutineResultHandler? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also { it.setMethodCallHandler(this) }
        // No handler is set on this channel; it only carries the SDK's calls to Dart.
        barcodeCallbackChannel = MethodChannel(binding.binaryMessenger, BARCODE_CALLBACK_CHANNEL)
        binding.platformViewRegistry.registerViewFactory(CAMERA_VIEW_TYPE, GalleroCameraViewFactory(binding.binaryMessenger))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        barcodeCallbackChannel = null
        // This cancels the MainScope, including calls still running from onMethodCall. The scope
        // cannot be used again afterwards.
        cancel()
    }

    /**
     * Attaching again replaces each subplugin, as [attachSubplugin] keeps one per class.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // A new handler is made for each activity and registered as its result listener, so
        // results of screens started from that activity reach it.
        val handler = CoroutineResultHandler()
        binding.addActivityResultListener(handler)
        activityBinding = binding
        resultHandler = handler
        // Each activity gets its own GalleroSDK, which is passed to every subplugin.
        val sdk = GalleroSDK(binding.activity)
        // The barcode channel is null when the plugin is not attached to an engine.
        attachSubplugin(GalleroSdkUiPlugin(binding.activity, barcodeCallbackChannel, handler, sdk))
        attachSubplugin(PageFileStoragePlugin(binding.activity, handler, sdk))
        attachSubplugin(PageProcessorPlugin(binding.activity, handler, sdk))
    }

    override fun onDetachedFromActivity() {
        // The listener is removed before the binding is dropped, because only the binding can
        // remove it.
        resultHandler?.let { activityBinding?.removeActivityResultListener(it) }
        activityBinding = null
        resultHandler = null
        clearPlugins()
    }

    /**
     * A configuration change is handled as a full detach: the subplugins are cleared and made
     * again on reattach.
     */
    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    /**
     * Each subplugin replies on the main thread itself.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        launch(Dispatchers.Main) {
            // callMethod returns false when no subplugin takes the call.
            if (!callMethod(call, result)) {
                result.notImplemented()
            }
        }
    }

    companion object {
        const val CHANNEL = "gallero_sdk"
        const val BARCODE_CALLBACK_CHANNEL = "gallero_sdk/barcode_formatting"

        /**
         * The view type id of the camera platform view.
         */
        const val CAMERA_VIEW_TYPE = "gallero_sdk_camera_view"
    }
}
