package io.gallero.sdk.barcode.document

import io.gallero.barcodescanner.model.BarCodeFormattedResult

/**
 * Recognises the document that a barcode's text holds.
 */
interface BarcodeDocumentParser {

    /**
     * Returns the recognised document format, or null when the text is no known document.
     */
    fun parseDocument(input: String): BarCodeFormattedResult?
}
