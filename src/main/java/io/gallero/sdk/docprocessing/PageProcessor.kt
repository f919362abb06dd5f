package io.gallero.sdk.docprocessing

import android.graphics.Bitmap
import android.graphics.PointF
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.processor.BitmapOperations
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageFileStorage.PageFileType
import io.gallero.sdk.process.ImageFilterType
import java.io.IOException

/**
 * Edits stored pages: cuts out and turns the document, and applies image filters. The results are
 * written back through [pageFileStorage] as the page's unfiltered document and document images.
 *
 * @param pageFileStorage the storage of the pages
 * @param contourDetector finds the document in a page's original image
 */
class PageProcessor(
    private val pageFileStorage: PageFileStorage,
    private val contourDetector: ContourDetector = ContourDetector(ContourDetector.Type.EDGE_BASED)
) {

    /**
     * Finds the document in the page's original image and cuts it out as [cropAndRotate] does (the
     * whole image when none is found).
     *
     * @return the page with the document's polygon
     */
    @Throws(IOException::class)
    fun detectDocument(page: Page): Page {
        val original = pageFileStorage.getImage(page.pageId, PageFileType.ORIGINAL)
            ?: throw IOException("Page ${page.pageId} has no original image")
        // A result with any point count but four counts as no document, so the page always gets a
        // quadrilateral (Page.FULL_FRAME otherwise).
        val polygon = contourDetector.detect(original).polygonF.takeIf { it.size == 4 } ?: Page.FULL_FRAME
        // Zero turns: the images are rebuilt from the original, so an earlier turn of the document
        // image is not kept.
        return cropAndRotate(page, 0, polygon)
    }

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
        // Cropping comes before turning, so the polygon stays in the original image's coordinates
        // whatever the turn.
        val document = rotate(crop(original, polygon), quarterTurns)
        pageFileStorage.setImageForId(document, page.pageId, PageFileType.UNFILTERED_DOCUMENT)
        // The document image is refiltered from the new cut-out with the page's current filter, so
        // a crop keeps the filter.
        pageFileStorage.setImageForId(filter(document, page.filter), page.pageId, PageFileType.DOCUMENT)
        // The filtered previews were made from the old cut-out; generateFilteredPreview makes them
        // again.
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
        // Filters always start from the unfiltered image, so applying one after another does not
        // stack them; a page never cropped is filtered from its original.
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
        // The full original image is the last choice, after both previews.
        val source = pageFileStorage.getPreviewImage(page.pageId, PageFileType.UNFILTERED_DOCUMENT)
            ?: pageFileStorage.getPreviewImage(page.pageId, PageFileType.ORIGINAL)
            ?: pageFileStorage.getImage(page.pageId, PageFileType.ORIGINAL)
            ?: throw IOException("Page ${page.pageId} has no image")
        return pageFileStorage.generateAndSetFilteredPreviewForId(filter(source, filter), page.pageId, filter)
    }

    private fun crop(image: Bitmap, polygon: List<PointF>) = BitmapOperations.crop(image, polygon)

    /**
     * One turn is -90 degrees, two are -180, three are -270.
     */
    private fun rotate(image: Bitmap, quarterTurns: Int) = BitmapOperations.rotate(image, -90 * quarterTurns)

    private fun filter(image: Bitmap, filter: ImageFilterType) = BitmapOperations.filter(image, filter)
}
