package io.gallero.sdk.persistence.cleanup

import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorage
import logging.LoggerFactory

/**
 * Removes the files of pages: from the main storage or from the draft storage.
 *
 * @param pageStorage the main page storage
 * @param draftPageStorage the storage of pages not finalized yet
 */
class Cleaner(private val pageStorage: PageStorage, private val draftPageStorage: PageStorage) {

    private val logger = LoggerFactory.getLogger()

    fun cleanUpPagesData(pages: List<Page>) = removeAll(pageStorage, pages)

    fun cleanUpDraftPagesData(pages: List<Page>) = removeAll(draftPageStorage, pages)

    /**
     * One failing page never stops the others; failures are only logged, so callers get no signal.
     */
    private fun removeAll(storage: PageStorage, pages: List<Page>) {
        pages.forEach { page ->
            val pageDir = storage.getPageDir(page.pageId)
            // A page whose directory is already gone is skipped silently.
            if (pageDir.exists() && !pageDir.deleteRecursively()) {
                logger.logError(TAG, "Can't remove all files of page ${page.pageId}")
            }
        }
    }

    private companion object {
        const val TAG = "Cleaner"
    }
}
