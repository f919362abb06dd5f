package io.gallero.barcodescanner.model

import io.gallero.barcodescanner.BarcodeScanner

/**
 * The scanner's settings, as mapped from the SDK's config.
 *
 * ZXing has no setting for the 1D quiet zone, the GS1 handling, the MSI-Plessey checksums or the
 * code density: the scanner keeps them but does not act on them.
 *
 * @param barcodeFormats the symbologies to look for; an empty list looks for all that ZXing reads.
 * @param engineMode NEXT_GEN searches harder than LEGACY_FAST in live frames.
 * @param minimumTextLength shorter texts are dropped; 0 for no limit.
 * @param maximumTextLength longer texts are dropped; 0 for no limit.
 * @param msiPlesseyChecksumAlgorithm the OR-ed bits of the MSI-Plessey checksum algorithms.
 * @param stripCheckDigits drops the check digit from EAN and UPC texts.
 * @param useLowPowerMode never searches harder in live frames.
 */
data class BarcodeScannerConfig(
    val barcodeFormats: List<BarcodeType>,
    val engineMode: BarcodeScanner.EngineMode,
    val minimumTextLength: Int,
    val maximumTextLength: Int,
    val minimum1DQuietZoneSize: Int,
    val gs1Handling: Int,
    val msiPlesseyChecksumAlgorithm: Int,
    val stripCheckDigits: Boolean,
    val useLowPowerMode: Boolean,
    val codeDensity: Int
)
