/*
 * Declares what a detector wrapper must offer: attach with a parameter map, detach, flash and
 * focus control, and access to an SDK instance and a Gson. Its one built-in method turns a Flutter
 * MethodChannel callback into a suspending call. It serialises the JSON with the wrapper's own
 * gson, then resumes the coroutine from whichever Result callback fires.
 */
package io.gallero.sdk.flutter.camera.detectorWrappers

import com.google.gson.Gson
import com.google.gson.JsonObject
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.GalleroSDK
import java.util.HashMap
import kotlinx.coroutines.suspendCancellableCoroutine

internal interface IDetectorWrapper {
    fun isFlashAvailable(): Boolean
    val galleroSDK: GalleroSDK
    val gson: Gson

    fun attach(params: HashMap<String, Any>)
    fun detach()
    fun flashEnabled(flashEnabled: Boolean)
    fun toggleContinuousFocus()

    // Calls a Flutter method and suspends until it answers; errors and missing handlers resume with null.
    suspend fun <T> callMethodSync(channel: MethodChannel, methodName: String, json: JsonObject): T? =
        suspendCancellableCoroutine { cont ->
            channel.invokeMethod(methodName, gson.toJson(json), object : MethodChannel.Result {
                override fun success(result: Any?) {
                    // The cast is unchecked because T is erased, so a result of the wrong type
                    // only fails where the caller uses it as T.
                    @Suppress("UNCHECKED_CAST")
                    cont.resume(result as T?) {}
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    // The error code and message are dropped, so callers cannot tell an error from
                    // a null success.
                    cont.resume(null) {}
                }

                override fun notImplemented() {
                    cont.resume(null) {}
                }
            })
        }
}
