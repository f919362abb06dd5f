/*
 * Turns a barcode item into its bare text for the code-only display.
 */
package io.gallero.sdk.ui.view.barcode.dialog

import io.gallero.sdk.barcode.entity.BarcodeItem

internal object BarcodeItemTextMapper : (BarcodeItem) -> CharSequence {
    override fun invoke(item: BarcodeItem) = item.text
}
