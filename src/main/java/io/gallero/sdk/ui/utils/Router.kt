/*
 * Declares a navigation channel: navigate sends an event, and collectors of navEvents receive it.
 */
package io.gallero.sdk.ui.utils

import kotlinx.coroutines.flow.SharedFlow

interface Router {
    val navEvents: SharedFlow<Event>

    suspend fun <T : Event> navigate(event: T)
}
