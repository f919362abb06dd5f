package io.gallero.sdk.ui.view.base

/**
 * A screen that the user or its view model can cancel: it ends with RESULT_CANCELED.
 */
interface Cancelable {
    /**
     * May be called by the view model, not only from user input.
     */
    fun cancel()
}
