package camera

/**
 * What the camera view knows about a snapped picture: the clockwise rotation in degrees that
 * turns the image upright, and whether the picture was taken by auto-snapping.
 */
data class CaptureInfo(
    val imageOrientation: Int,
    val isAutoSnapping: Boolean = false,
)
