package io.gallero.sdk.persistence

import android.graphics.PointF
import android.os.Parcelable
import io.gallero.sdk.process.ImageFilterType
import kotlinx.parcelize.Parcelize

/**
 * A stored page. Its image files live in the page's directory of a [PageStorage], named by [pageId].
 *
 * @param pageId the page's id, also the name of its directory
 * @param pageImageSource where the page's image came from
 * @param polygon the document's corners in the original image (top left, top right, bottom right,
 * bottom left), each side 0..1 of the image's
 * @param filter the filter of the page's document image
 */
@Parcelize
data class Page(
    val pageId: String,
    val pageImageSource: PageImageSource = PageImageSource.UNDEFINED,
    val polygon: List<PointF> = FULL_FRAME,
    val filter: ImageFilterType = ImageFilterType.NONE
) : Parcelable {

    /**
     * An image size in pixels, as the Flutter side sends it.
     */
    data class Size(val width: Int = 0, val height: Int = 0)

    /**
     * FULL_FRAME is a getter, so each call returns new PointF objects. PointF is mutable, and a
     * shared list would let one page's edit move another page's corners.
     */
    companion object {
        /**
         * The whole image.
         */
        val FULL_FRAME: List<PointF>
            get() = listOf(PointF(0f, 0f), PointF(1f, 0f), PointF(1f, 1f), PointF(0f, 1f))
    }
}
