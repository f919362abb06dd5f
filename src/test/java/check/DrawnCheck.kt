package check

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.io.ByteArrayOutputStream

/**
 * A check drawn for the tests: a white check of 1440 x 660 px with a few printed lines on a dark
 * desk (a 1600 x 1100 px camera JPEG), its code line drawn from the E-13B glyph grid of
 * [CheckRecognizer.GLYPHS] at 3 px per square and a pitch of 10 squares.
 */
object DrawnCheck {
    fun jpeg(codeLine: String): ByteArray {
        val bitmap = Bitmap.createBitmap(1600, 1100, Bitmap.Config.ARGB_8888)
        val ink = Paint().apply { color = Color.BLACK; textSize = 24f; isAntiAlias = true }
        Canvas(bitmap).apply {
            // The dark desk gives the white check edges to detect against.
            drawColor(Color.rgb(45, 40, 38))
            drawRect(80f, 220f, 1520f, 880f, Paint().apply { color = Color.WHITE })
            drawText("PAY TO THE ORDER OF ____________________", 160f, 380f, ink)
            drawText("MEMO ______________     ______________________", 160f, 620f, ink)
            val unit = 3f
            codeLine.forEachIndexed { i, char ->
                val rows = CheckRecognizer.GLYPHS.getValue(char)
                // Each character advances 10 squares * 3 px = 30 px. A 36-character line starting
                // at 150 ends at 1230, inside the check's 1520.
                val left = 150f + i * 10 * unit
                rows.forEachIndexed { r, row ->
                    row.forEachIndexed { c, cell ->
                        if (cell == '#') drawRect(left + c * unit, 790f + r * unit, left + (c + 1) * unit, 790f + (r + 1) * unit, ink)
                    }
                }
            }
        }
        // JPEG quality 92 gives the recognizer realistic compression noise.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it) }.toByteArray()
    }
}
