package io.gallero.sdk.core.contourdetector

import android.graphics.Point
import android.graphics.PointF

/**
 * Result of the document detection
 */
data class DetectionResult(

    /**
     * Detection status
     */
    val status: DetectionStatus,

    val polygon: List<Point>,
    val polygonF: List<PointF>,

    val detectionScore: Double,

    val horizontalLines: List<Line2D>,
    val verticalLines: List<Line2D>,
)
