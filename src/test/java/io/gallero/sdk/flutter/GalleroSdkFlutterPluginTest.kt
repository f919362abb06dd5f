/*
 * Checks the round trip of a call on the plugin's method channel. The test sends through a
 * BinaryMessenger, the plugin passes the call on to its subplugins, and the reply lands in
 * replies. A page deletion answers success and removes the page from storage; a method that no
 * subplugin takes answers notImplemented.
 */
package io.gallero.sdk.flutter

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleroSdkFlutterPluginTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val messenger = BinaryMessenger()
    private val replies = mutableListOf<String>()

    /**
     * Initialises the SDK, then attaches a fresh plugin to the engine and then to the activity.
     * Each test calls this before it sends anything.
     */
    private fun attachPlugin() {
        GalleroSDKInitializer().initialize(activity.application)
        val plugin = GalleroSdkFlutterPlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger))
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
    }

    /**
     * Replies can arrive after invokeMethod returns, so this idles the main looper and sleeps in 5
     * ms steps until a reply lands or 10 seconds pass. On timeout it returns quietly, and the
     * assertion on replies fails instead.
     */
    private fun send(method: String, arguments: Any?) {
        MethodChannel(messenger, GalleroSdkFlutterPlugin.CHANNEL).invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add("success") }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add("error $errorCode") }
            override fun notImplemented() { replies.add("notImplemented") }
        })
        val deadline = System.currentTimeMillis() + 10_000
        while (replies.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun aPageStorageCallReachesItsSubpluginAndItsReplyComesBack() {
        attachPlugin()
        val pages = GalleroSDK(activity).getPageFileStorage()
        val pageId = pages.add(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888))

        // The page goes as a nested map that carries only its id.
        send("deletePage", hashMapOf("page" to hashMapOf("pageId" to pageId)))

        assertEquals(listOf("success"), replies)
        assertFalse(pageId in pages.storedPages)
    }

    @Test
    fun aMethodThatNoSubpluginTakesGetsNotImplemented() {
        attachPlugin()
        send("noSuchMethod", null)
        assertEquals(listOf("notImplemented"), replies)
    }
}
