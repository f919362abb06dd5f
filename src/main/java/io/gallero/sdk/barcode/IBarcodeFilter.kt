package io.gallero.sdk.barcode

import io.gallero.sdk.barcode.entity.BarcodeItem

/**
 * Decides which scanned barcodes a scanner keeps. Scanners store the filter's class and create it
 * again by reflection, so an implementation needs a public no-argument constructor.
 */
interface IBarcodeFilter {

    /**
     * True when [barcode] passes the filter.
     */
    fun acceptsBarcode(barcode: BarcodeItem): Boolean

    /**
     * True when [barcode] passes the filter and is not already among [addedBarcodes].
     */
    fun shouldAdd(barcode: BarcodeItem, addedBarcodes: List<BarcodeItem>): Boolean
}
