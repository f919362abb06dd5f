package camera

/**
 * Told on the UI thread when the camera has captured a picture, before it is encoded.
 */
fun interface CaptureCallback {
    /**
     * Runs before encoding, so no JPEG bytes exist yet.
     */
    fun onImageCaptured()
}
