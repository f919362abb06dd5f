/*
 * Turns a barcode item into "FORMAT: text" for the type-and-code display.
 */
package io.gallero.sdk.ui.view.barcode.dialog

import io.gallero.sdk.barcode.entity.BarcodeItem

internal object BarcodeItemFormatTextMapper : (BarcodeItem) -> CharSequence {
    override fun invoke(item: BarcodeItem) = item.barcodeFormat.name + ": " + item.text
}
