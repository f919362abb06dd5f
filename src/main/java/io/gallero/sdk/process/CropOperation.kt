package io.gallero.sdk.process

import android.graphics.PointF
import kotlinx.parcelize.Parcelize

/**
 * Cuts the quadrilateral [polygon] out of the image and straightens it (perspective transform).
 * The 4 corners are normalised to 0..1 and go clockwise from the top left one, as a page's polygon.
 */
@Parcelize
data class CropOperation(
    val polygon: List<PointF>
) : Operation(OperationType.CROP)
