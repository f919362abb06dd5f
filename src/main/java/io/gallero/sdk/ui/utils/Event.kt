package io.gallero.sdk.ui.utils

/**
 * Marks a one-off UI event (a navigation step, a permission request) that a view model sends to
 * its screen through a [Router].
 */
interface Event
