/*
 * convertPoint takes a touch on the view to fractions of the buffer, then into the sensor's frame.
 * It applies the scale and alignment first, then the rotation, then the front-camera mirror.
 */
package io.gallero.sdk.ui.camera

import android.graphics.PointF
import android.util.Size
import android.view.Display
import android.view.Surface

import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.MeteringPointFactory
import androidx.camera.view.PreviewView

/**
 * Makes metering points from touches on the preview: a point of the view ([viewWidth] x
 * [viewHeight]) is mapped onto the preview buffer ([previewSize], its long side along the view's) as
 * [scaleType] lays it out, then turned from the display's orientation into the sensor's and
 * mirrored for the front camera. Without a preview size the view itself stands for the buffer.
 */
class PreviewViewMeteringPointFactory(
    private val display: Display?,
    private val cameraInfo: CameraInfo,
    private val previewSize: Size?,
    private val scaleType: PreviewView.ScaleType,
    private val viewWidth: Int,
    private val viewHeight: Int,
) : MeteringPointFactory() {

    override fun convertPoint(x: Float, y: Float): PointF {
        // Kept at 1 or more so that a zero size cannot divide by zero below.
        var bufferW = (previewSize?.width ?: viewWidth).toFloat().coerceAtLeast(1f)
        var bufferH = (previewSize?.height ?: viewHeight).toFloat().coerceAtLeast(1f)
        // The buffer size may be given in the sensor's orientation: its long side follows the view's.
        if ((bufferW > bufferH) != (viewWidth > viewHeight) && bufferW != bufferH && viewWidth != viewHeight) {
            bufferW = bufferH.also { bufferH = bufferW }
        }
        val scaleX = viewWidth / bufferW
        val scaleY = viewHeight / bufferH
        val fill = scaleType == PreviewView.ScaleType.FILL_CENTER || scaleType == PreviewView.ScaleType.FILL_START ||
            scaleType == PreviewView.ScaleType.FILL_END
        // Fill types scale the buffer to cover the view and crop it; fit types scale it to fit
        // inside, leaving bands.
        val scale = if (fill) maxOf(scaleX, scaleY) else minOf(scaleX, scaleY)
        // Buffer fractions of the touch, with the scaled buffer aligned in the view as the scale
        // type places it.
        val align = when (scaleType) {
            PreviewView.ScaleType.FILL_START, PreviewView.ScaleType.FIT_START -> 0f
            PreviewView.ScaleType.FILL_END, PreviewView.ScaleType.FIT_END -> 1f
            else -> 0.5f
        }
        // With FIT_CENTER, a 1000x1500 buffer in a 1000x2000 view has scale 1 and a 250 offset, so
        // y=1000 gives v=0.5, and touches in a band clamp to 0 or 1.
        val u = ((x - (viewWidth - bufferW * scale) * align) / (bufferW * scale)).coerceIn(0f, 1f)
        val v = ((y - (viewHeight - bufferH * scale) * align) / (bufferH * scale)).coerceIn(0f, 1f)

        // A missing display counts as the natural rotation.
        val rotation = cameraInfo.getSensorRotationDegrees(display?.rotation ?: Surface.ROTATION_0)
        var outX = u
        var outY = v
        when (rotation) {
            90 -> { outX = v; outY = 1f - u }
            180 -> { outX = 1f - u; outY = 1f - v }
            270 -> { outX = 1f - v; outY = u }
        }
        // Mirroring comes after the rotation, so it flips the sensor's x.
        if (cameraInfo.lensFacing == CameraSelector.LENS_FACING_FRONT) outX = 1f - outX
        return PointF(outX, outY)
    }
}
