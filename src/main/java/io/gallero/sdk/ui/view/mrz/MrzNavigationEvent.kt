/*
 * Navigation event for the MRZ screen that carries the confirmed scanned document.
 */
package io.gallero.sdk.ui.view.mrz

import io.gallero.mrzscanner.model.MRZGenericDocument
import io.gallero.sdk.ui.utils.Event

sealed class MrzNavigationEvent : Event {
    data class MrzScanned(val mrzRecognitionResult: MRZGenericDocument) : MrzNavigationEvent()
}
