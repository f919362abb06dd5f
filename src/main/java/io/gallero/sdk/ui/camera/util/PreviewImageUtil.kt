package io.gallero.sdk.ui.camera.util

import android.graphics.Bitmap
import android.graphics.Matrix

import androidx.camera.core.ImageProxy

/** Turns the camera's YUV_420_888 images into NV21 frames, and NV21 frames into upright bitmaps. */
object PreviewImageUtil {

    /**
     * The NV21 bytes of the YUV_420_888 [image] (width x height), read through each plane's row
     * and pixel strides; the image is left open.
     */
    @JvmStatic
    fun convertYUV420toNV21(image: ImageProxy): ByteArray {
        // Only width x height is read. Padding at the end of each row, from rowStride, is skipped.
        val width = image.width
        val height = image.height
        val nv21 = ByteArray(CameraImageUtils.nv21Size(width, height))
        val planes = image.planes
        val yPlane = planes[0]
        // Reads use absolute gets on duplicates, so the planes' own buffers keep their positions.
        val yBuffer = yPlane.buffer.duplicate()
        var out = 0
        for (y in 0 until height) {
            val row = y * yPlane.rowStride
            for (x in 0 until width) {
                nv21[out++] = yBuffer.get(row + x * yPlane.pixelStride)
            }
        }
        val uPlane = planes[1]
        val vPlane = planes[2]
        val uBuffer = uPlane.buffer.duplicate()
        val vBuffer = vPlane.buffer.duplicate()
        // Chroma is subsampled 2x2. Each pair is read through its plane's strides, whether U and V
        // are interleaved or planar.
        for (cy in 0 until (height + 1) / 2) {
            for (cx in 0 until (width + 1) / 2) {
                nv21[out++] = vBuffer.get(cy * vPlane.rowStride + cx * vPlane.pixelStride)
                nv21[out++] = uBuffer.get(cy * uPlane.rowStride + cx * uPlane.pixelStride)
            }
        }
        return nv21
    }

    /** The NV21 frame [nv21] of [width] x [height] as a bitmap turned clockwise by [rotation] degrees. */
    @JvmStatic
    fun convertNV21ToBitmap(nv21: ByteArray, width: Int, height: Int, rotation: Int): Bitmap {
        val bitmap = CameraImageUtils.nv21ToBitmap(nv21, width, height)
        // Multiples of 360, negatives included, return the decoded bitmap itself.
        if (rotation % 360 == 0) return bitmap
        // At 90 or 270 the width and height swap. The unrotated bitmap is recycled, so the caller
        // owns only the rotated one.
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, Matrix().apply { postRotate(rotation.toFloat()) }, true)
        bitmap.recycle()
        return rotated
    }
}
