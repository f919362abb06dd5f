package io.gallero.sdk.pdf

/**
 * A utility to convert PDF into a list of images.
 */
interface PdfImagesExtractor {

    /**
     * Selects which backend is used to turn PDF pages into images.
     */
    enum class Type {
        ANDROID_PDF_WRITER, PDFIUM
    }

    companion object
}
