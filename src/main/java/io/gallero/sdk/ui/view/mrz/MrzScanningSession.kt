/*
 * Relays MRZ scan results to collectors through one shared flow that keeps no replay buffer.
 */
package io.gallero.sdk.ui.view.mrz

import io.gallero.mrzscanner.model.MRZGenericDocument
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class MrzScanningSession {
    private val scannedMrzSubject = MutableSharedFlow<MRZGenericDocument>()


    fun observeMrzScanningResults(): SharedFlow<MRZGenericDocument> = scannedMrzSubject


    /**
     * Suspends until every current collector has taken the result; with no collectors it returns
     * at once and the result is lost.
     */
    suspend fun pushNewMrzScanningResult(mrzScanningResult: MRZGenericDocument){
        scannedMrzSubject.emit(mrzScanningResult)
    }
}
