/*
 * Accepts a barcode only when its metadata has a UpcEanExtension entry; every other barcode is
 * rejected.
 */
package io.gallero.sdk.barcode

import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeMetadataKey

class BarcodeExtensionsFilter : BarcodeFilter() {

    override fun acceptsBarcode(barcode: BarcodeItem): Boolean {
        return barcode.metadata.containsKey(BarcodeMetadataKey.UpcEanExtension)
    }
}
