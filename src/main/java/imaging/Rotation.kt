package imaging

/**
 * A clockwise rotation of a page image in quarter turns.
 */
enum class Rotation(val degrees: Int) {
    /**
     * degrees is always a multiple of 90 in 0..270.
     */
    NONE(0),
    CLOCKWISE_90(90),
    CLOCKWISE_180(180),
    CLOCKWISE_270(270),
}
