package camera

/**
 * Told when a requested picture is not taken (no licence, camera error, capture failed).
 */
interface CameraTakePictureCallback {
    /**
     * Called when a requested picture will not arrive at the picture callbacks.
     */
    fun onTakePictureCancelled()
}
