package io.gallero.sdk.ui.view.genericdocument.list

import io.gallero.genericdocument.entity.GenericDocument
import kotlinx.coroutines.flow.StateFlow

/**
 * The bottom sheet that lists the fields read so far; its [ViewModel] holds the documents, their
 * average confidence and whether the details are open, and takes the sheet's clicks.
 */
interface IGenericDocumentFieldListView {

    fun attachViewModel(viewModel: ViewModel)

    interface ViewModel {
        // StateFlows always hold a value, so the view gets the current documents, confidence and
        // sheet state as soon as it collects.
        val documents: StateFlow<List<GenericDocument>>
        val averageConfidence: StateFlow<Double>
        val detailsOpened: StateFlow<Boolean>

        fun clearClick()
        fun submitButtonClick()
        // These report that the sheet opened or closed; the detailsOpened flow of the same name
        // holds the resulting state.
        fun detailsOpened()
        fun detailsClosed()
    }
}
