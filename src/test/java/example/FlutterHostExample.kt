package example

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.flutter.GalleroSdkFlutterPlugin
import io.gallero.sdk.persistence.PageFileStorage
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Flutter host: starts the SDK, attaches the plugin to the engine stand-in of stubs/ and to
 * an activity, sends the one method call that the input file (`-Dexample.input=FILE`) names and prints
 * the reply. The input holds `method`, `arguments`, and `pages`: images stored as pages first, as an
 * app would have snapped them, whose ids (`${page0}`…) and stored file paths (`${originalFile0}`…) the
 * arguments may name; `${dir}` is the directory it runs in, and a string `bytes:FILE` is sent as the
 * file's bytes. Run it with the command in the README; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class FlutterHostExample {

    @Test
    fun run() {
        val input = Gson().fromJson(File(System.getProperty("example.input")).readText(), JsonObject::class.java)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The SDK must be initialized before GalleroSDK and the plugin are used below.
        GalleroSDKInitializer().setLogging(true).initialize(activity.application)

        // Placeholders are replaced in the JSON text, and the text is parsed again at the call.
        // With no arguments, an empty object is sent.
        var arguments = (input.get("arguments")?.toString() ?: "{}").replace("\${dir}", System.getProperty("user.dir"))
        val pages = GalleroSDK(activity).getPageFileStorage()
        input.getAsJsonArray("pages")?.forEachIndexed { i, path ->
            val pageId = pages.add(File(path.asString).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) })
            val original = pages.getImageURI(pageId, PageFileStorage.PageFileType.ORIGINAL).path
            // getImageURI may give no path. The placeholder then becomes an empty string.
            arguments = arguments.replace("\${page$i}", pageId).replace("\${originalFile$i}", original.orEmpty())
            println("stored ${path.asString} as page $pageId")
        }

        val messenger = BinaryMessenger()
        val plugin = GalleroSdkFlutterPlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger))
        val binding = ActivityPluginBinding(activity)
        plugin.onAttachedToActivity(binding)

        var reply: String? = null
        val method = input.get("method").asString
        println("call $method $arguments")
        // The reply may come later through Result, so it is only captured here and waited for
        // below.
        MethodChannel(messenger, GalleroSdkFlutterPlugin.CHANNEL).invokeMethod(method, decode(JsonParser.parseString(arguments)),
            object : MethodChannel.Result {
                override fun success(result: Any?) {
                    // Byte replies are printed as their size, not their content.
                    reply = "success: " + if (result is ByteArray) "${result.size} bytes" else result.toString()
                }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    reply = "error: $errorCode $errorMessage"
                }
                override fun notImplemented() {
                    reply = "notImplemented"
                }
            })
        // A start* method replies only once its screen has ended, so the screen is ended before
        // waiting.
        if (method.startsWith("start")) endStartedScreen(activity, binding)
        // Idling the main looper runs posted tasks. The sleep lets background work finish. The
        // wait gives up after 30 s.
        val deadline = System.currentTimeMillis() + 30_000
        while (reply == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        println("reply: ${reply ?: "none within 30 s"}")
        // Printing the stored pages shows whether the call added or removed any.
        pages.storedPages.let { println("stored pages now: $it") }
    }

    /**
     * Plays the screen that a `start*` method started: launches it, lets the user cancel it (its Cancel
     * button, else Back) and hands its result to the plugin as the host does.
     */
    private fun endStartedScreen(activity: Activity, binding: ActivityPluginBinding) {
        // The screen may be launched from a posted task, so the looper is idled until a started
        // activity appears or 30 s pass.
        var started = shadowOf(activity).nextStartedActivityForResult
        val deadline = System.currentTimeMillis() + 30_000
        while (started == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            started = shadowOf(activity).nextStartedActivityForResult
        }
        // println returns Unit, so this prints and leaves the method.
        started ?: return println("no screen started")
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(started.intent.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(screenClass, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("screen ${screenClass.simpleName} opened; the user cancels it")
        // With no cancel button on the screen, Back stands in for the cancel.
        screen.findViewById<View>(io.gallero.sdk.ui.base.R.id.cancel_btn)?.performClick() ?: screen.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        println("screen ended with result code ${shadowOf(screen).resultCode}")
        // The plugin matches the result to its pending call by the request code of the launch.
        binding.dispatchActivityResult(started.requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /**
     * JSON as Flutter's standard codec hands it to the plugin: maps as HashMap, lists as ArrayList.
     */
    private fun decode(json: JsonElement): Any? = when {
        // Flutter's standard codec delivers maps as HashMap and lists as ArrayList, so these exact
        // types are built.
        json.isJsonObject -> json.asJsonObject.entrySet().associateTo(HashMap<String, Any?>()) { (k, v) -> k to decode(v) }
        json.isJsonArray -> json.asJsonArray.mapTo(ArrayList()) { decode(it) }
        json.isJsonNull -> null
        json.asJsonPrimitive.isBoolean -> json.asBoolean
        // Whole numbers become Int, others stay Double: 3.0 becomes 3, while 2.5 stays 2.5.
        json.asJsonPrimitive.isNumber -> json.asNumber.let { if (it.toDouble() % 1.0 == 0.0) it.toInt() else it.toDouble() }
        else -> json.asString.let { if (it.startsWith("bytes:")) File(it.removePrefix("bytes:")).readBytes() else it }
    }
}
