/*
 * Robolectric tests of ImageProcessor. process applies a list of operations in order, as a crop
 * followed by a quarter turn shows, and processBitmap applies a single filter. Sensitive
 * binarization works with the ML_BASED type and makes the BASE type throw.
 */
package io.gallero.sdk.process

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import io.gallero.sdk.exceptions.imageprocessing.ImageProcessorInitialisationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageProcessorTest {

    private fun paint(color: Int) = Paint().apply { this.color = color }

    @Test
    fun cropsThePolygonThenTurnsItClockwise() {
        // White 200x100 image with a black 100x50 box in its centre, a red strip at the box's left edge.
        val image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        Canvas(image).apply {
            drawColor(Color.WHITE)
            drawRect(50f, 25f, 150f, 75f, paint(Color.BLACK))
            drawRect(50f, 25f, 60f, 75f, paint(Color.RED))
        }
        // Normalised corners: 0.25 × 200 = 50, 0.25 × 100 = 25, 0.75 × 200 = 150 and 0.75 × 100 =
        // 75, which is exactly the 100 × 50 black box.
        val box = listOf(PointF(0.25f, 0.25f), PointF(0.75f, 0.25f), PointF(0.75f, 0.75f), PointF(0.25f, 0.75f))

        // The crop runs first, then the rotation, so the 100 × 50 crop turns into 50 × 100.
        val result = ImageProcessor(ImageProcessor.Type.BASE).process(image, listOf(CropOperation(box), RotateOperation(90)))

        assertEquals(50, result.width)
        assertEquals(100, result.height)
        // A clockwise quarter turn moves the box's left edge to the top.
        assertEquals(Color.RED, result.getPixel(25, 3))
        // The red strip is the box's left 10 px, which become the top 10 rows after the turn; (25,
        // 3) lies in it and (25, 60) lies in the black below.
        assertEquals(Color.BLACK, result.getPixel(25, 60))
    }

    @Test
    fun sensitiveBinarizationMakesFaintStrokesBlackAndPaperWhite() {
        val image = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)
        Canvas(image).apply {
            // Beige paper with a faint stroke only 50 levels darker: an 80 × 8 px bar centred on
            // (80, 80).
            drawColor(Color.rgb(200, 190, 180))
            drawRect(40f, 76f, 120f, 84f, paint(Color.rgb(150, 140, 130)))
        }

        val result = ImageProcessor(ImageProcessor.Type.ML_BASED)
            .processBitmap(image, FilterOperation(ImageFilterType.SENSITIVE_BINARIZATION))

        assertEquals(Color.BLACK, result.getPixel(80, 80))
        // (80, 80) is inside the stroke and (80, 30) is plain paper.
        assertEquals(Color.WHITE, result.getPixel(80, 30))
    }

    @Test
    fun baseProcessorRefusesSensitiveBinarization() {
        val image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        // Constructing the BASE processor does not throw; the exception comes from processBitmap
        // when it is asked for this filter.
        assertThrows(ImageProcessorInitialisationException::class.java) {
            ImageProcessor(ImageProcessor.Type.BASE).processBitmap(image, FilterOperation(ImageFilterType.SENSITIVE_BINARIZATION))
        }
    }
}
