/*
 * Forwards links found in Android intents to Flutter over an event channel. Attaching to the
 * engine registers this plugin as the channel's stream handler. Flutter's listen and cancel then
 * set and clear the sink. Attaching to an activity handles its launch intent and subscribes to
 * later intents, and every intent goes through handleIntent. A link that arrives while no listener
 * is set is dropped, so the launch link reaches Flutter only if onListen ran first.
 */
package app.links

import android.content.ContentValues.TAG
import android.content.Intent
import android.util.Log

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class AppLinksPlugin: FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler, ActivityAware,
    PluginRegistry.NewIntentListener {

    /// Name of the Flutter event channel for events.
    private val channelName: String = "example_app_links/events"

    /**
     * Flutter event channel for app links events.
     */
    private var eventChannel : EventChannel? = null

    /**
     * Flutter event sink for app links events.
     */
    private var eventSink: EventChannel.EventSink? = null

    /**
     * Kept so that detaching removes the new-intent listener from the same binding it was added
     * to.
     */
    private var activityBinding: ActivityPluginBinding? = null

    /**
     * Called from [onNewIntent] and [onAttachedToActivity].
     */
    private fun handleIntent(intent: Intent?): Boolean {
        // Returns false for a null intent, for one relaunched from recents, or for one with no
        // readable link. It returns true whenever a link was read, even if no sink received it.
        if (intent == null) return false
        Log.d(TAG, intent.toString())

        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY 0x00100000
        if ((intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
            == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) return false

        val link = IntentLinkReader.read(intent) ?: return false
        // With no active listener, the safe call drops the link without queueing it.
        eventSink?.success(link)
        return true
    }
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.activityBinding = binding
        binding.addOnNewIntentListener(this)

        // The result is ignored. Only a link in the launch intent matters here.
        handleIntent(binding.activity.intent)
    }
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {

        eventChannel = EventChannel(binding.binaryMessenger, channelName)
        eventChannel?.setStreamHandler(this)
    }
    override fun onCancel(arguments: Any?) {
        eventSink = null
    }
    override fun onDetachedFromActivity() {
        activityBinding?.removeOnNewIntentListener(this)
        activityBinding = null
    }
    override fun onDetachedFromActivityForConfigChanges() {
        // This is treated as a full detach. The reattach callback re-adds the listener but does
        // not re-handle the activity's current intent.
        onDetachedFromActivity()
    }
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        eventChannel?.setStreamHandler(null)
    }
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // No method-channel calls are supported.
        result.notImplemented()
    }
    override fun onNewIntent(intent: Intent): Boolean = handleIntent(intent)
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        binding.addOnNewIntentListener(this)
        activityBinding = binding
    }

}
