/*
 * Maps each public engine choice to the matching mode of the core BarcodeScanner.
 */
package io.gallero.sdk.barcode.entity

import io.gallero.barcodescanner.BarcodeScanner

enum class EngineMode(val coreEngineMode: BarcodeScanner.EngineMode) {
    LegacyFast(BarcodeScanner.EngineMode.LEGACY_FAST),
    NextGen(BarcodeScanner.EngineMode.NEXT_GEN);
}
