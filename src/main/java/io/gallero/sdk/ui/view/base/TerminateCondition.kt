package io.gallero.sdk.ui.view.base

/**
 * Decides whether a screen ends at once in its onCreate, with the not-initialised result.
 */
fun interface TerminateCondition {
    /**
     * True ends the screen with result 502 instead of showing it.
     */
    fun terminateOnCreate(): Boolean
}
