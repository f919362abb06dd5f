/*
 * Draws a light quadrilateral on a dark 400 x 300 background and checks the edge-based contour
 * detector on it, both as a Bitmap and as an NV21 frame. It checks the corners in pixels and as
 * fractions, the status, the lines and the score. Further tests cover downscaling a large image,
 * the error statuses, the OK_BUT statuses and the engine handle table. JUnit creates a new test
 * object per test, so the ratio and rect settings made on detector do not carry over into other
 * tests.
 */
package io.gallero.sdk.core.contourdetector

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import io.gallero.sdk.AspectRatio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class ContourDetectorTest {

    private val detector = ContourDetector(ContourDetector.Type.EDGE_BASED)

    /** Corners of a w x h rectangle centred at (cx, cy), turned by [degrees]: top-left, top-right, bottom-right, bottom-left. */
    private fun quad(cx: Float, cy: Float, w: Float, h: Float, degrees: Double = 4.0): List<PointF> {
        // Each corner offset is turned with the 2D rotation x' = x cos a - y sin a, y' = x sin a +
        // y cos a, then moved to the centre.
        val a = Math.toRadians(degrees)
        // The sign pairs give top-left, top-right, bottom-right and bottom-left before turning,
        // which is the order assertCorners compares in.
        return listOf(-1 to -1, 1 to -1, 1 to 1, -1 to 1).map { (sx, sy) ->
            val x = sx * w / 2
            val y = sy * h / 2
            PointF(cx + (x * cos(a) - y * sin(a)).toFloat(), cy + (x * sin(a) + y * cos(a)).toFloat())
        }
    }

    private fun draw(corners: List<PointF>?, background: Int = Color.rgb(50, 50, 50)) =
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).also { bitmap ->
            val canvas = Canvas(bitmap)
            canvas.drawColor(background)
            if (corners != null) {
                val path = Path().apply {
                    moveTo(corners[0].x, corners[0].y)
                    corners.drop(1).forEach { lineTo(it.x, it.y) }
                    close()
                }
                // The page colour (235, 235, 225) against the background (50, 50, 50) gives a
                // strong edge all around the polygon.
                canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(235, 235, 225) })
            }
        }

    private fun nv21(bitmap: Bitmap): ByteArray {
        val w = bitmap.width
        val h = bitmap.height
        val px = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        // The luma weights 77, 150 and 29 sum to 256, so shr 8 divides by 256. The page colour
        // gives (235*77 + 235*150 + 225*29) >> 8 = 59870 >> 8 = 233, the background stays 50, and
        // every chroma byte is the neutral 128.
        return ByteArray(w * h * 3 / 2) { i ->
            if (i < w * h) ((Color.red(px[i]) * 77 + Color.green(px[i]) * 150 + Color.blue(px[i]) * 29) shr 8).toByte() else 128.toByte()
        }
    }

    /**
     * Compares each corner by index, in pixels within px and as a fraction of width and height
     * within 0.01.
     */
    private fun assertCorners(expected: List<PointF>, result: DetectionResult, width: Int = 400, height: Int = 300, px: Float = 3f) {
        assertEquals(4, result.polygon.size)
        expected.forEachIndexed { i, e ->
            assertEquals("x of corner $i", e.x, result.polygon[i].x.toFloat(), px)
            assertEquals("y of corner $i", e.y, result.polygon[i].y.toFloat(), px)
            assertEquals("x of corner $i (0..1)", e.x / width, result.polygonF[i].x, 0.01f)
            assertEquals("y of corner $i (0..1)", e.y / height, result.polygonF[i].y, 0.01f)
        }
    }

    @Test
    fun findsTheCornersOfATurnedPageInABitmapAndInAnNv21Frame() {
        // A 320 x 250 page turned by the default 4 degrees sits in the middle of the 400 x 300
        // image.
        val corners = quad(200f, 150f, 320f, 250f)
        val bitmap = draw(corners)

        val fromBitmap = detector.detect(bitmap)
        assertEquals(DetectionStatus.OK, fromBitmap.status)
        assertCorners(corners, fromBitmap)
        assertTrue(fromBitmap.horizontalLines.size >= 2 && fromBitmap.verticalLines.size >= 2)
        assertTrue(fromBitmap.detectionScore > 80)

        // The same image as an NV21 frame carrying only luma must give the same corners.
        val fromFrame = detector.detect(nv21(bitmap), 400, 300)
        assertEquals(DetectionStatus.OK, fromFrame.status)
        assertCorners(corners, fromFrame)
    }

    @Test
    fun downscalesALargeImageAndScalesTheCornersBack() {
        // Scaled 4 times in each direction, so the expected page is the same quad with its centre
        // and size multiplied by 4.
        val big = Bitmap.createScaledBitmap(draw(quad(200f, 150f, 320f, 250f)), 1600, 1200, true)
        val result = detector.detect(big)
        assertEquals(DetectionStatus.OK, result.status)
        // 4 input pixels make one working pixel here.
        assertCorners(quad(800f, 600f, 1280f, 1000f), result, 1600, 1200, px = 8f)
    }

    @Test
    fun reportsNothingDetectedOnAUniformImageTooDarkOnABlackOneAndTooNoisyOnNoise() {
        assertEquals(DetectionStatus.ERROR_NOTHING_DETECTED, detector.detect(draw(null, Color.GRAY)).status)
        assertEquals(DetectionStatus.ERROR_TOO_DARK, detector.detect(draw(null, Color.BLACK)).status)
        // A fixed seed makes the noise, and so the outcome, the same on every run.
        val random = Random(7)
        val noise = draw(null).apply {
            setPixels(IntArray(400 * 300) { random.nextInt(256).let { v -> Color.rgb(v, v, v) } }, 0, 400, 0, 0, 400, 300)
        }
        val result = detector.detect(noise)
        assertEquals(DetectionStatus.ERROR_TOO_NOISY, result.status)
        // An error status comes with empty pixel and fractional polygons.
        assertTrue(result.polygon.isEmpty() && result.polygonF.isEmpty())
    }

    @Test
    fun handlesNameAnEngineUntilReleased() {
        // Engines are reached through a nonzero handle until release, after which a lookup throws
        // IllegalStateException.
        val handle = ContourDetectorEngines.create()
        assertTrue(handle != 0L)
        ContourDetectorEngines[handle].acceptedSizeScore = 10.0
        ContourDetectorEngines.release(handle)
        assertThrows(IllegalStateException::class.java) { ContourDetectorEngines[handle] }
    }

    @Test
    fun flagsASmallPageABadAspectRatioAndAnOffCentrePage() {
        val small = quad(200f, 150f, 100f, 80f)
        val result = detector.detect(draw(small))
        // A 100 x 80 page in a 400 x 300 image is flagged as too small, but its corners are still
        // reported.
        assertEquals(DetectionStatus.OK_BUT_TOO_SMALL, result.status)
        assertCorners(small, result)

        val page = draw(quad(200f, 150f, 320f, 250f))
        detector.setRequiredAspectRatios(listOf(AspectRatio(1.0, 2.0)))
        assertEquals(DetectionStatus.OK_BUT_BAD_ASPECT_RATIO, detector.detect(page).status)
        // The second ratio is given as 250:320 while the page is 320 wide and 250 tall, and the
        // test expects it to match.
        detector.setRequiredAspectRatios(listOf(AspectRatio(1.0, 2.0), AspectRatio(250.0, 320.0)))
        assertEquals(DetectionStatus.OK, detector.detect(page).status)

        // The rect is the left half in fractions, and the page centre at x 200, fraction 0.5, lies
        // on its right edge.
        detector.setRectOfInterest(RectF(0f, 0f, 0.5f, 1f))
        assertEquals(DetectionStatus.OK_OFF_CENTER, detector.detect(page).status)
    }

    @Test
    fun flagsStrongPerspectiveAsBadAngles() {
        // The top edge is 100 px wide and the bottom 360 px, so the sides lean far in; the test
        // expects OK_BUT_BAD_ANGLES with the corners still reported.
        val trapezoid = listOf(PointF(150f, 20f), PointF(250f, 20f), PointF(380f, 280f), PointF(20f, 280f))
        val result = detector.detect(draw(trapezoid))
        assertEquals(DetectionStatus.OK_BUT_BAD_ANGLES, result.status)
        assertCorners(trapezoid, result)
    }
}
