/*
 * Operation carrying maxSize, tagged RESIZE; Parcelize generates its Parcelable code.
 */
package io.gallero.sdk.process

import kotlinx.parcelize.Parcelize

@Parcelize
data class ResizeOperation(
    val maxSize: Int
) : Operation(OperationType.RESIZE)
