package io.gallero.common.util

/**
 * Keeps whether the SDK may use TensorFlow and its GPU delegate, as `GalleroSDKInitializer` sets
 * them. The SDK ships no TensorFlow model: the detectors run their own code whatever is chosen.
 */
object TensorFlowUtils {

    /**
     * Volatile so readers on any thread see the last prepareTensorFlow call.
     */
    @Volatile
    var tensorFlowEnabled = false
        private set

    @Volatile
    var gpuEnabled = false
        private set

    @JvmStatic
    fun prepareTensorFlow(useTensorFlow: Boolean, useGpu: Boolean) {
        tensorFlowEnabled = useTensorFlow
        // The GPU counts only with TensorFlow on: prepareTensorFlow(false, true) leaves gpuEnabled
        // false.
        gpuEnabled = useTensorFlow && useGpu
    }

    /**
     * Compiles the GPU programs of the shipped models into [cacheDirectory]; with no model shipped
     * there is none to compile.
     */
    @JvmStatic
    fun precompilePrograms(cacheDirectory: String) = Unit
}
