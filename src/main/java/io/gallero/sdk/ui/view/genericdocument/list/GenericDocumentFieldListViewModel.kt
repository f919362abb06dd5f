/*
 * Mirrors a scanning session's recognition results into state flows for a document field list
 * screen and turns user actions into session calls. Each emitted state overwrites the document
 * list and the average confidence. Opening or closing details pauses or resumes scanning alongside
 * the detailsOpened flag. Submitting stores every session document as a result, then navigates
 * with the returned wrappers.
 */
package io.gallero.sdk.ui.view.genericdocument.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.result.ResultWrapper
import io.gallero.sdk.ui.utils.Router
import io.gallero.sdk.ui.utils.RouterImpl
import io.gallero.sdk.ui.view.genericdocument.DocumentRecognitionState
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentNavigationEvent
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentScanningSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging.LoggerFactory

class GenericDocumentFieldListViewModel(
    private val scanningSession: GenericDocumentScanningSession,
    private val resultRepository: ResultRepository<Any>,
) : ViewModel(), IGenericDocumentFieldListView.ViewModel, Router by RouterImpl() {

    override val documents = MutableStateFlow<List<GenericDocument>>(emptyList())

    override val averageConfidence = MutableStateFlow(0.0)

    override val detailsOpened = MutableStateFlow(false)

    init {
        // Collection runs in viewModelScope, so it stops when the ViewModel is cleared; catch logs
        // an upstream error, after which no further states arrive.
        scanningSession.observeDocumentRecognitionResults()
            .onEach { processRecognitionResult(it) }
            .catch { error -> LoggerFactory.getLogger().error(error) }
            .launchIn(viewModelScope)
    }

    private fun processRecognitionResult(documentRecognitionState: DocumentRecognitionState) {
        averageConfidence.value = documentRecognitionState.averageConfidence
        // Values replace the whole list rather than merging into it; list order follows the map's
        // iteration order.
        documents.value = documentRecognitionState.documents.values.toList()
    }

    override fun clearClick() {
        scanningSession.clear()
    }

    override fun detailsClosed() {
        scanningSession.pushScanningPausedState(isPaused = false)
        detailsOpened.value = false
    }

    override fun detailsOpened() {
        scanningSession.pushScanningPausedState(isPaused = true)
        detailsOpened.value = true
    }

    override fun submitButtonClick() {
        var allDocuments = scanningSession.getAllDocuments()

        val resultWrappers = allDocuments.map {
            resultRepository.addResult(it) as ResultWrapper<GenericDocument>
        }

        // Results are added synchronously before launching, so navigation only carries wrappers
        // already stored in the repository.
        viewModelScope.launch {
            navigate(GenericDocumentNavigationEvent.DocumentScanningFinished(resultWrappers))
        }
    }

}
