package io.gallero.sdk.ui.view.barcode

import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.utils.Event

/**
 * What the barcode camera view model tells the screens. The constructors take the names the view
 * model writes, the properties the names the screens read.
 */
sealed class BarcodeNavigationEvents : Event {

    /** A result to return, with the saved picture or preview frame when one was asked for. */
    class BarcodeScanned(
        barcodeScanningResult: BarcodeScanningResult,
        val barcodeImagePath: String? = null,
        previewFramePath: String? = null,
        val delayAfterScanMs: Long? = null,
    ) : BarcodeNavigationEvents() {
        /**
         * The view model's names become the screens' ones: barcodeScanningResult is read as
         * result, previewFramePath as barcodePreviewFramePath.
         */
        val result = barcodeScanningResult
        val barcodePreviewFramePath = previewFramePath
    }

    /** Codes chosen on the selection overlay, by a tap or (automaticSelection) by themselves. */
    class BarcodesSelected(
        barcodeItems: List<BarcodeItem>,
        stopCamera: Boolean,
        delayAfterScanMillis: Long? = null,
    ) : BarcodeNavigationEvents() {
        val selected = barcodeItems
        /**
         * The screens read this as automaticSelection.
         */
        val automaticSelection = stopCamera
        /**
         * Same name as BarcodeScanned's delay, so the screens read both alike.
         */
        val delayAfterScanMs = delayAfterScanMillis
    }

    /** A result that waits for the user's confirmation. */
    class ShowConfirmationDialog(barcodeScanningResult: BarcodeScanningResult) : BarcodeNavigationEvents() {
        /**
         * Read under the same name, result, as in BarcodeScanned.
         */
        val result = barcodeScanningResult
    }

    /** The auto-cancel timeout ran out. */
    object SnappingTimeOut : BarcodeNavigationEvents()
}
