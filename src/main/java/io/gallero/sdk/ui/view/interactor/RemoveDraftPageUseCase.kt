/*
 * Removes draft page data through the cleaner, for one page wrapped in a list or for a whole list.
 * Once the flow is collected, it emits one Unit after the cleanup call returns.
 */
package io.gallero.sdk.ui.view.interactor

import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.cleanup.Cleaner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flow

class RemoveDraftPageUseCase(private val cleaner: Cleaner) {

    fun removeDraftPage(page: Page): Flow<Unit> = flow {
        cleaner.cleanUpDraftPagesData(listOf(page))
        emit(Unit)
    }.buffer(1)

    fun removeDraftPages(pages: List<Page>): Flow<Unit> = flow {
        cleaner.cleanUpDraftPagesData(pages)
        emit(Unit)
    }.buffer(1)

}
