package camera

/**
 * Told when the camera has been opened and bound to the preview.
 */
fun interface CameraOpenCallback {
    fun onCameraOpened()

    /**
     * A no-op default, so the view can always call a callback without a null check.
     */
    companion object {
        /** Does nothing; the camera view's callback until one is set. */
        @JvmField
        val DEFAULT = CameraOpenCallback { }
    }
}
