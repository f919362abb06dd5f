package camera

/**
 * Which camera of the device the camera view opens.
 */
enum class CameraModule {
    /**
     * The lens facing away from the user; FRONT faces the user.
     */
    BACK,
    FRONT,
}
