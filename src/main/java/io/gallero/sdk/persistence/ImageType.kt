package io.gallero.sdk.persistence

/**
 * The image files of a page.
 *
 * @param fileName the file's name inside the page's directory, without extension
 */
enum class ImageType(val fileName: String) {
    /**
     * fileName values are the names on disk. Changing one leaves files already stored under the
     * old name unfound.
     */
    ORIGINAL_IMAGE("original"),
    ORIGINAL_IMAGE_PREVIEW("original_preview"),
    DOCUMENT_IMAGE("document"),
    DOCUMENT_IMAGE_PREVIEW("document_preview"),
    UNFILTERED_DOCUMENT_IMAGE("unfiltered_document"),
    UNFILTERED_DOCUMENT_IMAGE_PREVIEW("unfiltered_document_preview"),

    /**
     * Prefix of a filtered preview; the filter's name follows it.
     */
    FILTERED_PREVIEW("filtered_preview_");
}
