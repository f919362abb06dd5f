/*
 * Switches to the main dispatcher, asks the plugin's getFormattedData for a barcode's title and
 * subtitle, and suspends the caller until that value comes back.
 */
package io.gallero.sdk.flutter

import io.gallero.sdk.barcode.entity.BarcodeFormattedData
import io.gallero.sdk.barcode.entity.BarcodeItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Requests the formatted data on the main dispatcher.
internal suspend fun decodeFormattedData(barcodeItem: BarcodeItem): BarcodeFormattedData = withContext(Dispatchers.Main) {
    GalleroSdkUiPlugin.getFormattedData(barcodeItem)
}
