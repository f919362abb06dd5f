package scanner

import camera.CaptureInfo

/**
 * What a document scanner view tells its owner: the camera has opened, a picture was taken.
 */
interface ContourDetectorListener {
    fun onCameraOpen()
    /**
     * Called with the taken picture's bytes and its capture information.
     */
    fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo)
}
