/*
 * Fails a pending method-channel call with code ParseConfigException, an empty message and no
 * details.
 */
package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodChannel

internal class MrzConfigError(
    private val result: MethodChannel.Result
) {

    suspend operator fun invoke() {
        result.error("ParseConfigException", "", null)
    }
}
