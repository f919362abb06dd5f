package motion

/**
 * Told by a [MoveCatcher] when the device moves more than [moveThreshold].
 */
interface MoveListener {

    /**
     * The change of acceleration between two accelerometer readings, in m/s², past which a move
     * counts as significant.
     */
    var moveThreshold: Float

    /**
     * Called on each accelerometer reading that differs from the one before by more than
     * [moveThreshold].
     */
    fun onSignificantMove()
}
