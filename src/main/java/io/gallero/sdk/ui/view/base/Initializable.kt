package io.gallero.sdk.ui.view.base

/**
 * A screen that ends with the not-initialised result (502) when it is opened before the SDK was
 * initialised.
 */
interface Initializable {
    /**
     * Result code 502 is what parseResult maps to sdkIsNotInitialized.
     */
    fun cancelWithNotInitialized()
}
