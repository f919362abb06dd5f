package io.gallero.sdk.barcode.ui

import io.gallero.sdk.barcode.entity.BarcodeItem

/**
 * Told by [BarcodeScanAndCountView] about the camera and each scan-and-count run.
 */
interface IBarcodeScanCountViewCallback {
    /**
     * Concerns the camera only; it belongs to no scan-and-count run.
     */
    fun onCameraOpen()

    fun onScanAndCountStarted()

    /** The codes found by this run; the running counts are in [BarcodeScanAndCountView.getCountedBarcodes]. */
    fun onScanAndCountFinished(barcodes: List<BarcodeItem>)

    /** The run was refused because the licence is not valid. */
    fun onLicenseError()
}
