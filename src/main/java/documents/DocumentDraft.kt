package documents

import io.gallero.sdk.persistence.Page

/**
 * Pages waiting to become documents.
 *
 * @property name the base name of the documents made from the draft, without extension
 * @property isCombined true: all pages go into one document; false: one document per page
 */
class DocumentDraft(
    val name: String,
    val isCombined: Boolean,
    private val pages: List<Page>
) {

    fun pageCount(): Int = pages.size

    fun pages(): List<Page> = pages

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 until pageCount().
     */
    fun page(index: Int): Page = pages[index]
}
