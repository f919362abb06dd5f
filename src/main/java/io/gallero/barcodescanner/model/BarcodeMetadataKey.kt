package io.gallero.barcodescanner.model

/**
 * Keys of the extra values that the scanner reports beside a barcode's text.
 */
enum class BarcodeMetadataKey {
    /**
     * The 2 or 5 digit add-on printed beside an EAN/UPC code.
     */
    UpcEanExtension
}
