/*
 * Robolectric tests of DocumentQualityAnalyzer on synthetic pages of dark bars standing in for
 * text lines. One test compares a sharp black-on-white page with a blurred grey-on-grey one; the
 * other shows that the analyzer's size limit scales an image down before grading, which can erase
 * fine detail.
 */
package io.gallero.sdk.process

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import io.gallero.sdk.process.model.DocumentQuality
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentQualityAnalyzerTest {

    /** A page of "text lines": bars of [ink] on [paper]. */
    private fun page(paper: Int, ink: Int): Bitmap {
        val image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply { color = ink }
        Canvas(image).apply {
            drawColor(paper)
            // There are 12 rows of 6 bars, each 48 × 8 px, with a 62 px pitch across and 22 px
            // down; the last bar ends at x = 20 + 5 × 62 + 48 = 378 and y = 20 + 11 × 22 + 8 =
            // 270, inside 400 × 300.
            for (line in 0 until 12) {
                for (word in 0 until 6) {
                    val left = 20f + word * 62f
                    val top = 20f + line * 22f
                    drawRect(left, top, left + 48f, top + 8f, paint)
                }
            }
        }
        return image
    }

    /**
     * Shrinking to a tenth and scaling back up (400 × 300 to 40 × 30 and back) blurs the bars.
     */
    private fun blurred(image: Bitmap): Bitmap =
        Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(image, image.width / 10, image.height / 10, true), image.width, image.height, true)

    @Test
    fun gradesASharpContrastyPageAboveABlurredFaintOne() {
        val analyzer = DocumentQualityAnalyzer()

        val sharp = analyzer.analyzeInBitmap(page(Color.WHITE, Color.BLACK))
        // Paper of grey 150 with ink of grey 120 gives low contrast, and the blur removes
        // sharpness.
        val poor = analyzer.analyzeInBitmap(blurred(page(Color.rgb(150, 150, 150), Color.rgb(120, 120, 120))))

        assertTrue("$sharp vs $poor", sharp.quality > poor.quality)
        assertTrue(sharp.sharpness > poor.sharpness && sharp.contrast > poor.contrast)
        // The sharp page must reach the top grade, not just beat the poor one.
        assertEquals(DocumentQuality.EXCELLENT, sharp.quality)
    }

    @Test
    fun scalesImagesAboveTheSizeLimitDownBeforeGrading() {
        // A checkerboard of 2x2-pixel squares: 4x4 blocks average it to flat grey.
        val pixels = IntArray(400 * 300) { if ((it % 400 / 2 + it / 400 / 2) % 2 == 0) Color.BLACK else Color.WHITE }
        // For pixel index i, x is i % 400 and y is i / 400; the parity of x/2 + y/2 alternates
        // every 2 px in each direction.
        val board = Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888)
        // With a limit of 100 the 400 px wide board is scaled down by 4, so each 4 × 4 block holds
        // two black and two white squares and becomes flat grey.
        val limited = DocumentQualityAnalyzer().apply { analyzerImageSizeLimit = 100 }

        assertEquals(DocumentQuality.EXCELLENT, DocumentQualityAnalyzer().analyzeInBitmap(board).quality)
        // The full-size board grades EXCELLENT, while the scaled-down grey board is graded as no
        // document.
        assertEquals(DocumentQuality.NO_DOCUMENT, limited.analyzeInBitmap(board).quality)
    }
}
