package io.gallero.sdk.barcode

import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem

class BarcodeEanUpcNoExtensionsFilter : BarcodeFilter() {

    override fun acceptsBarcode(barcode: BarcodeItem): Boolean {
        // For EAN and UPC formats the item is accepted only when text equals textWithExtension,
        // meaning no extension was appended; all other formats always pass.
        return when (barcode.barcodeFormat) {
            // Text with extension is added only to UPC/EAN barcodes,
            // we can accept other barcodes formats without further checks:
            BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E ->
                // The content of an extension is added to the general barcode content.
                // If barcode have extension the barcode item content will be longer then actual encoded data.
                barcode.text == barcode.textWithExtension
            else -> true
        }
    }
}
