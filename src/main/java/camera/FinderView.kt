package camera

/**
 * A finder overlay laid over the camera preview; the camera view tells it the preview size and
 * mode so it can place its finder over the frame.
 */
interface FinderView {
    /**
     * Called by the camera view so the finder matches the preview's size and cropping.
     */
    fun setCameraParameters(previewWidth: Int, previewHeight: Int, previewMode: CameraPreviewMode)
}
