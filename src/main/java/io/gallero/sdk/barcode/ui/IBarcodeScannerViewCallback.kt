package io.gallero.sdk.barcode.ui

import camera.CaptureInfo
import io.gallero.sdk.barcode.entity.BarcodeItem

/**
 * What [BarcodeScannerView] tells its owner: the camera opened, a picture was taken (auto-snapping),
 * a code of the selection overlay was tapped.
 */
interface IBarcodeScannerViewCallback {
    /**
     * BarcodeScannerView posts this through the view, so it arrives on the UI thread.
     */
    fun onCameraOpen()
    fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo)
    fun onSelectionOverlayBarcodeClicked(barcodeItem: BarcodeItem)
}
