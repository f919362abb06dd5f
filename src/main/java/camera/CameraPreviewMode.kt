package camera

/**
 * How the camera preview fills the view: whole frame inside the view ([FIT_IN]) or the view
 * covered by the frame, cutting off what sticks out ([FILL_IN]).
 */
enum class CameraPreviewMode {
    /**
     * FIT_IN may leave empty bars; FILL_IN crops the frame's overflow.
     */
    FIT_IN,
    FILL_IN,
}
