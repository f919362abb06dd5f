package io.gallero.sdk.persistence

import io.gallero.sdk.process.ImageFilterType
import java.io.File

/**
 * Part of Page storage functionality.
 * The purpose of storage is storing Page image files with associated metadata:
 * path to "original", "document" and "preview" images.
 */
abstract class PageStorageBase(pageStorageSettings: PageStorageSettings) : PageStorage {

    /**
     * Settings are read on every path lookup, so the extension rule applies to all page files
     * consistently.
     */
    private val settings = pageStorageSettings

    /**
     * Resolved on every call rather than cached, so each path follows the current pages directory.
     */
    protected fun pagesDir() = pagesDirectory

    // Appends the configured image format extension to the file name if enabled
    private fun String.withExtension(): String {
        // Example: with the extension enabled and a format extension of ".jpg", the name
        // "original" becomes "original.jpg"; with it disabled the bare name is used, so files
        // saved under one setting are not found under the other.
        return if (settings.addImageFileFormatExtension)
            // The extension is appended as is, so it must already include its leading dot.
            this + settings.imageFormat.formatExtension
        else
            this
    }

    /**
     * Get Page's "Original" image
     *
     * @param pageId page id
     * @return file with the original page image
     */
    override fun getOriginalImage(pageId: String): File =
        pagesDir().resolve(pageId).resolve(ImageType.ORIGINAL_IMAGE.fileName.withExtension())

    /**
     * Get Page's "Original" image preview
     *
     * @param pageId page id
     * @return file with the original image preview
     */
    override fun getOriginalImagePreview(pageId: String): File =
        pagesDir().resolve(pageId).resolve(ImageType.ORIGINAL_IMAGE_PREVIEW.fileName.withExtension())

    /**
     * Get Page's "Document" image, which is generated from "Original" image after processing
     *
     * @param pageId page id
     * @return file with the document page image
     */
    override fun getDocumentImage(pageId: String): File =
        pagesDir().resolve(pageId).resolve(ImageType.DOCUMENT_IMAGE.fileName.withExtension())

    /**
     * Get Page's "Document" image preview
     *
     * @param pageId page id
     * @return file with the document image preview
     */
    override fun getDocumentImagePreview(pageId: String): File =
        pagesDir().resolve(pageId).resolve(ImageType.DOCUMENT_IMAGE_PREVIEW.fileName.withExtension())

    /**
     * Get Page's "Unfiltered Document" image, which is generated from "Original" image after processing
     *
     * @param pageId page id
     * @return file with the unfiltered document image
     */
    override fun getUnfilteredDocumentImage(pageId: String): File =
        pagesDir().resolve(pageId).resolve(ImageType.UNFILTERED_DOCUMENT_IMAGE.fileName.withExtension())

    /**
     * Get Page's "Unfiltered Document" image preview
     *
     * @param pageId page id
     * @return file with the unfiltered document image preview
     */
    override fun getUnfilteredDocumentImagePreview(pageId: String): File =
        pagesDir().resolve(pageId).resolve(ImageType.UNFILTERED_DOCUMENT_IMAGE_PREVIEW.fileName.withExtension())

    /**
     * Get filtered preview of Page
     *
     * @param pageId page id
     * @param filterType filter to get preview for
     * @return file with the filtered document preview
     */
    override fun getFilteredImagePreview(pageId: String, filterType: ImageFilterType): File =
        pagesDir().resolve(pageId).resolve((ImageType.FILTERED_PREVIEW.fileName + filterType.filterName).withExtension())

    /**
     * Get Page directory
     *
     * @param pageId page id
     * @return Page root directory
     */
    override fun getPageDir(pageId: String) = pagesDir().resolve(pageId)

    /**
     * Get stored page ID list
     *
     * @return stored page ID list
     */
    override fun getStoredPages() = pagesDir().list().toList()

}
