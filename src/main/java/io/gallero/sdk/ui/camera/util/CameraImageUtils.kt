package io.gallero.sdk.ui.camera.util

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

/**
 * NV21 <-> Bitmap <-> JPEG in plain code (BT.601, video range, as camera frames come), so no
 * platform YUV encoder is needed.
 *
 * NV21: the Y plane (width x height bytes), then V and U interleaved, one pair per 2x2 block.
 */
object CameraImageUtils {

    /** The size of an NV21 buffer of [width] x [height]. */
    @JvmStatic
    fun nv21Size(width: Int, height: Int): Int = width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)

    /** The NV21 bytes of [bitmap], scaled to [width] x [height] where its size differs. */
    @JvmStatic
    fun bitmapToNv21(bitmap: Bitmap, width: Int, height: Int): ByteArray {
        // A scaled copy is made only when the size differs. Only that copy is recycled, never the
        // caller's bitmap.
        val source = if (bitmap.width == width && bitmap.height == height) bitmap
        else Bitmap.createScaledBitmap(bitmap, width, height, true)
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        if (source !== bitmap) source.recycle()

        // Odd sides round up, so the last row and column still get a chroma pair. Example: 5x3
        // takes 15 + 2*3*2 = 27 bytes.
        val nv21 = ByteArray(nv21Size(width, height))
        for (i in pixels.indices) {
            val p = pixels[i]
            val r = (p shr 16) and 0xff
            val g = (p shr 8) and 0xff
            val b = p and 0xff
            // Fixed point over 256 keeps Y in 16..235. White gives ((220*255+128)>>8)+16 = 235,
            // and black gives 16.
            nv21[i] = clamp(((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).toByte()
        }
        val chromaWidth = (width + 1) / 2
        var out = width * height
        for (cy in 0 until (height + 1) / 2) {
            for (cx in 0 until chromaWidth) {
                // The block's chroma is the mean of its (up to four) pixels.
                var r = 0
                var g = 0
                var b = 0
                var n = 0
                // Edge blocks of odd sizes hold fewer than four pixels. The block always starts
                // inside the image, so n is at least 1.
                for (y in 2 * cy until minOf(2 * cy + 2, height)) {
                    for (x in 2 * cx until minOf(2 * cx + 2, width)) {
                        val p = pixels[y * width + x]
                        r += (p shr 16) and 0xff
                        g += (p shr 8) and 0xff
                        b += p and 0xff
                        n++
                    }
                }
                r /= n
                g /= n
                b /= n
                // V comes before U, the NV21 order that nv21ToBitmap reads back.
                nv21[out++] = clamp(((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).toByte()
                nv21[out++] = clamp(((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).toByte()
            }
        }
        return nv21
    }

    /** An ARGB_8888 bitmap of the NV21 frame [nv21] of [width] x [height]. */
    @JvmStatic
    fun nv21ToBitmap(nv21: ByteArray, width: Int, height: Int): Bitmap {
        // A shorter buffer throws IllegalArgumentException. Longer buffers pass, and their extra
        // bytes are ignored.
        require(nv21.size >= nv21Size(width, height)) { "NV21 buffer too small for ${width}x$height" }
        val pixels = IntArray(width * height)
        val chromaWidth = (width + 1) / 2
        val chromaStart = width * height
        for (y in 0 until height) {
            // Each chroma row holds chromaWidth V/U pairs shared by two pixel rows.
            val chromaRow = chromaStart + (y / 2) * chromaWidth * 2
            for (x in 0 until width) {
                val c = chromaRow + (x / 2) * 2
                // Uses 10 fractional bits, with 1192/1024 about 1.164. Y under 16 counts as 16.
                // Example: Y=235 with neutral chroma gives (1192*219)>>10 = 254.
                val luma = 1192 * maxOf((nv21[y * width + x].toInt() and 0xff) - 16, 0)
                val v = (nv21[c].toInt() and 0xff) - 128
                val u = (nv21[c + 1].toInt() and 0xff) - 128
                val r = clamp((luma + 1634 * v) shr 10)
                val g = clamp((luma - 833 * v - 400 * u) shr 10)
                val b = clamp((luma + 2066 * u) shr 10)
                pixels[y * width + x] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        // Alpha is always opaque.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /** The JPEG bytes of [bitmap] at [quality] (0..100). */
    @JvmStatic
    fun bitmapToJpeg(bitmap: Bitmap, quality: Int): ByteArray {
        val out = ByteArrayOutputStream()
        // A false result from compress throws IllegalStateException rather than returning empty
        // bytes.
        check(bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) { "JPEG encoding failed" }
        return out.toByteArray()
    }

    /** The JPEG bytes of the NV21 frame [nv21] of [width] x [height] at [quality] (0..100). */
    @JvmStatic
    fun nv21ToJpeg(nv21: ByteArray, width: Int, height: Int, quality: Int): ByteArray {
        val bitmap = nv21ToBitmap(nv21, width, height)
        // The temporary bitmap is recycled even when encoding throws.
        try {
            return bitmapToJpeg(bitmap, quality)
        } finally {
            bitmap.recycle()
        }
    }

    private fun clamp(value: Int): Int = if (value < 0) 0 else if (value > 255) 255 else value
}
