package io.gallero.sdk.ui.view.barcode

import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The scanning results of one barcode screen, shared by its view models: a result pushed with no
 * collector is dropped (no replay, no buffer).
 */
class BarcodeScanningSession {
    private val scannedBarcodes = MutableSharedFlow<BarcodeScanningResult>()

    fun observeBarcodeScanningResults(): SharedFlow<BarcodeScanningResult> = scannedBarcodes

    suspend fun pushNewBarcodeScanningResult(scanningResult: BarcodeScanningResult) {
        // With no buffer, emit suspends until every current collector takes the result, and
        // returns at once when there are none.
        scannedBarcodes.emit(scanningResult)
    }
}
