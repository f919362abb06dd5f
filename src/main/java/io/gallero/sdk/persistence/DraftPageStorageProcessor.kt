package io.gallero.sdk.persistence

import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.process.ImageProcessor
import java.io.IOException

class DraftPageStorageProcessor(
    contourDetector: ContourDetector,
    draftPageStorage: DraftPageStorage,
    private val mainPageStorage: PageStorage,
    pageStorageSettings: PageStorageSettings,
    imageProcessor: ImageProcessor,
    imageFileIOProcessor: ImageFileIOProcessor
) : PageStorageProcessor(
    contourDetector,
    draftPageStorage,
    pageStorageSettings,
    imageProcessor,
    imageFileIOProcessor
) {

    /**
     * This should be used for transfer every draft page to "main" storage
     */
    fun finalizeDraftPage(page: Page) {
        try {
            val draftPageDir = pageStorage.getPageDir(page.pageId)
            val mainPageDir = mainPageStorage.getPageDir(page.pageId)
            if (draftPageDir.exists() && draftPageDir.isDirectory) {
                // renameTo fails when the main folder already exists or lies on a different file
                // system. In that case the draft is copied into the main folder and then removed.
                val moved = draftPageDir.renameTo(mainPageDir) ||
                    (draftPageDir.copyRecursively(mainPageDir, overwrite = true) &&
                        draftPageDir.deleteRecursively())
                if (!moved) {
                    throw IOException("Couldn't move draft pages")
                }
            }
        } catch (e: IOException) {
            logger.error(e)
        }
    }
}
