/*
 * Operation tagged ROTATE; construction throws IllegalArgumentException unless degrees is a
 * non-negative multiple of 90, e.g. 270 passes and -90 fails.
 */
package io.gallero.sdk.process

import kotlinx.parcelize.Parcelize

@Parcelize
data class RotateOperation(
    val degrees: Int
) : Operation(OperationType.ROTATE) {
    init {
        require(degrees % 90 == 0 && degrees >= 0) { "value should be positive and divisible to 90" }
    }
}
