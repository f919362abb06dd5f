/*
 * Declares the navigation event sent when generic-document scanning ends, carrying a list of
 * wrapped scanned documents.
 */
package io.gallero.sdk.ui.view.genericdocument

import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.sdk.ui.result.ResultWrapper
import io.gallero.sdk.ui.utils.Event

sealed class GenericDocumentNavigationEvent : Event {
    data class DocumentScanningFinished(
        val resultDocumentIds: List<ResultWrapper<GenericDocument>>
    ) : GenericDocumentNavigationEvent()
}
