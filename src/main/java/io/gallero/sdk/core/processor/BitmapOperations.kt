package io.gallero.sdk.core.processor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import io.gallero.sdk.process.ImageFilterType
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * The image operations on Bitmaps, one implementation each, used by the core [ImageProcessor] and
 * by the page processor: perspective crop, quarter turns, resize and the filters.
 */
internal object BitmapOperations {

    /**
     * A pixel turns black when it is more than this percent darker than its local mean. At 10, a
     * pixel is black when it is below 90% of the mean.
     */
    private const val SENSITIVITY_PERCENT = 10
    /**
     * The opaque ARGB literals exceed Int.MAX_VALUE, so toInt() wraps them to the negative Int
     * holding the same bits.
     */
    private const val BLACK = 0xff000000.toInt()
    private const val WHITE = 0xffffffff.toInt()

    /**
     * Cuts the quadrilateral [polygon] (4 corners normalised to 0..1, clockwise from top left) out
     * of [image] and straightens it; the output size comes from the polygon's edge lengths.
     */
    fun crop(image: Bitmap, polygon: List<PointF>): Bitmap {
        require(polygon.size == 4) { "A document polygon has 4 points" }
        // Scales the normalised corners to pixel coordinates.
        val corners = polygon.map { PointF(it.x * image.width, it.y * image.height) }
        // Averages the top and bottom edges. For example, edges of 400 px and 380 px give a width
        // of 390 px.
        val width = (distance(corners[0], corners[1]) + distance(corners[3], corners[2])) / 2
        val height = (distance(corners[0], corners[3]) + distance(corners[1], corners[2])) / 2
        // The size is at least 1 px, because createBitmap throws on a zero size, which a
        // degenerate polygon would give.
        val output = Bitmap.createBitmap(maxOf(1, width.toInt()), maxOf(1, height.toInt()), Bitmap.Config.ARGB_8888)
        val source = corners.flatMap { listOf(it.x, it.y) }.toFloatArray()
        // The targets follow the corners' order (top left, top right, bottom right, bottom left).
        // setPolyToPoly maps the i-th source point to the i-th target point.
        val target = floatArrayOf(0f, 0f, output.width.toFloat(), 0f, output.width.toFloat(), output.height.toFloat(), 0f, output.height.toFloat())
        val matrix = Matrix().apply { setPolyToPoly(source, 0, target, 0, 4) }
        // FILTER_BITMAP_FLAG samples bilinearly, which smooths the stretched pixels.
        Canvas(output).drawBitmap(image, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        return output
    }

    private fun distance(a: PointF, b: PointF) = hypot(a.x - b.x, a.y - b.y)

    /**
     * Turns [image] by [degrees] clockwise, a multiple of 90 (negative turns counter-clockwise).
     */
    fun rotate(image: Bitmap, degrees: Int): Bitmap {
        // Kotlin's % keeps the sign, so -90 and -270 pass this check as well.
        require(degrees % 90 == 0) { "Images are turned by quarter turns only" }
        // Full turns return the same instance, not a copy.
        if (degrees % 360 == 0) return image
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)
    }

    /**
     * Scales [image] down so that its longer side is at most [maxSize]; a smaller image stays as it is.
     */
    fun resize(image: Bitmap, maxSize: Int): Bitmap {
        require(maxSize > 0) { "maxSize should be positive" }
        val longer = maxOf(image.width, image.height)
        if (longer <= maxSize) return image
        // For example, a 4000x3000 image with maxSize 2000 gets a scale of 0.5 and becomes
        // 2000x1500.
        val scale = maxSize.toDouble() / longer
        // The floor of 1 px keeps a thin side from rounding to zero. A 5000x1 image at maxSize
        // 1000 stays 1 px high.
        val width = maxOf(1, (image.width * scale).roundToInt())
        val height = maxOf(1, (image.height * scale).roundToInt())
        return Bitmap.createScaledBitmap(image, width, height, true)
    }

    fun filter(image: Bitmap, filter: ImageFilterType): Bitmap = when (filter) {
        ImageFilterType.NONE -> image
        // Grayscale comes first because binarize reads only the low byte of each pixel as the grey
        // level.
        ImageFilterType.SENSITIVE_BINARIZATION -> binarize(grayscale(image))
    }

    private fun grayscale(image: Bitmap): Bitmap {
        val gray = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) }) }
        Canvas(gray).drawBitmap(image, 0f, 0f, paint)
        return gray
    }

    /**
     * Black where a pixel is darker than [SENSITIVITY_PERCENT] below the mean of its neighbourhood
     * (a square of an eighth of the image's longer side), else white.
     */
    private fun binarize(gray: Bitmap): Bitmap {
        val width = gray.width
        val height = gray.height
        val pixels = IntArray(width * height)
        gray.getPixels(pixels, 0, width, 0, 0, width, height)
        // Summed-area table of the grey levels, one row and column of zeros in front.
        val sums = LongArray((width + 1) * (height + 1))
        for (y in 0 until height) {
            var row = 0L
            for (x in 0 until width) {
                // After desaturation the channels are equal, so the low byte is the grey level.
                // Each cell is the cell above plus this row's running sum.
                row += pixels[y * width + x] and 0xff
                sums[(y + 1) * (width + 1) + x + 1] = sums[y * (width + 1) + x + 1] + row
            }
        }
        // This is the window radius. A 1600x1200 image gives 100, that is, a 201 px square.
        val half = maxOf(1, maxOf(width, height) / 16)
        for (y in 0 until height) {
            val top = maxOf(0, y - half)
            // The window is clipped at the borders, so border pixels average over a smaller area.
            val bottom = minOf(height, y + half + 1)
            for (x in 0 until width) {
                val left = maxOf(0, x - half)
                val right = minOf(width, x + half + 1)
                // Inclusion-exclusion on the table gives the window's sum in constant time.
                val sum = sums[bottom * (width + 1) + right] - sums[top * (width + 1) + right] -
                    sums[bottom * (width + 1) + left] + sums[top * (width + 1) + left]
                val area = (right - left).toLong() * (bottom - top)
                val level = pixels[y * width + x] and 0xff
                // Compares level < mean * 0.9 without dividing. Long arithmetic holds sum * 90,
                // which can reach 255 * area * 90.
                val black = level * area * 100 < sum * (100 - SENSITIVITY_PERCENT)
                pixels[y * width + x] = if (black) BLACK else WHITE
            }
        }
        // The result is a new bitmap; gray is left unchanged.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
