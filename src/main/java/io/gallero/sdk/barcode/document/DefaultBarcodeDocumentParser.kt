/*
 * Implements BarcodeDocumentParser by handing each input string to one core parser made per
 * instance and returning its result unchanged, null included.
 */
package io.gallero.sdk.barcode.document

import io.gallero.barcodescanner.model.BarCodeFormattedResult

class DefaultBarcodeDocumentParser : BarcodeDocumentParser {

    private val barcodeDocumentParser = io.gallero.barcodescanner.BarcodeDocumentParser()

    override fun parseDocument(input: String): BarCodeFormattedResult? {
        return barcodeDocumentParser.parseDocument(input)
    }
}
