package io.gallero.sdk.barcode.ui

import androidx.lifecycle.LifecycleOwner

/**
 * Drives a scan-and-count view: starts a run, goes back to scanning, and controls its camera.
 */
interface IBarcodeScanCountViewController {
    /**
     * Starts one run, reported through IBarcodeScanCountViewCallback; setCaptureMode decides where
     * its image comes from.
     */
    fun scanAndCount()

    fun continueScanning()

    fun clearCountedBarcodes()

    fun setCaptureMode(mode: CaptureMode)

    fun setLifecycleOwner(lifecycleOwner: LifecycleOwner)

    fun startPreview()

    fun stopPreview()

    fun restartPreview()

    fun continuousFocus()

    fun takePicture(value: Boolean)

    fun useFlash(value: Boolean)
}
