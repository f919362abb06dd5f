/*
 * Answers a pending method-channel call as not implemented, with no value or error.
 */
package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodChannel

internal class BarcodeNotImplemented(
    private val result: MethodChannel.Result
) {

    suspend operator fun invoke() {
        result.notImplemented()
    }
}
