/*
 * Sends a JSON object back as the call's success value, serialized to a string with the plugin's
 * shared Gson.
 */
package io.gallero.sdk.flutter

import com.google.gson.JsonObject
import io.flutter.plugin.common.MethodChannel

internal class ReturnBarcodeJson(
    private val result: MethodChannel.Result,
    private val json: JsonObject
) {

    suspend operator fun invoke() {
        result.success(GalleroSdkUiPlugin.gson.toJson(json))
    }
}
