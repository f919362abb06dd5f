package io.gallero.sdk.barcode.entity

/**
 * Turns a scanned barcode into the title and subtitle that the batch scanner's list shows. The
 * scanner creates it from its class, so an implementation needs a public no-argument constructor.
 */
interface FormattedBarcodeDataMapper {

    /**
     * Must give a result for every item; the return type allows no null.
     */
    fun decodeFormattedData(barcodeItem: BarcodeItem): BarcodeFormattedData
}
