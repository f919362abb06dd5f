package io.gallero.sdk.persistence

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.process.ImageFilterType
import java.io.File

/**
 * The Page storage. Acts as main storage for all file system operations related to storage.
 * Uses [PageStorageProcessor] for image processing and [FileIOProcessor] for reading image files.
 *
 * @param processor processor to handle the image data processing
 * @param pageStorage page storage with read/write capabilities
 * @param fileIOProcessor processor used to read image files
 */
open class PageFileStorage(private val processor: PageStorageProcessor,
                           private val pageStorage: PageStorage,
                           private val fileIOProcessor: FileIOProcessor) {

    /**
     * Types of the files related to a Page
     */
    enum class PageFileType {
        /**
         * Contains Original image (full resolution) of the Page
         */
        ORIGINAL,

        /**
         * Contains Document image (fully processed) of the Page
         */
        DOCUMENT,

        /**
         * Contains Unfiltered Document image (full resolution) of the Page
         */
        UNFILTERED_DOCUMENT;
    }

    /**
     * Add new Page
     *
     * @param image image of the Page
     * @return page object
     */
    fun add(image: Bitmap, configuration: PageStorageProcessor.Configuration = PageStorageProcessor.Configuration.DEFAULT()) =
        processor.createPage(image, configuration)

    /**
     * Add new Page
     *
     * @param image image of the Page
     * @return page object
     */
    fun add(image: ByteArray, configuration: PageStorageProcessor.Configuration = PageStorageProcessor.Configuration.DEFAULT()) =
        processor.createPage(image, configuration)

    /**
     * Add new Page
     *
     * @param image image of the Page
     * @return page id
     */
    fun add(image: Bitmap) = add(image, PageStorageProcessor.Configuration.DEFAULT()).pageId

    /**
     * Adds new page using the given page image source.
     * See [PageImageSource] on how to use this function
     *
     * @param image             Input image.
     * @param pageImageSource   The source of the image.
     * @return page id
     */
    fun add(image: Bitmap, pageImageSource: io.gallero.sdk.persistence.PageImageSource): String {
        // Only the page image source is set here; every other configuration field keeps the
        // default the Configuration constructor gives it, so this is not necessarily the same as
        // DEFAULT() with one field changed.
        return add(image, PageStorageProcessor.Configuration(pageImageSource = pageImageSource)).pageId
    }

    /**
     * Add new Page
     *
     * @param image image of the Page
     * @return page id
     */
    fun add(image: ByteArray) = add(image, PageStorageProcessor.Configuration.DEFAULT()).pageId

    /**
     * Adds new page using the given page image source..
     * See [PageImageSource] on how to use this function
     *
     * @param image             Input image.
     * @param pageImageSource   The source of the image.
     * @return page id
     */
    fun add(image: ByteArray, pageImageSource: io.gallero.sdk.persistence.PageImageSource): String {
        // Only the page image source is set here; every other configuration field keeps the
        // default the Configuration constructor gives it.
        return add(image, PageStorageProcessor.Configuration(pageImageSource = pageImageSource)).pageId
    }

    /**
     * Reads an image file
     *
     * @param imageFile image file to read
     * @param options Bitmap options for managing decode performance and quality
     * @return Loaded bitmap
     */
    fun getImage(imageFile: File, options: BitmapFactory.Options? = null): Bitmap? {
        // Like the page-id overloads, this returns a nullable Bitmap, so callers must handle a
        // file that could not be decoded.
        return fileIOProcessor.readImage(imageFile, options)
    }

    /**
     * Gets Page's file
     *
     * @param pageId Page id
     * @param type Type of the image file to load
     * @param options Bitmap options for managing decode performance and quality
     * @return Loaded bitmap
     */
    fun getImage(pageId: String, type: PageFileType, options: BitmapFactory.Options? = null): Bitmap? {

        // The file path is resolved without checking that it exists, so an unknown page id or a
        // missing image type is only noticed when reading.
        val file = when (type) {
            PageFileType.ORIGINAL ->
                pageStorage.getOriginalImage(pageId)
            PageFileType.DOCUMENT ->
                pageStorage.getDocumentImage(pageId)
            PageFileType.UNFILTERED_DOCUMENT ->
                pageStorage.getUnfilteredDocumentImage(pageId)
        }

        return fileIOProcessor.readImage(file, options)
    }

    /**
     * Gets Page's preview file
     *
     * @param pageId Page id
     * @param type Type of the image file to load
     * @param options Bitmap options for managing decode performance and quality (loads normally by default)
     * @return Loaded bitmap
     */
    fun getPreviewImage(pageId: String, type: PageFileType, options: BitmapFactory.Options? = null): Bitmap? {

        // Preview files are separate from the full-resolution files; each type maps to its own
        // preview path under the page directory.
        val file = when (type) {
            PageFileType.ORIGINAL ->
                pageStorage.getOriginalImagePreview(pageId)
            PageFileType.DOCUMENT ->
                pageStorage.getDocumentImagePreview(pageId)
            PageFileType.UNFILTERED_DOCUMENT ->
                pageStorage.getUnfilteredDocumentImagePreview(pageId)
        }

        return fileIOProcessor.readImage(file, options)
    }

    /**
     * Get [Uri] of Page's file
     *
     * @param pageId Page id
     * @param type Type of the image file to load
     * @return Uri of the file
     */
    fun getImageURI(pageId: String, type: PageFileType): Uri {
        // Uri.fromFile builds a file Uri from the path only; the file is not required to exist, so
        // the Uri may point to nothing.
        return when (type) {
            PageFileType.ORIGINAL ->
                Uri.fromFile(pageStorage.getOriginalImage(pageId))
            PageFileType.DOCUMENT ->
                Uri.fromFile(pageStorage.getDocumentImage(pageId))
            PageFileType.UNFILTERED_DOCUMENT ->
                Uri.fromFile(pageStorage.getUnfilteredDocumentImage(pageId))
        }
    }

    /**
     * Get [Uri] of Page's preview file
     *
     * @param pageId Page id
     * @param type Type of the image file to load
     * @return Uri of the file
     */
    fun getPreviewImageURI(pageId: String, type: PageFileType): Uri {
        return when (type) {
            PageFileType.ORIGINAL ->
                Uri.fromFile(pageStorage.getOriginalImagePreview(pageId))
            PageFileType.DOCUMENT ->
                Uri.fromFile(pageStorage.getDocumentImagePreview(pageId))
            PageFileType.UNFILTERED_DOCUMENT ->
                Uri.fromFile(pageStorage.getUnfilteredDocumentImagePreview(pageId))
        }
    }

    /**
     * Sets a Bitmap image and its preview to some existing Page.
     *
     * @param image Bitmap image to set
     * @param existingPageId Existing Page ID.
     * @param type Type of the image file to replace
     */
    fun setImageForId(image: Bitmap, existingPageId: String, type: PageFileType) {

        // Both the image and its preview path are chosen from the same type, so the pair stays
        // consistent for that page.
        val imageFile = when (type) {
            PageFileType.ORIGINAL ->
                pageStorage.getOriginalImage(existingPageId)
            PageFileType.DOCUMENT ->
                pageStorage.getDocumentImage(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT ->
                pageStorage.getUnfilteredDocumentImage(existingPageId)
        }

        val previewFile = when (type) {
            PageFileType.ORIGINAL ->
                pageStorage.getOriginalImagePreview(existingPageId)
            PageFileType.DOCUMENT ->
                pageStorage.getDocumentImagePreview(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT ->
                pageStorage.getUnfilteredDocumentImagePreview(existingPageId)
        }

        // The full image is written before the preview is generated from the same input; if the
        // first write throws, the old preview is left untouched and still matches the old image.
        processor.saveBitmapTo(imageFile, image)
        processor.createPreviewTo(previewFile, image)
    }


    /**
     * Sets a Byte array image and its preview for some existing Page.
     *
     * @param image Byte array image to set
     * @param existingPageId Existing Page ID.
     * @param type Type of the image file to replace
     */
    fun setImageForId(image: ByteArray, existingPageId: String, type: PageFileType) {

        val imageFile = when (type) {
            PageFileType.ORIGINAL ->
                pageStorage.getOriginalImage(existingPageId)
            PageFileType.DOCUMENT ->
                pageStorage.getDocumentImage(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT ->
                pageStorage.getUnfilteredDocumentImage(existingPageId)
        }

        val previewFile = when (type) {
            PageFileType.ORIGINAL ->
                pageStorage.getOriginalImagePreview(existingPageId)
            PageFileType.DOCUMENT ->
                pageStorage.getDocumentImagePreview(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT ->
                pageStorage.getUnfilteredDocumentImagePreview(existingPageId)
        }

        // The bytes are stored as given, and the preview is generated from the same bytes, so both
        // files reflect one input.
        processor.saveByteArrayTo(imageFile, image)
        processor.createPreviewTo(previewFile, image)
    }

    /**
     * Sets a Bitmap image as filtered preview to some existing Page.
     *
     * @param filteredPreview Bitmap with filtered preview to set
     * @param existingPageId Existing Page ID.
     * @param filter the filter type which is applied to the filtered preview
     */
    fun setFilteredPreviewForId(filteredPreview: Bitmap, existingPageId: String, filter: ImageFilterType) =
        processor.saveBitmapTo(pageStorage.getFilteredImagePreview(existingPageId, filter), filteredPreview)

    /**
     * Generates filtered preview image and then sets it into and existing Page.
     *
     * Generated filtered preview can be later retrieved using the [getFilteredPreviewImage] or
     * [getFilteredPreviewImageURI] methods.
     *
     * @param filteredImage Bitmap image using which the filtered preview has to be generated.
     * @param existingPageId Existing Page ID.
     * @param filter the filter type which is applied to generate & store the filtered preview
     */
    fun generateAndSetFilteredPreviewForId(filteredImage: Bitmap, existingPageId: String, filter: ImageFilterType): Bitmap {
        // Unlike setFilteredPreviewForId, this scales the input down into a preview rather than
        // writing it as is, and returns the generated preview.
        val previewFile = pageStorage.getFilteredImagePreview(existingPageId, filter)
        return processor.createPreviewTo(previewFile, filteredImage)
    }

    /**
     * Generates filtered preview image and then sets it into and existing Page.
     *
     * Generated filtered preview can be later retrieved using the [getFilteredPreviewImage] or
     * [getFilteredPreviewImageURI] methods.
     *
     * @param filteredImage Byte array image using which the filtered preview has to be generated.
     * @param existingPageId Existing Page ID.
     * @param filter the filter type which is applied to generate & store the filtered preview
     */
    fun generateAndSetFilteredPreviewForId(filteredImage: ByteArray, existingPageId: String, filter: ImageFilterType): Bitmap {
        val previewFile = pageStorage.getFilteredImagePreview(existingPageId, filter)
        return processor.createPreviewTo(previewFile, filteredImage)
    }

    /**
     * Sets a Byte array image as filtered preview to some existing Page.
     *
     * @param filteredPreview Byte array with filtered preview to set
     * @param existingPageId Existing Page ID.
     * @param filter the filter type which is applied to the filtered preview
     */
    fun setFilteredPreviewForId(filteredPreview: ByteArray, existingPageId: String, filter: ImageFilterType) =
        processor.saveByteArrayTo(pageStorage.getFilteredImagePreview(existingPageId, filter), filteredPreview)

    /**
     * Gets filtered preview file for the supplied Page.
     *
     * @param pageId Page id
     * @param filter filter to fetch preview for
     * @param options Bitmap options for managing decode performance and quality
     * @return Loaded Bitmap with the filtered channel
     */
    fun getFilteredPreviewImage(pageId: String, filter: ImageFilterType, options: BitmapFactory.Options? = null): Bitmap? {
        // Returns null when no preview exists for this filter, so callers can fall back to
        // generating one.
        val image = pageStorage.getFilteredImagePreview(pageId, filter)
        return fileIOProcessor.readImage(image, options)
    }

    /**
     * Get [Uri] of Page's filtered preview file.
     *
     * @param pageId Page id
     * @param filter filter to get preview for
     * @return Uri of the file
     */
    fun getFilteredPreviewImageURI(pageId: String, filter: ImageFilterType): Uri {
        return Uri.fromFile(pageStorage.getFilteredImagePreview(pageId, filter))
    }

    /**
     * Remove Page by ID
     *
     * @param pageId Page id
     * @return true if the page was successfully removed or did not exist, otherwise false
     */
    fun remove(pageId: String): Boolean {
        // A missing directory counts as success, so removing the same page twice returns true both
        // times.
        val pageDir = pageStorage.getPageDir(pageId)
        if (pageDir.exists()) {
            //Remove the Page directory:
            return pageDir.deleteRecursively()
        }
        return true
    }

    /**
     * Remove filtered preview images for Page
     *
     * @param pageId Page id
     */
    fun removeFilteredPreviewImages(pageId: String) {
        // Every filter type is checked because previews are stored per filter; files that were
        // never generated are skipped.
        ImageFilterType.values().forEach { filterType ->
            val file = pageStorage.getFilteredImagePreview(pageId, filterType)
            if (file.exists())
                // The result of delete is ignored, so a file that cannot be removed fails
                // silently.
                file.delete()
        }
    }

    /**
     * Remove all stored Pages.
     *
     * @return true if all pages were successfully removed
     */
    fun removeAll(): Boolean {
        // Deletes every page at once; a missing root directory counts as success.
        val rootDir = pageStorage.pagesDirectory
        if (rootDir.exists()) {
            return rootDir.deleteRecursively()
        }
        return true
    }

    /**
     * Removes all pages except the pages with the supplied IDs
     *
     * @param pageIds ids of pages to be excluded from deletion
     */
    fun removeAllExcept(pageIds: List<String>) {
        val rootDir = pageStorage.pagesDirectory
        // listFiles returns null when the directory is missing or unreadable; in that case nothing
        // is removed.
        val files: Array<File>? = rootDir.listFiles()
        val remove: MutableList<File> = ArrayList()
        if (files != null) {
            for (file in files) {
                // Directory names are matched against ids, so any entry in the pages directory not
                // named by an id is deleted, including non-page files.
                if (!pageIds.contains(file.name)) {
                    remove.add(file)
                }
            }
        }

        // Deletion happens after the listing is complete, so the directory is not modified while
        // it is being walked.
        for (file in remove) {
            file.deleteRecursively()
        }
    }

    /**
     * Removes all Page files for all supplied IDs
     *
     * @param pageIds IDs of Pages to remove
     */
    fun removeAll(pageIds: List<String>) {
        val rootDir = pageStorage.pagesDirectory
        if (rootDir.exists()) {
            val files: Array<File>? = rootDir.listFiles()
            if (files != null) {
                // Ids not found on disk are ignored; only directories whose names match a given id
                // are removed.
                val remove = files.filter { file -> file.name in pageIds }
                for (file in remove) {
                    file.deleteRecursively()
                }
            }
        }
    }

    /**
     * Receive stored page ID list
     *
     * @return stored page ID list
     */
    val storedPages: List<String>
        get() {
           // Returns the names of the entries in the pages directory, each taken as a page id.
           return pageStorage.getStoredPages()
        }
}
