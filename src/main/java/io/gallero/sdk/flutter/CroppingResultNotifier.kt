/*
 * Returns a cropping result to Dart by sending the JSON object serialized as a string.
 */
package io.gallero.sdk.flutter

import com.google.gson.JsonObject
import io.flutter.plugin.common.MethodChannel

internal fun croppingResult(result: MethodChannel.Result, croppingResult: JsonObject) {
    result.success(croppingResult.toString())
}
