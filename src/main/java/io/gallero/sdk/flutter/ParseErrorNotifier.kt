/*
 * Fails a channel result with error code ParseConfigException, the same reply croppingConfigError
 * sends.
 */
package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodChannel

internal fun parseError(result: MethodChannel.Result) {
    result.error("ParseConfigException", "", null)
}
