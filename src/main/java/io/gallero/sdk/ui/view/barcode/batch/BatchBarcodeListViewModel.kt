package io.gallero.sdk.ui.view.barcode.batch

import io.gallero.sdk.barcode.entity.BarcodeItem

/**
 * Two items match when both format and textWithExtension are equal.
 */
private fun List<BarcodeItem>.containsBarcodeItem(barcode: BarcodeItem): Boolean =
    any { barcode.barcodeFormat == it.barcodeFormat && barcode.textWithExtension == it.textWithExtension }
