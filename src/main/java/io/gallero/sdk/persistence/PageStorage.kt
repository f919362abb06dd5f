package io.gallero.sdk.persistence

import io.gallero.sdk.process.ImageFilterType
import java.io.File

/**
 * Where the image files of pages are kept: one directory per page under [pagesDirectory].
 */
interface PageStorage {

    /**
     * The directory holding one directory per page.
     */
    val pagesDirectory: File

    /**
     * Returns where the file goes whether or not it exists yet. The processor writes to these
     * paths before any file is there.
     */
    fun getOriginalImage(pageId: String): File

    fun getOriginalImagePreview(pageId: String): File

    fun getDocumentImage(pageId: String): File

    fun getDocumentImagePreview(pageId: String): File

    fun getUnfilteredDocumentImage(pageId: String): File

    fun getUnfilteredDocumentImagePreview(pageId: String): File

    fun getFilteredImagePreview(pageId: String, filterType: ImageFilterType): File

    /**
     * The page's own directory under pagesDirectory, named by its id.
     */
    fun getPageDir(pageId: String): File

    /**
     * @return the ids of the stored pages
     */
    fun getStoredPages(): List<String>
}
