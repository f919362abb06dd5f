package polygon

import android.graphics.PointF

/** Polygons given as fractions of an image. */
object PolygonHelper {
    /** The whole image: top-left, top-right, bottom-right, bottom-left. */
    @JvmStatic
    fun defaultPolygon(): List<PointF> = listOf(PointF(0f, 0f), PointF(1f, 0f), PointF(1f, 1f), PointF(0f, 1f))
}
