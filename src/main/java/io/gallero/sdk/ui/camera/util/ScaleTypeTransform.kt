package io.gallero.sdk.ui.camera.util

import android.content.Context
import android.util.Size
import android.view.Surface
import android.view.View

/** Rotation and scale figures for laying views over the camera preview. */
object ScaleTypeTransform {

    /** Degrees of a [Surface] rotation constant (ROTATION_0 .. ROTATION_270). */
    @JvmStatic
    fun rotationDegreesFromSurfaceRotation(rotation: Int): Int = when (rotation) {
        // Unknown values count as 0.
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> 0
    }

    /** Whether the device's natural (rotation 0) orientation is portrait, given the display's [surfaceRotation]. */
    @JvmStatic
    fun isNaturalPortrait(context: Context, surfaceRotation: Int): Boolean {
        val metrics = context.resources.displayMetrics
        val degrees = rotationDegreesFromSurfaceRotation(surfaceRotation)
        // A square screen counts as portrait.
        val portraitNow = metrics.widthPixels <= metrics.heightPixels
        // At 90 or 270 the current shape is the opposite of the natural one. Example: a landscape
        // screen at ROTATION_90 means natural portrait.
        return if (degrees == 0 || degrees == 180) portraitNow else !portraitNow
    }

    /**
     * The (x, y) scale, relative to [container]'s measured size, of a buffer of [bufferSize]
     * (already turned to the screen) fitted inside the container.
     */
    @JvmStatic
    fun getFitScaleWithBufferAspectRatio(container: View, bufferSize: Size): Pair<Float, Float> =
        scale(container, bufferSize, fill = false)

    /**
     * The (x, y) scale, relative to [container]'s measured size, of a buffer of [bufferSize]
     * (already turned to the screen) covering the container.
     */
    @JvmStatic
    fun getFillScaleWithBufferAspectRatio(container: View, bufferSize: Size): Pair<Float, Float> =
        scale(container, bufferSize, fill = true)

    private fun scale(container: View, bufferSize: Size, fill: Boolean): Pair<Float, Float> {
        val containerW = container.measuredWidth.toFloat()
        val containerH = container.measuredHeight.toFloat()
        // An unmeasured container or an empty buffer gives (1, 1), leaving the view unscaled.
        if (containerW <= 0f || containerH <= 0f || bufferSize.width <= 0 || bufferSize.height <= 0) return 1f to 1f
        val bufferRatio = bufferSize.width.toFloat() / bufferSize.height
        val containerRatio = containerW / containerH
        // A buffer wider than the container spans its width when fitted and its height when filling.
        val spanWidth = (bufferRatio > containerRatio) != fill
        return if (spanWidth) {
            // Example: a 1000x1000 container and a 2000x1000 buffer give (1, 0.5) fitted and (2,
            // 1) filling.
            1f to (containerW / bufferRatio) / containerH
        } else {
            (containerH * bufferRatio) / containerW to 1f
        }
    }
}
