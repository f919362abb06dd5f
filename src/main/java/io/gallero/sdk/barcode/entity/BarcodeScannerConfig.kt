/*
 * Immutable settings for a barcode scan: which barcode and document formats to accept, the engine
 * mode, preview-frame saving and extra options.
 */
package io.gallero.sdk.barcode.entity

data class BarcodeScannerConfig(
    val barcodeFormats: List<BarcodeFormat> = BarcodeFormat.COMMON_CODES,
    val acceptedDocumentFormats: List<BarcodeDocumentFormat> = listOf(),
    val engineMode: EngineMode = EngineMode.NextGen,
    val saveCameraPreviewFrame: Boolean = false,
    val additionalConfig: BarcodeScannerAdditionalConfig = BarcodeScannerAdditionalConfig(),
)
