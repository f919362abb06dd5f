package camera

import android.graphics.PointF

/**
 * Receives the JPEG pictures that the camera view takes.
 */
abstract class PictureCallback {

    /**
     * Gets the JPEG bytes with their orientation and the auto-snap flag.
     */
    abstract fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo)

    /**
     * Called by the camera view with the picture, its orientation, the finder corners (fractions
     * of the preview) and the flag given as the second argument of `takePicture`, which only
     * auto-snapping sets; hands the picture on with its [CaptureInfo].
     */
    open fun onPictureTakenInternal(
        image: ByteArray,
        imageOrientation: Int,
        finderPoints: List<PointF>,
        isAutoSnapping: Boolean,
    ) {
        // The finder points are dropped here; override this method to receive them.
        onPictureTaken(image, CaptureInfo(imageOrientation, isAutoSnapping))
    }
}
