/*
 * Sends the OCR result JSON to Dart as a string.
 */
package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

internal fun performOcrSuccess(result: MethodChannel.Result, json: JSONObject) =
    result.success(json.toString())
