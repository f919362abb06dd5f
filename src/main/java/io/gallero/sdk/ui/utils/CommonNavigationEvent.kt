/*
 * Defines two navigation events any screen can send through the Router, cancel and invalid
 * license; each is an object, so there is a single instance of each.
 */
package io.gallero.sdk.ui.utils

internal sealed class CommonNavigationEvent : Event {
    object Cancel : CommonNavigationEvent()
    object InvalidLicense : CommonNavigationEvent()
}
