/*
 * Forwards a page and a filter type to the draft page processor and returns that call's result
 * unchanged.
 */
package io.gallero.sdk.ui.view.interactor

import io.gallero.sdk.docprocessing.DraftPageProcessor
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.process.ImageFilterType

class FilterDraftDocumentPageUseCase(private val draftPageProcessor: DraftPageProcessor) {

    fun applyFilter(page: Page, imageFilterType: ImageFilterType) =
        draftPageProcessor.applyFilter(page, imageFilterType)
}
