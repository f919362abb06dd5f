package camera

/**
 * Receives the [ScanResult]s of a frame handler; returns true when it has taken the result.
 */
fun interface BaseResultHandler<T, E> {
    /**
     * True tells the frame handler that the result, and so the frame, was taken.
     */
    fun handle(result: ScanResult<T, E>): Boolean
}
