package io.gallero.barcodescanner.model

/**
 * The outcome of one scan: success is true when at least one barcode was found.
 */
class BarcodeScannerResult(
    val success: Boolean,
    val detectedBarcodes: List<BarcodeItem>
)
