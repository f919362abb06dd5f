package io.gallero.sdk.process

import kotlinx.parcelize.Parcelize

/**
 * Applies the image filter [filterType].
 */
@Parcelize
data class FilterOperation(
    val filterType: ImageFilterType
) : Operation(OperationType.FILTER)
