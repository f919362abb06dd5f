package io.gallero.sdk.docprocessing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageFileStorage.PageFileType
import io.gallero.sdk.process.ImageFilterType
import java.io.IOException
import kotlin.math.hypot

/**
 * Edits stored pages: cuts out and turns the document, and applies image filters. The results are
 * written back through [pageFileStorage] as the page's unfiltered document and document images.
 *
 * @param pageFileStorage the storage of the pages
 */
class PageProcessor(private val pageFileStorage: PageFileStorage) {

    /**
     * Cuts the quadrilateral [polygon] out of the page's original image, straightens it, turns it
     * by [quarterTurns] counter-clockwise quarter turns and stores it as the unfiltered document
     * image; the document image is that with the page's filter.
     *
     * @return the page with [polygon]
     */
    @Throws(IOException::class)
    fun cropAndRotate(page: Page, quarterTurns: Int, polygon: List<PointF>): Page {
        val original = pageFileStorage.getImage(page.pageId, PageFileType.ORIGINAL)
            ?: throw IOException("Page ${page.pageId} has no original image")
        val document = rotate(crop(original, polygon), quarterTurns)
        pageFileStorage.setImageForId(document, page.pageId, PageFileType.UNFILTERED_DOCUMENT)
        pageFileStorage.setImageForId(filter(document, page.filter), page.pageId, PageFileType.DOCUMENT)
        pageFileStorage.removeFilteredPreviewImages(page.pageId)
        return page.copy(polygon = polygon)
    }

    /**
     * Applies [filter] to the page's unfiltered document image (the original if it has none) and
     * stores the result as its document image.
     *
     * @return the page with [filter]
     */
    @Throws(IOException::class)
    fun applyFilter(page: Page, filter: ImageFilterType): Page {
        val source = pageFileStorage.getImage(page.pageId, PageFileType.UNFILTERED_DOCUMENT)
            ?: pageFileStorage.getImage(page.pageId, PageFileType.ORIGINAL)
            ?: throw IOException("Page ${page.pageId} has no image")
        pageFileStorage.setImageForId(filter(source, filter), page.pageId, PageFileType.DOCUMENT)
        return page.copy(filter = filter)
    }

    /**
     * Makes and stores the page's preview with [filter], from its unfiltered document preview
     * (the original preview if it has none).
     *
     * @return the filtered preview
     */
    @Throws(IOException::class)
    fun generateFilteredPreview(page: Page, filter: ImageFilterType): Bitmap {
        val source = pageFileStorage.getPreviewImage(page.pageId, PageFileType.UNFILTERED_DOCUMENT)
            ?: pageFileStorage.getPreviewImage(page.pageId, PageFileType.ORIGINAL)
            ?: pageFileStorage.getImage(page.pageId, PageFileType.ORIGINAL)
            ?: throw IOException("Page ${page.pageId} has no image")
        return pageFileStorage.generateAndSetFilteredPreviewForId(filter(source, filter), page.pageId, filter)
    }

    private fun crop(image: Bitmap, polygon: List<PointF>): Bitmap {
        require(polygon.size == 4) { "A document polygon has 4 points" }
        val corners = polygon.map { PointF(it.x * image.width, it.y * image.height) }
        val width = (distance(corners[0], corners[1]) + distance(corners[3], corners[2])) / 2
        val height = (distance(corners[0], corners[3]) + distance(corners[1], corners[2])) / 2
        val output = Bitmap.createBitmap(maxOf(1, width.toInt()), maxOf(1, height.toInt()), Bitmap.Config.ARGB_8888)
        val source = corners.flatMap { listOf(it.x, it.y) }.toFloatArray()
        val target = floatArrayOf(0f, 0f, output.width.toFloat(), 0f, output.width.toFloat(), output.height.toFloat(), 0f, output.height.toFloat())
        val matrix = Matrix().apply { setPolyToPoly(source, 0, target, 0, 4) }
        Canvas(output).drawBitmap(image, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        return output
    }

    private fun distance(a: PointF, b: PointF) = hypot(a.x - b.x, a.y - b.y)

    private fun rotate(image: Bitmap, quarterTurns: Int): Bitmap {
        if (quarterTurns % 4 == 0) return image
        val matrix = Matrix().apply { postRotate(-90f * quarterTurns) }
        return Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)
    }

    private fun filter(image: Bitmap, filter: ImageFilterType): Bitmap = when (filter) {
        ImageFilterType.NONE -> image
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
                row += pixels[y * width + x] and 0xff
                sums[(y + 1) * (width + 1) + x + 1] = sums[y * (width + 1) + x + 1] + row
            }
        }
        val half = maxOf(1, maxOf(width, height) / 16)
        for (y in 0 until height) {
            val top = maxOf(0, y - half)
            val bottom = minOf(height, y + half + 1)
            for (x in 0 until width) {
                val left = maxOf(0, x - half)
                val right = minOf(width, x + half + 1)
                val sum = sums[bottom * (width + 1) + right] - sums[top * (width + 1) + right] -
                    sums[bottom * (width + 1) + left] + sums[top * (width + 1) + left]
                val area = (right - left).toLong() * (bottom - top)
                val level = pixels[y * width + x] and 0xff
                val black = level * area * 100 < sum * (100 - SENSITIVITY_PERCENT)
                pixels[y * width + x] = if (black) BLACK else WHITE
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    private companion object {
        const val SENSITIVITY_PERCENT = 10
        const val BLACK = 0xff000000.toInt()
        const val WHITE = 0xffffffff.toInt()
    }
}
