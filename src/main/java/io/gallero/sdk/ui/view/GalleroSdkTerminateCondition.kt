package io.gallero.sdk.ui.view

import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui.view.base.TerminateCondition

/**
 * The screens' condition: they end at once when `GalleroSDKInitializer.initialize` has not run.
 */
class GalleroSdkTerminateCondition : TerminateCondition {
    /**
     * True ends the screen at creation because the SDK was not initialised.
     */
    override fun terminateOnCreate(): Boolean = !GalleroSDKInitializer.isInitialized
}
