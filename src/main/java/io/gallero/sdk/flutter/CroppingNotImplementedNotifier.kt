/*
 * Tells the Dart side that the invoked channel method has no implementation here.
 */
package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodChannel

internal fun croppingNotImplemented(result: MethodChannel.Result) {
    result.notImplemented()
}
