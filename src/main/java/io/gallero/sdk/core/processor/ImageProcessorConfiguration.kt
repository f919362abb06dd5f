package io.gallero.sdk.core.processor

/**
 * Set-up of the ML-based image processing, made once per process by [initialize]; the core
 * [ImageProcessor] runs the ML-only filters (sensitive binarisation) only after it.
 */
class ImageProcessorConfiguration private constructor() {

    companion object {

        /**
         * Volatile, so that an initialisation made on one thread is seen by processing threads.
         */
        @Volatile
        var isInitialized = false
            private set

        fun initialize() {
            isInitialized = true
        }
    }
}
