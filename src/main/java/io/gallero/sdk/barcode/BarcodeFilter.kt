package io.gallero.sdk.barcode

import io.gallero.sdk.barcode.entity.BarcodeItem

open class BarcodeFilter : IBarcodeFilter {

    /**
     * Check whether barcode passes the filter
     *
     * @param barcode
     * - is the barcode to check by the filter.
     * @return
     * - true, if barcode pass filter.
     */
    override fun acceptsBarcode(barcode: BarcodeItem): Boolean {
        // The base filter accepts everything, so shouldAdd only removes duplicates.
        return true
    }
    
    /**
     * Check whether barcode passes the filter and whether the barcode is a duplicate.
     * A barcode is considered a duplicate if a barcode with the same format, content and metadata
     * has already been added.
     *
     * @param barcode
     * - The barcode to be checked.
     * @param addedBarcodes
     * - Barcodes that have already been accepted.
     * @return
     * - true, if barcode pass filter and is not duplicate.
     */
    override fun shouldAdd(barcode: BarcodeItem, addedBarcodes: List<BarcodeItem>): Boolean {
        // Duplicates are matched by format, raw byte content and metadata, not by text; barcodes
        // differing in metadata alone are both added.
        return acceptsBarcode(barcode) && !addedBarcodes.any { 
            addedBarcode -> addedBarcode.barcodeFormat == barcode.barcodeFormat 
                            && addedBarcode.rawBytes.contentEquals(barcode.rawBytes) 
                            && addedBarcode.metadata == barcode.metadata 
        }
    }
}
