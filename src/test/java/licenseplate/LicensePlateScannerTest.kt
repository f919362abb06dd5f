package licenseplate

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicensePlateScannerTest {

    /** A 640 x 480 grey frame with a white plate carrying [text] in the finder (its 4:1 band). */
    private fun frameWithPlate(text: String): ByteArray {
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap).apply { drawColor(Color.GRAY) }
        canvas.drawRect(FINDER.left.toFloat(), FINDER.top.toFloat(), FINDER.right.toFloat(), FINDER.bottom.toFloat(),
            Paint().apply { color = Color.WHITE })
        canvas.drawText(text, 60f, 275f, Paint().apply {
            color = Color.BLACK
            textSize = 72f
            isAntiAlias = true
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        })
        return CameraImageUtils.bitmapToNv21(bitmap, 640, 480)
    }

    @Test
    fun splitsAGermanPlateReadInTheFinderIntoCountryAndPlateOnceTwoFramesAgree() {
        val scanner = LicensePlateScanner()
        val frame = frameWithPlate("B-MW 1234")

        val first = scanner.scanNv21(frame, 640, 480, 0, FINDER)!!
        assertFalse(first.hasPlate())
        val second = scanner.scanNv21(frame, 640, 480, 0, FINDER)!!

        assertEquals("D" to "B MW 1234", second.countryCode to second.licensePlate)
        assertTrue(second.hasPlate())
        scanner.setScanningEnabled(false)
        assertNull(scanner.scanNv21(frame, 640, 480, 0, FINDER))
    }

    @Test
    fun theGermanPlateRuleTakesDistrictLettersDigitsAndSuffixAndRejectsOtherLines() {
        assertEquals("M AB 12E", LicensePlateScanner.parse("m-ab 12 e"))
        assertEquals("D MW 1", LicensePlateScanner.parse("D MW 1"))
        assertEquals("HH X 7", LicensePlateScanner.parse("D HH-X 7"))
        assertNull(LicensePlateScanner.parse("BMW1234"))
        assertNull(LicensePlateScanner.parse("B MW 0123"))
        assertNull(LicensePlateScanner.parse("ABC DE 12345"))
        assertNull(LicensePlateScanner.parse("ABC DE 1234"))
    }

    private companion object {
        val FINDER = Rect(40, 180, 600, 320)
    }
}
