package io.gallero.sdk.ui.view.barcode.batch

import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.ui.BarcodePolygonsView

import kotlinx.coroutines.flow.StateFlow

interface IBatchBarcodeListView {

    fun attachViewModel(viewModel: ViewModel)

    /**
     * Operations the list view calls back into; the view only reads state through barcodes.
     */
    interface ViewModel {

        val barcodes: StateFlow<List<BarcodeItem>>

        val highlightDelegate: BarcodePolygonsView.BarcodeHighlightDelegate

        fun deleteScannedBarcode(barcodeItem: BarcodeItem)

        // The automaticSelection flag tells an automatic selection from a manual tap: only a tap
        // removes given barcodes already in the selection.
        fun onBarcodeSelected(barcodes: List<BarcodeItem>, automaticSelection: Boolean)

        fun onFinishCurrentState()

        fun clearClick()

        fun setSelectionLayerEnabled(enabled: Boolean)

        fun submitButtonClick()

        fun detailsOpened()

        fun detailsClosed()

        // Passing null clears any filter.
        fun setBarcodeFilter(barcodeFilter: IBarcodeFilter?)
    }
}
