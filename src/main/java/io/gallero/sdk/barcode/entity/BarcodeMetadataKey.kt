package io.gallero.sdk.barcode.entity

/**
 * Keys of a barcode item's extra values.
 */
enum class BarcodeMetadataKey {
    /**
     * The 2 or 5 digit add-on printed beside an EAN/UPC code.
     */
    UpcEanExtension
}
