/*
 * Reports a failure to the Flutter caller, using the exception class name as the error code.
 */
package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodChannel

class DeliverTiffError(private val result: MethodChannel.Result, private val error: Throwable) {
    fun deliver() {
        result.error(error.javaClass.simpleName, error.message, null)
    }
}
