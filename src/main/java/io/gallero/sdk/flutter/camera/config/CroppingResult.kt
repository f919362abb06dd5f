/*
 * Pairs a cropping polygon of points with a rotationTimesCw count.
 */
package io.gallero.sdk.flutter.camera.config

import android.graphics.PointF

class CroppingResult (
    val polygon: List<PointF>,
    val rotationTimesCw: Int
) {
}
