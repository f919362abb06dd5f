package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodChannel

/**
 * Replies with the JSON as the plain success value.
 */
internal class ReturnMrzSuccess(
    private val result: MethodChannel.Result,
    private val json: String
) {

    suspend operator fun invoke() {
        result.success(json)
    }
}
