/*
 * Completes a channel result successfully with the fixed string CANCELED to signal cancellation.
 */
package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodChannel

internal fun cancelResult(result: MethodChannel.Result) {
    result.success("CANCELED")
}
