/*
 * Wraps the cleaner's page cleanup in cold flows that run the cleanup only when collected and then
 * emit a single Unit once it returns.
 */
package io.gallero.sdk.ui.view.interactor

import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.cleanup.Cleaner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take

class RemovePageUseCase(private val cleaner: Cleaner) {
    fun removePage(page: Page): Flow<Unit> = flow {
        cleaner.cleanUpPagesData(listOf(page))
        emit(Unit) // Mark completion
    }.take(1)

    /**
     * An empty list is passed to the cleaner unchanged.
     */
    fun removePages(pages: List<Page>): Flow<Unit> = flow {
        cleaner.cleanUpPagesData(pages)
        emit(Unit) // Mark completion
    }.take(1)
}
