package io.gallero.sdk.core.contourdetector

import android.graphics.PointF

/**
 * Line on a 2D plane
 */
data class Line2D(

    @JvmField val start: PointF,
    @JvmField val end: PointF,
)
