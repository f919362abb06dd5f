/*
 * Defines the save event that hands the edited page back to the caller.
 */
package io.gallero.sdk.ui.view.edit

import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.utils.Event

internal sealed class EditPolygonNavigationEvent : Event {
    internal data class Save(val page: Page) : EditPolygonNavigationEvent()
}
