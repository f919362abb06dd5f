package camera

/**
 * What a frame handler or a scanner hands its result handlers: a [SuccessResult] with the value
 * found, or a [FailureResult] with the error (such as an invalid licence) that stopped the scan.
 */
sealed class ScanResult<out T, out E> {

    /**
     * Nothing as the error type lets a success fit any ScanResult<T, E>.
     */
    data class SuccessResult<out T>(val value: T) : ScanResult<T, Nothing>()

    data class FailureResult<out E>(val error: E) : ScanResult<Nothing, E>()
}
