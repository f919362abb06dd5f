package blob

/**
 * The kinds of data files (blobs) that the SDK prepares; [filename] is where
 * `BlobStoreStrategy.getLocalFileFor` keeps one (the OCR blobs' own folder for [OCR_BLOBS]).
 */
enum class BlobType(val filename: String, val isOcrBlob: Boolean) {
    /**
     * Empty file name: OCR blobs keep their own names inside their folder.
     */
    OCR_BLOBS("", true),
    PDF_FONT("pdf_font.ttf", false),
}
