package io.gallero.sdk.barcode

import io.gallero.barcodescanner.model.BarcodeScannerConfig
import io.gallero.sdk.barcode.entity.toCore

/**
 * Map the public [io.gallero.sdk.barcode.entity.BarcodeScannerConfig] barcode scanner data structure to the internal
 * mirror data structure used by the Barcode Scanner library.
 */
fun io.gallero.sdk.barcode.entity.BarcodeScannerConfig.toCore(): BarcodeScannerConfig = BarcodeScannerConfig(
    barcodeFormats = this.barcodeFormats.map { it.toCore() },
    engineMode = this.engineMode.coreEngineMode,
    minimumTextLength = this.additionalConfig.minimumTextLength,
    maximumTextLength = this.additionalConfig.maximumTextLength,
    minimum1DQuietZoneSize = this.additionalConfig.minimum1DQuietZoneSize,
    gs1Handling = this.additionalConfig.gs1Handling.value,
    msiPlesseyChecksumAlgorithm = this.additionalConfig.msiPlesseyChecksumAlgorithms.map{ it.value }.reduceOrNull { a, b -> a or b } ?: 0,
    stripCheckDigits = this.additionalConfig.stripCheckDigits,
    useLowPowerMode = this.additionalConfig.lowPowerMode,
    codeDensity = this.additionalConfig.codeDensity.value
)
