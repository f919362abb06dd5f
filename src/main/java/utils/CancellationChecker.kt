package utils

/**
 * Asked by a long operation between its steps whether its caller has cancelled it.
 */
interface CancellationChecker {
    /**
     * Read again between steps, so cancelling takes effect only at the next check.
     */
    val isCancelled: Boolean
}
