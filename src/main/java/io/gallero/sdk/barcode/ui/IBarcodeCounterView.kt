package io.gallero.sdk.barcode.ui

import io.gallero.sdk.barcode.GalleroBarcodeDetector

/**
 * A view that scans and counts barcodes: set up its camera, then its detection, then drive it
 * through its controllers.
 */
interface IBarcodeCounterView {
    /**
     * Call before initDetectionBehavior and before using any controller.
     */
    fun initCamera()

    fun initDetectionBehavior(barcodeDetector: GalleroBarcodeDetector, callback: IBarcodeScanCountViewCallback?)

    fun getViewController(): IBarcodeScanCountViewController

    fun getCameraConfiguration(): IBarcodeScanCountViewCameraConfiguration

    fun getCounterOverlayController(): IBarcodeScanCountSelectionOverlayController
}
