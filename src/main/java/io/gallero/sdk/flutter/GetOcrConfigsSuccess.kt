/*
 * Replies to Dart with the OCR configs serialized as JSON text.
 */
package io.gallero.sdk.flutter

import com.google.gson.JsonObject
import io.flutter.plugin.common.MethodChannel

internal fun getOcrConfigsSuccess(result: MethodChannel.Result, json: JsonObject) =
    result.success(json.toString())
