package io.gallero.sdk.ui.view.barcode.dialog

import io.gallero.sdk.barcode.entity.BarcodeScanningResult

/**
 * Implemented by the activity that shows BarcodeConfirmationDialog. A rejection may be reported by
 * the retry button or by a cancel.
 */
interface BarcodeConfirmationDialogInterface {

    /**
     * Action on confirm the barcode.
     *
     * @param barcodeScanningResult in case of confirmation.
     */
    fun onBarcodeConfirmed(barcodeScanningResult: BarcodeScanningResult)

    /**
     * Action on reject the barcode result.
     */
    fun onBarcodeRejected()
}
