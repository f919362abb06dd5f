/*
 * Reports a throwable back over the method channel, with its simple class name as the error code.
 */
package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodChannel

internal class BarcodeErrorReport(
    private val result: MethodChannel.Result,
    private val error: Throwable
) {

    suspend operator fun invoke() {
        result.error(error::class.java.simpleName, error.message, null)
    }
}
