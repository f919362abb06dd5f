/*
 * Every public analyze method enters runDisposing with the instance handle. A format-specific
 * reader then turns the NV21, JPEG, Bitmap or BGR input into grey levels and passes them to the
 * shared analyze. analyze reads the handle's size limit from Instances, measures contrast and
 * Laplacian variance, and grades them. The handle's state is created in ctor with the current
 * analyzerImageSizeLimit and updated by the property setter.
 */
package io.gallero.sdk.process

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import db.NativeResourceHolder

import io.gallero.sdk.process.model.DocumentQuality
import io.gallero.sdk.process.model.DocumentQualityResult
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.ceil
import kotlin.math.sqrt

/**
 * The native instance is created in ctor and released through dtor; every analyse call goes
 * through runDisposing with the instance pointer.
 *
 * The instances live in [Instances]; an analysis turns the image into grey levels, scales them down
 * to the size limit and grades them by sharpness (variance of the Laplacian) and contrast (standard
 * deviation). Quarter turns don't change these measures, so the orientation is not needed.
 */
internal class NativeDocumentQualityAnalyzer : NativeResourceHolder() {

    /**
     * After release, any get on this handle throws IllegalStateException.
     */
    override fun dtor(coreInstancePtr: Long) = Instances.release(coreInstancePtr)

    /**
     * Without this step the new state keeps its default limit of 0, which limitedTo treats as no
     * limit.
     */
    override fun ctor() = ctorNative().also {
        setAnalyzerImageSizeLimit(it, analyzerImageSizeLimit)
    }

    private fun ctorNative(): Long = Instances.create()

    private fun analyzeNv21(coreInstancePtr: Long, nv21: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityResult {
        // NV21 stores the full-size Y plane in its first width*height bytes, so only those bytes
        // are read; masking with 0xff maps signed bytes to 0..255.
        require(width > 0 && height > 0 && nv21.size >= width * height) { "Not an NV21 frame of $width x $height" }
        return analyze(coreInstancePtr, Luma(width, height) { nv21[it].toInt() and 0xff })
    }

    private fun analyzeJPEG(
        coreInstancePtr: Long,
        jpeg: ByteArray,
        width: Int,
        height: Int,
        orientation: Int
    ): DocumentQualityResult {
        // decodeByteArray returns null for undecodable bytes; the analysed size comes from the
        // decoded bitmap.
        val bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size) ?: throw IllegalArgumentException("The bytes are not an image")
        return analyzeBitmap(coreInstancePtr, bitmap, orientation)
    }

    private fun analyzeBitmap(
        coreInstancePtr: Long,
        bitmap: Bitmap,
        orientation: Int
    ): DocumentQualityResult {
        // getPixels fills ARGB ints row by row with stride width; red is in bits 16-23, green in
        // 8-15 and blue in 0-7, and alpha is dropped.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return analyze(coreInstancePtr, Luma(bitmap.width, bitmap.height) {
            grey(pixels[it] shr 16 and 0xff, pixels[it] shr 8 and 0xff, pixels[it] and 0xff)
        })
    }

    private fun analyzeBGR(coreInstancePtr: Long, bgr: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityResult {
        // There are three bytes per pixel in blue, green, red order, so index 3*it+2 is red.
        require(width > 0 && height > 0 && bgr.size >= width * height * 3) { "Not a BGR image of $width x $height" }
        return analyze(coreInstancePtr, Luma(width, height) {
            grey(bgr[3 * it + 2].toInt() and 0xff, bgr[3 * it + 1].toInt() and 0xff, bgr[3 * it].toInt() and 0xff)
        })
    }

    /**
     * The setter applies the value to the instance state first; if that throws, the field keeps
     * the old value.
     */
    var analyzerImageSizeLimit = 2500
        set(value) {
            runDisposing { setAnalyzerImageSizeLimit(it, value) }
            field = value
        }

    private fun setAnalyzerImageSizeLimit(coreInstancePtr: Long, analyzerImageSizeLimit: Int) {
        Instances.get(coreInstancePtr).imageSizeLimit = analyzerImageSizeLimit
    }

    fun analyze(nv21: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityResult = runDisposing {
        analyzeNv21(it, nv21, width, height, orientation)
    }

    fun analyzeInJPEG(jpeg: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityResult = runDisposing {
        analyzeJPEG(it, jpeg, width, height, orientation)
    }

    fun analyzeInBGR(bgr: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityResult = runDisposing {
        analyzeBGR(it, bgr, width, height, orientation)
    }

    fun analyzeInBitmap(bitmap: Bitmap, orientation: Int): DocumentQualityResult = runDisposing {
        analyzeBitmap(it, bitmap, orientation)
    }

    /**
     * Luma weights scaled by 1000 with integer division, e.g. pure red 255 gives 299*255/1000 =
     * 76.
     */
    private fun grey(r: Int, g: Int, b: Int) = (299 * r + 587 * g + 114 * b) / 1000

    /**
     * Only inner pixels get a Laplacian, so a 4x3 image yields 2*1 values; an image narrower than
     * 3 in either dimension yields none, and its sharpness is 0.
     */
    private fun analyze(coreInstancePtr: Long, image: Luma): DocumentQualityResult {
        val luma = image.limitedTo(Instances.get(coreInstancePtr).imageSizeLimit)
        val contrast = sqrt(variance(luma.levels))
        val inner = maxOf(0, luma.width - 2)
        val laplacians = FloatArray(inner * maxOf(0, luma.height - 2))
        val l = luma.levels
        for (y in 1 until luma.height - 1) {
            for (x in 1 until luma.width - 1) {
                val i = y * luma.width + x
                // Four-neighbour Laplacian: a flat area gives 0, e.g. all pixels 100 give 400-400
                // = 0.
                laplacians[(y - 1) * inner + x - 1] = l[i - 1] + l[i + 1] + l[i - luma.width] + l[i + luma.width] - 4 * l[i]
            }
        }
        val sharpness = variance(laplacians)
        return DocumentQualityResult(grade(sharpness, contrast), sharpness, contrast)
    }

    /**
     * Population variance computed as the mean of squares minus the squared mean, accumulated in
     * double and clamped at 0 against rounding below zero.
     */
    private fun variance(values: FloatArray): Double {
        if (values.isEmpty()) return 0.0
        var sum = 0.0
        var squares = 0.0
        for (v in values) {
            sum += v
            squares += v.toDouble() * v
        }
        val mean = sum / values.size
        return (squares / values.size - mean * mean).coerceAtLeast(0.0)
    }

    /**
     * A flat image holds no document; else the product of the sharpness score (standard deviation
     * of the Laplacian against [SHARP_LAPLACIAN]) and the contrast score (against [FULL_CONTRAST]).
     */
    private fun grade(sharpness: Double, contrast: Double): DocumentQuality {
        if (contrast < FLAT_CONTRAST) return DocumentQuality.NO_DOCUMENT
        // Each factor is capped at 1, e.g. sharpness 100 gives sqrt(100)/20 = 0.5 and contrast 25
        // gives 0.5, so the score is 0.25 and the grade is REASONABLE.
        val score = minOf(1.0, sqrt(sharpness) / SHARP_LAPLACIAN) * minOf(1.0, contrast / FULL_CONTRAST)
        return when {
            score < 0.05 -> DocumentQuality.VERY_POOR
            score < 0.15 -> DocumentQuality.POOR
            score < 0.35 -> DocumentQuality.REASONABLE
            score < 0.65 -> DocumentQuality.GOOD
            else -> DocumentQuality.EXCELLENT
        }
    }

    /**
     * Grey levels (0..255) of a [width] x [height] image, row by row.
     */
    private class Luma(val width: Int, val height: Int, val levels: FloatArray) {

        constructor(width: Int, height: Int, level: (Int) -> Int) :
            this(width, height, FloatArray(width * height) { level(it).toFloat() })

        /**
         * Averages blocks of pixels so that the longer side is at most [limit] (no limit if not positive).
         */
        fun limitedTo(limit: Int): Luma {
            // For example, 4000x3000 with limit 2500 gives factor ceil(1.6) = 2 and output
            // 2000x1500; with width 2501 the factor is 2, w is 1250 and the last column is
            // dropped.
            if (limit <= 0 || maxOf(width, height) <= limit) return this
            val factor = ceil(maxOf(width, height).toDouble() / limit).toInt()
            // At least one cell per side; every cell then receives at least one pixel, so the
            // division below never divides by zero.
            val w = maxOf(1, width / factor)
            val h = maxOf(1, height / factor)
            val out = FloatArray(w * h)
            val counts = IntArray(w * h)
            for (y in 0 until minOf(height, h * factor)) {
                for (x in 0 until minOf(width, w * factor)) {
                    val cell = (y / factor) * w + x / factor
                    out[cell] += levels[y * width + x]
                    counts[cell]++
                }
            }
            for (i in out.indices) out[i] /= counts[i]
            return Luma(w, h, out)
        }
    }

    /**
     * The analyser instances by handle: [create] gives each a non-zero handle, [release] drops it.
     */
    private object Instances {

        /**
         * The default of 0 is replaced in ctor by the analyzer's limit.
         */
        class State(var imageSizeLimit: Int = 0)

        /**
         * Shared by all analyzers; handles come from one counter starting at 1.
         */
        private val states = ConcurrentHashMap<Long, State>()
        private val lastHandle = AtomicLong()

        fun create(): Long = lastHandle.incrementAndGet().also { states[it] = State() }

        fun get(handle: Long): State = states[handle] ?: throw IllegalStateException("Analyzer instance $handle was released")

        fun release(handle: Long) {
            states.remove(handle)
        }
    }

    private companion object {
        /**
         * Contrast below 2 grey levels grades NO_DOCUMENT; a Laplacian standard deviation of 20
         * and a contrast of 50 each reach the full factor of 1.
         */
        const val FLAT_CONTRAST = 2.0
        const val SHARP_LAPLACIAN = 20.0
        const val FULL_CONTRAST = 50.0
    }
}
