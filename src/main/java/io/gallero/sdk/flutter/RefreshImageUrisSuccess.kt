/*
 * Replies to Dart with the refreshed URI JSON as a string.
 */
package io.gallero.sdk.flutter

import com.google.gson.JsonObject
import io.flutter.plugin.common.MethodChannel

internal fun refreshImageUrisSuccess(result: MethodChannel.Result, json: JsonObject) =
    result.success(json.toString())
