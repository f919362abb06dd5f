package io.gallero.common.util

import io.gallero.sdk.util.log.Logger

/**
 * The logger of the engines behind the SDK's detectors, set by `GalleroSDKInitializer` when native
 * logging is asked for; null while it is off.
 */
object NativeLogger {

    /**
     * Volatile so engines on other threads see the logger once it is set; nothing shown resets it
     * to null.
     */
    @Volatile
    var logger: Logger? = null
        private set

    @JvmStatic
    fun setNativeLogger(logger: Logger) {
        this.logger = logger
    }
}
