package io.gallero.sdk.ui.view.camera

import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.utils.Event

/**
 * Navigation of the document scanner screens.
 */
sealed class DocumentScannerNavigationEvent : Event {
    /** Scanning is over: the [snappedPages] are stored; the settings are handed back with them. */
    data class CloseSnapping(
        val snappedPages: List<Page>,
        val flashEnabled: Boolean,
        val multiPageEnabled: Boolean,
        val autoSnappingEnabled: Boolean,
    ) : DocumentScannerNavigationEvent()
}
