package utils

/**
 * Told by a long operation after each step: [progress] steps of [max] are done.
 */
fun interface ProgressListener {
    /**
     * Called after each step, so progress runs from 1 up to max.
     */
    fun onProgress(progress: Int, max: Int)
}
