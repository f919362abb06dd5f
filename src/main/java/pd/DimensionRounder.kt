package pd

import kotlin.math.roundToInt

/** Rounds a dimension in pixels to the nearest whole pixel; a positive one to at least 1. */
object DimensionRounder {
    @JvmStatic
    fun round(value: Float): Int {
        val rounded = value.roundToInt()
        // Example: 0.4 rounds to 0 but gives 1; zero and negative values stay as rounded.
        return if (rounded == 0 && value > 0f) 1 else rounded
    }
}
