/*
 * When the flow is collected, finalizes each draft page in list order and then emits a single
 * Unit. An empty list emits Unit at once.
 */
package io.gallero.sdk.ui.view.interactor

import io.gallero.sdk.persistence.DraftPageStorageProcessor
import io.gallero.sdk.persistence.Page
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flow

class FinalizePagesUseCase(private val draftPageStorageProcessor: DraftPageStorageProcessor) {

    fun finalizePages(pages: List<Page>): Flow<Unit> = flow {
        pages.forEach {
            draftPageStorageProcessor.finalizeDraftPage(it)
        }

        emit(Unit)
    }.buffer(1)

}
