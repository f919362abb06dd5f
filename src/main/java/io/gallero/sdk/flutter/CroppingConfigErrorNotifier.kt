/*
 * Fails a channel result with the error code ParseConfigException and no details.
 */
package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodChannel

internal fun croppingConfigError(result: MethodChannel.Result) {
    result.error("ParseConfigException", "", null)
}
