/*
 * Backs the router with a MutableSharedFlow that has no replay and no buffer. emit suspends until
 * every current collector has taken the event, and an event sent while nobody is collecting is
 * lost.
 */
package io.gallero.sdk.ui.utils

import kotlinx.coroutines.flow.MutableSharedFlow

internal class RouterImpl : Router {
    override val navEvents: MutableSharedFlow<Event> = MutableSharedFlow()

    override suspend fun <T : Event> navigate(event: T) {
        navEvents.emit(event)
    }
}
