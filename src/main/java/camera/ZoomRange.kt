package camera

/**
 * The physical zoom ratios the camera view may use, from [minZoom] to [maxZoom].
 */
data class ZoomRange(val minZoom: Float, val maxZoom: Float)
