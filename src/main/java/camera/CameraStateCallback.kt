package camera

/**
 * Told when the camera view's lifecycle owner starts ([onResume]) and stops ([onPause]).
 */
interface CameraStateCallback {
    /**
     * Follows the owner's start; onPause follows its stop.
     */
    fun onResume()

    fun onPause()
}
