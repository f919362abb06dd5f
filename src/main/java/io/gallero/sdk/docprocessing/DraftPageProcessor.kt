package io.gallero.sdk.docprocessing

import io.gallero.sdk.persistence.DraftPageFileStorage
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.process.ImageFilterType

/**
 * Edits the draft pages of a scanning session (kept in [DraftPageFileStorage] until they are
 * finalised), as [PageProcessor] edits stored pages.
 */
class DraftPageProcessor(draftPageFileStorage: DraftPageFileStorage) {

    /**
     * The draft storage is the only storage given, so the draft page's images are read from and
     * written to it.
     */
    private val processor = PageProcessor(draftPageFileStorage)

    /** Applies [filter] to the draft page's document image; returns the page with [filter]. */
    fun applyFilter(page: Page, filter: ImageFilterType): Page = processor.applyFilter(page, filter)
}
