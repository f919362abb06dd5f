/*
 * Holds an 8-bit grey raster in a row-major byte array, index y * width + x, and builds it from
 * Android bitmaps, encoded images, NV21 camera frames and packed BGR bytes, each reduced to one
 * luma byte per pixel. The transforms (quarter-turn rotation, clipped crop, nearest-pixel scaling)
 * each return a new image or this one unchanged, and never modify the pixel array in place. Bytes
 * hold 0..255 as signed Kotlin bytes, so readers mask them with 0xFF.
 */
package io.gallero.ocr.tesseract

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect

/**
 * An 8-bit grey image, one byte per pixel, rows without padding: what the engine hands to Tesseract.
 */
internal class GreyImage(val pixels: ByteArray, val width: Int, val height: Int) {

    /**
     * This image turned clockwise by [degrees], rounded to a quarter turn.
     */
    fun rotated(degrees: Int): GreyImage {
        // Rounds to the nearest quarter turn and wraps negatives: -90 gives -1 and then 3, and 135
        // gives 1.5, which rounds to 2.
        val turns = Math.floorMod(Math.round(degrees / 90f), 4)
        if (turns == 0) return this
        // A quarter or three-quarter turn swaps the sides, so a 3x2 image becomes 2x3.
        val w = if (turns == 2) width else height
        val h = if (turns == 2) height else width
        val out = ByteArray(pixels.size)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val (nx, ny) = when (turns) {
                    // Clockwise quarter turn: in a 3x2 image, source pixel (0,0) lands at (1,0),
                    // the new top-right corner.
                    1 -> (height - 1 - y) to x
                    2 -> (width - 1 - x) to (height - 1 - y)
                    else -> y to (width - 1 - x)
                }
                out[ny * w + nx] = pixels[y * width + x]
            }
        }
        return GreyImage(out, w, h)
    }

    /** The part of this image inside [area] (clipped to the image); the whole image for no area. */
    fun cropped(area: Rect?): GreyImage {
        if (area == null) return this
        // Works on a copy because intersect changes its rect in place, which would otherwise alter
        // the caller's area.
        val clip = Rect(area)
        // An area wholly outside the image gives an empty 0x0 image, not an error.
        if (!clip.intersect(0, 0, width, height)) return GreyImage(ByteArray(0), 0, 0)
        val out = ByteArray(clip.width() * clip.height())
        for (y in 0 until clip.height()) {
            // Copies one clipped row at a time. For example, area (-10,5,20,30) on a 16x16 image
            // clips to (0,5,16,16), which gives 11 rows of 16 bytes.
            System.arraycopy(pixels, (clip.top + y) * width + clip.left, out, y * clip.width(), clip.width())
        }
        return GreyImage(out, clip.width(), clip.height())
    }

    /** This image scaled by [factor] (nearest pixel), at least one pixel each way. */
    fun scaled(factor: Float): GreyImage {
        if (factor == 1f || width == 0 || height == 0) return this
        // Math.round rounds half up, so width 10 at factor 0.25 gives 3 columns, not 2.
        val w = maxOf(1, Math.round(width * factor))
        val h = maxOf(1, Math.round(height * factor))
        val out = ByteArray(w * h)
        for (y in 0 until h) {
            val sy = minOf(height - 1, (y / factor).toInt())
            // Each output pixel takes the source pixel at its coordinate divided by factor. The
            // minOf calls keep an upward-rounded size from reading past the last row or column.
            for (x in 0 until w) out[y * w + x] = pixels[sy * width + minOf(width - 1, (x / factor).toInt())]
        }
        return GreyImage(out, w, h)
    }

    companion object {

        /** Luma (BT.601) of an ARGB colour, transparent pixels counted as white. */
        private fun luma(r: Int, g: Int, b: Int) = (299 * r + 587 * g + 114 * b) / 1000

        fun fromBitmap(bitmap: Bitmap): GreyImage {
            val w = bitmap.width
            val h = bitmap.height
            val argb = IntArray(w * h)
            bitmap.getPixels(argb, 0, w, 0, 0, w, h)
            val grey = ByteArray(w * h)
            for (i in argb.indices) {
                val c = argb[i]
                // ushr keeps the alpha unsigned, 0..255.
                val a = c ushr 24
                val l = luma((c shr 16) and 0xFF, (c shr 8) and 0xFF, c and 0xFF)
                // Blends the luma with white by alpha. Alpha 255 keeps the luma, alpha 0 gives
                // 255, and alpha 128 over black gives 255*127/255 = 127.
                grey[i] = ((l * a + 255 * (255 - a)) / 255).toByte()
            }
            return GreyImage(grey, w, h)
        }

        /** The Y plane of an NV21 frame is its grey image. */
        fun fromNv21(nv21: ByteArray, width: Int, height: Int): GreyImage {
            require(width > 0 && height > 0 && nv21.size >= width * height) { "NV21 buffer smaller than ${width}x$height" }
            // NV21 stores the full-size Y plane first, so its first width*height bytes are the
            // grey image. The chroma bytes that follow are dropped.
            return GreyImage(nv21.copyOf(width * height), width, height)
        }

        fun fromBgr(bgr: ByteArray, width: Int, height: Int): GreyImage {
            require(width > 0 && height > 0 && bgr.size >= width * height * 3) { "BGR buffer smaller than ${width}x$height" }
            val grey = ByteArray(width * height)
            for (i in grey.indices) {
                // Pixels are packed three bytes apiece in blue, green, red order, and the mask
                // turns each signed byte into 0..255.
                val b = bgr[3 * i].toInt() and 0xFF
                val g = bgr[3 * i + 1].toInt() and 0xFF
                val r = bgr[3 * i + 2].toInt() and 0xFF
                grey[i] = luma(r, g, b).toByte()
            }
            return GreyImage(grey, width, height)
        }

        fun fromJpeg(jpeg: ByteArray): GreyImage {
            // BitmapFactory returns null for data it can't decode, and that becomes an
            // IllegalArgumentException here.
            val bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
                ?: throw IllegalArgumentException("Not a decodable image")
            return fromBitmap(bitmap)
        }

        fun fromFile(path: String): GreyImage {
            val bitmap = BitmapFactory.decodeFile(path) ?: throw IllegalArgumentException("Can't decode image $path")
            return fromBitmap(bitmap)
        }
    }
}
