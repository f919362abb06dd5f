/*
 * Holds the batch selection as a StateFlow of barcodes, fed by scanning session results and by
 * explicit selections, and removes items on clear, delete or manual deselection. Removed items are
 * recorded in an exclusion list, which automatic selections through onBarcodeSelected respect. New
 * items go through processBarcodes: it skips them while details are open, or when automatic
 * results arrive with the selection layer enabled. It then filters them, attaches formatted data
 * either at once or asynchronously through the mapper, and emits a navigation event. Submit sends
 * the current list as the scan result.
 */
package io.gallero.sdk.ui.view.barcode.batch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.barcode.BarcodeFilter
import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.entity.BarcodeFormattedData
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper
import io.gallero.sdk.barcode.ui.BarcodePolygonsView
import io.gallero.sdk.ui.coroutines.IDispatchersProvider
import io.gallero.sdk.ui.utils.Router
import io.gallero.sdk.ui.utils.RouterImpl
import io.gallero.sdk.ui.view.barcode.BarcodeScanningSession
import io.gallero.sdk.ui.view.barcode.BatchBarcodeNavEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import logging.LoggerFactory

internal class BatchBarcodeListViewModel(
    private val dataMapper: FormattedBarcodeDataMapper?,
    barcodeScanningSession: BarcodeScanningSession,
    private val dispatchersProvider: IDispatchersProvider
) : ViewModel(), IBatchBarcodeListView.ViewModel, Router by RouterImpl() {

    /**
     * Highlights a barcode when an item with the same format and textWithExtension is in the
     * current list.
     */
    override val highlightDelegate = object : BarcodePolygonsView.BarcodeHighlightDelegate {
        override fun shouldHighlight(barcodeItem: BarcodeItem): Boolean {
            return barcodes.value.containsBarcodeItem(barcodeItem)
        }
    }
    /**
     * Updates always assign a new list, and that assignment is what makes the view receive an
     * emission.
     */
    override val barcodes = MutableStateFlow(listOf<BarcodeItem>())
    /**
     * Driven by the bottom sheet; while true, processBarcodes adds nothing.
     */
    private var detailsOpened = false
    /**
     * Only appended to here, and each item is checked with containsBarcodeItem first so it is not
     * added twice.
     */
    private var excludedAutoSelectionBarcodes = emptyList<BarcodeItem>()
    /**
     * If set to null through setBarcodeFilter, shouldAdd falls back to false and no barcode can be
     * added.
     */
    private var barcodeFilter: IBarcodeFilter? = null
    private var selectionLayerEnabled = false

    init {
        barcodeFilter = BarcodeFilter()
        // Empty result batches are dropped, and processing runs on the io dispatcher. An exception
        // is logged and ends this collection for good.
        barcodeScanningSession.observeBarcodeScanningResults().filter {
            it.barcodeItems.isNotEmpty()
        }.map {
            processBarcodes(it.barcodeItems, true)
        }.catch {
            LoggerFactory.getLogger().logException(it)
        }.flowOn(dispatchersProvider.io).launchIn(viewModelScope)
    }

    /**
     * Every cleared item is excluded, so automatic selection will not add it back.
     */
    override fun clearClick() {
        barcodes.value.forEach { it ->
            if (!excludedAutoSelectionBarcodes.containsBarcodeItem(it)) {
                excludedAutoSelectionBarcodes = excludedAutoSelectionBarcodes + it
            }
        }
        barcodes.value = emptyList()
    }

    override fun deleteScannedBarcode(barcodeItem: BarcodeItem) {
        if (!excludedAutoSelectionBarcodes.containsBarcodeItem(barcodeItem)) {
            excludedAutoSelectionBarcodes = excludedAutoSelectionBarcodes + barcodeItem
        }
        // The -= operator removes the first element equal by equals, not by the format-and-text
        // match used for exclusion.
        barcodes.value -= barcodeItem
    }

    override fun detailsClosed() {
        detailsOpened = false
    }

    override fun detailsOpened() {
        detailsOpened = true
    }

    /**
     * A selected item that is already listed is toggled off only on manual selection. With list
     * [A, B] and manual selection [B, C], B is removed and excluded while C is processed;
     * automatic selection of [B, C] keeps B and adds C unless C is excluded.
     */
    override fun onBarcodeSelected(selected: List<BarcodeItem>, automaticSelection: Boolean) {
        val barcodesToRemove = barcodes.value.filter { selected.containsBarcodeItem(it) }

        val newSelection = selected.filter {
            !barcodes.value.containsBarcodeItem(it)
        }
        if (barcodesToRemove.isNotEmpty() && !automaticSelection) {
            barcodesToRemove.forEach { it ->
                if (!excludedAutoSelectionBarcodes.containsBarcodeItem(it)) {
                    excludedAutoSelectionBarcodes = excludedAutoSelectionBarcodes + it
                }
            }
            barcodes.value -= barcodesToRemove
        }

        if (newSelection.isNotEmpty()) {
            val barcodesToAdd = if (automaticSelection) {
                newSelection.filter {
                    !excludedAutoSelectionBarcodes.containsBarcodeItem(it)
                }
            } else {
                newSelection
            }
            // Runs in viewModelScope rather than on the io dispatcher used for session results.
            viewModelScope.launch {
                processBarcodes(barcodesToAdd, false)
            }
        }
    }

    override fun onFinishCurrentState() {
        submitButtonClick()
    }

    override fun setBarcodeFilter(barcodeFilter: IBarcodeFilter?) {
        this.barcodeFilter = barcodeFilter
    }

    override fun setSelectionLayerEnabled(selectionLayerEnabled: Boolean) {
        this.selectionLayerEnabled = selectionLayerEnabled
    }

    override fun submitButtonClick() {
        viewModelScope.launch {
            navigate(BatchBarcodeNavEvent.BarcodesScanFinished(barcodes.value))
        }
    }

    private suspend fun processBarcodes(recognizedItems: List<BarcodeItem>, automaticSelection: Boolean) {
        // Automatic results are dropped when the selection layer is enabled, and everything is
        // dropped while details are open.
        if ((automaticSelection && selectionLayerEnabled) || detailsOpened) {
            // Do not add new barcodes if the details screen is shown or
            // an automatic selection comes while the selection layer is enabled
            return
        }
        val currentBarcodes = recognizedItems.filter {
            barcodeFilter?.shouldAdd(it, barcodes.value) ?: false
        }
        if (currentBarcodes.isNotEmpty()) {
            if (dataMapper == null) {
                processBarcodesWithDefaultMapper(currentBarcodes)
            } else {
                processBarcodesWithMapper(currentBarcodes, dataMapper)
            }
            // Sent only when at least one barcode passed the filter.
            navigate(BatchBarcodeNavEvent.NewBarcodesProcessed)
        }
    }

    private fun processBarcodesWithDefaultMapper(list: List<BarcodeItem>) {
        list.forEach {
            // Formatted data is built at once from the format name and textWithExtension, so these
            // rows never show the loading state.
            val data = BarcodeFormattedData(it.barcodeFormat.name, it.textWithExtension)
            val item = BarcodeItem(it, data)
            barcodes.value += item
        }
    }

    private fun processBarcodesWithMapper(list: List<BarcodeItem>, mapper: FormattedBarcodeDataMapper) {
        // Raw items are added first so they appear with a spinner, then each one is replaced as
        // its data is decoded.
        barcodes.value += list

        flow {
            list.forEach { barcodeItem ->
                val decodedData = BarcodeItem(barcodeItem, mapper.decodeFormattedData(barcodeItem))

                // Skips an item removed in the meantime. Items are decoded one by one on the
                // background dispatcher, and a mapper exception stops the remaining items, which
                // keep no formatted data.
                if (barcodes.value.contains(barcodeItem)) {
                    barcodes.value = barcodes.value.replace(barcodeItem, decodedData)
                }
            }

            emit(Unit)
        }.buffer(1).catch {
            LoggerFactory.getLogger().logException(it)
        }.flowOn(dispatchersProvider.background).launchIn(viewModelScope)
    }

    /**
     * Replaces every element equal to old, keeping its position in the list.
     */
    private fun <E> Iterable<E>.replace(old: E, replacement: E): List<E> = this.map { if (it == old) replacement else it }
}

/**
 * Two items match when their barcodeFormat and textWithExtension are equal; selection, exclusion
 * and highlighting all use this match.
 */
private fun List<BarcodeItem>.containsBarcodeItem(barcode: BarcodeItem): Boolean =
    any { barcode.barcodeFormat == it.barcodeFormat && barcode.textWithExtension == it.textWithExtension }
