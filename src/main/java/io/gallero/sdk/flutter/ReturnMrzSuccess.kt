package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodChannel

/**
 * Replies with the label as the plain success value.
 */
internal class ReturnMrzSuccess(
    private val result: MethodChannel.Result,
    private val label: String
) {

    suspend operator fun invoke() {
        result.success(label)
    }
}
