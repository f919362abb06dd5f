/*
 * Converts the scanner model's metadata key enum to the SDK's own enum; the when has no else, so
 * every model key needs a branch here.
 */
@file:JvmName("BarcodeMetadataKeyKt")

package io.gallero.sdk.barcode.entity

fun io.gallero.barcodescanner.model.BarcodeMetadataKey.toSdk() : io.gallero.sdk.barcode.entity.BarcodeMetadataKey {
    return when (this) {
        io.gallero.barcodescanner.model.BarcodeMetadataKey.UpcEanExtension -> io.gallero.sdk.barcode.entity.BarcodeMetadataKey.UpcEanExtension
    }
}
