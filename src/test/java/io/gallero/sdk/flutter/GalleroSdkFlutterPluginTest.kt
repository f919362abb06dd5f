package io.gallero.sdk.flutter

import android.app.Activity
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import io.gallero.sdk.GalleroSDKInitializer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleroSdkFlutterPluginTest {

    @Test
    fun aMethodThatNoSubpluginTakesGetsNotImplemented() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        GalleroSDKInitializer().initialize(activity.application)
        val messenger = BinaryMessenger()
        val plugin = GalleroSdkFlutterPlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger, PlatformViewRegistry()))
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
        val replies = mutableListOf<String>()

        MethodChannel(messenger, GalleroSdkFlutterPlugin.CHANNEL).invokeMethod("noSuchMethod", null, object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add("success") }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add("error") }
            override fun notImplemented() { replies.add("notImplemented") }
        })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("notImplemented"), replies)
    }
}
