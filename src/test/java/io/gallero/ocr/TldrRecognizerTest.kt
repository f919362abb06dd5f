/*
 * Runs the Tesseract-backed recognizer under Robolectric on bitmaps drawn by the test. It checks
 * the page text, its words and lines, one word's confidence and box, and that a rotation passed
 * with the bitmap is undone before reading. Both tests share the drawing helper and the data
 * directory kept in the companion object.
 */
package io.gallero.ocr

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TldrRecognizerTest {

    @Test
    fun readsTextDrawnOnAWhiteBitmapWithDebiansEnglishData() {
        val page = TldrRecognizer(TESSDATA, "eng").recognizeBitmap(textBitmap("GALLERO 2026"), 0)

        assertEquals("GALLERO 2026", page.text)
        assertEquals(listOf("GALLERO", "2026"), page.words.map { it.text })
        assertEquals(listOf("GALLERO 2026"), page.lines.map { it.text })
        val word = page.words.first()
        assertTrue(word.confidenceValue > 0.5f)
        // The text is drawn from x 40, so the first word's pixel box must start near there. The
        // test also treats boundingBox as a fraction of the width: ending below 0.7, that is 630
        // of 900 px, shows the box holds GALLERO and not the number.
        assertTrue(word.boundingBoxWithImageSize.left in 20..80 && word.boundingBox.right < 0.7f)
    }

    @Test
    fun turnsTheImageByTheOrientationBeforeReading() {
        // Turning the 900 x 200 bitmap by 270 degrees gives a 200 x 900 one. The test expects
        // orientation 90 to complete the full turn, so the text reads as if upright.
        val upsideDown = Bitmap.createBitmap(textBitmap("GALLERO 2026"), 0, 0, 900, 200,
            android.graphics.Matrix().apply { postRotate(270f) }, false)

        assertEquals("GALLERO 2026", TldrRecognizer(TESSDATA).recognizeBitmap(upsideDown, 90).text)
    }

    companion object {
        /**
         * Trained data is read from this fixed system directory, so these tests and the PDF
         * renderer test can only pass where the English data is installed there.
         */
        const val TESSDATA = "/usr/share/tesseract-ocr/5/tessdata"

        /**
         * Black bold 96 px text on white, with its left edge at x 40 and baseline at y 140 in a
         * 900 x 200 bitmap, gives a single clean line to read.
         */
        fun textBitmap(text: String): Bitmap {
            val bitmap = Bitmap.createBitmap(900, 200, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            val paint = Paint().apply {
                color = Color.BLACK
                textSize = 96f
                isAntiAlias = true
                typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            }
            canvas.drawText(text, 40f, 140f, paint)
            return bitmap
        }
    }
}
