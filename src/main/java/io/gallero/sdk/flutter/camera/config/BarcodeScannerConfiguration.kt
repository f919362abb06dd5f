/*
 * Holds the main barcode scanner settings and nests the optional extras in a
 * BarcodeScannerAdditionalConfiguration; most properties are nullable and start as null.
 */
package io.gallero.sdk.flutter.camera.config

import androidx.annotation.Keep
import io.gallero.sdk.barcode.entity.BarcodeDocumentFormat
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.EngineMode
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeImageGenerationType

@Keep
class BarcodeScannerConfiguration {
    var barcodeFormats: List<BarcodeFormat>? = null
    var acceptedDocumentFormats: List<BarcodeDocumentFormat>? = null
    var additionalParameters: BarcodeScannerAdditionalConfiguration? = null
    var engineMode: EngineMode? = null
    var autoSnappingSensitivity: Float? = null
    /**
     * Unlike the other properties, this one is non-null and defaults to NONE, so it always has a
     * value.
     */
    var barcodeImageGenerationType: BarcodeImageGenerationType = BarcodeImageGenerationType.NONE
}
