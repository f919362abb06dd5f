/*
 * Exercises LicensePlateScanner on NV21 frames drawn with Android graphics. It covers a scanner
 * built on its own, the scanner the SDK component provides, and the static parse rule.
 * frameWithPlate paints a 640 x 480 grey frame with a white plate filling FINDER and the given
 * text parts. Results are read from the second scan of the same frame, because the first does not
 * yet carry a plate. parse is tested directly on text lines for the German plate format.
 */
package licenseplate

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LicensePlateScannerTest {

    /**
     * A 640 x 480 grey frame with a white plate in the finder (its 4:1 band) carrying [parts] a
     * seal gap apart, after the EU band (blue, a white "D") when [band].
     */
    private fun frameWithPlate(vararg parts: String, band: Boolean = false): ByteArray {
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap).apply { drawColor(Color.GRAY) }
        canvas.drawRect(FINDER.left.toFloat(), FINDER.top.toFloat(), FINDER.right.toFloat(), FINDER.bottom.toFloat(),
            Paint().apply { color = Color.WHITE })
        val paint = Paint().apply {
            color = Color.BLACK
            textSize = 72f
            isAntiAlias = true
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        }
        // x is where the next text part starts. With the band, it moves 60 px right, past the blue
        // strip drawn from 40 to 100.
        var x = 60f
        if (band) {
            // The band covers the plate's full height, 180 to 320 (FINDER's top and bottom), at
            // its left edge.
            canvas.drawRect(40f, 180f, 100f, 320f, Paint().apply { color = Color.rgb(0, 51, 153) })
            canvas.drawText("D", 60f, 300f, Paint(paint).apply { color = Color.WHITE; textSize = 30f })
            x += 60f
        }
        // Each part sits on baseline 275 and is followed by a 50 px gap. For example, "B" then "MW
        // 1234" leaves 50 px between them.
        parts.forEach { canvas.drawText(it, x, 275f, paint); x += paint.measureText(it) + 50f }
        return CameraImageUtils.bitmapToNv21(bitmap, 640, 480)
    }

    @Test
    fun splitsAGermanPlateReadInTheFinderIntoCountryAndPlateOnceTwoFramesAgree() {
        val scanner = LicensePlateScanner()
        val frame = frameWithPlate("B-MW 1234")

        val first = scanner.scanNv21(frame, 640, 480, 0, FINDER)!!
        // One frame alone gives a result without a plate. Two agreeing frames are needed.
        assertFalse(first.hasPlate())
        val second = scanner.scanNv21(frame, 640, 480, 0, FINDER)!!

        // The hyphen in the drawn text comes back as a space, and the country is "D" even though
        // no band was drawn.
        assertEquals("D" to "B MW 1234", second.countryCode to second.licensePlate)
        assertTrue(second.hasPlate())
        scanner.setScanningEnabled(false)
        // With scanning disabled, scanNv21 returns null instead of a result.
        assertNull(scanner.scanNv21(frame, 640, 480, 0, FINDER))
    }

    @Test
    fun aPlateWithTheSealGapOrTheEuBandReadsAsThePlateOnTheSdksScanner() {
        val app = RuntimeEnvironment.getApplication()
        GalleroSDKInitializer().initialize(app)
        val scanner = GalleroSDK(app).getComponent()!!.licensePlateScanner()
        // The gap-only plate and the plate with gap and band must read the same. Each gets its own
        // pair of scans, and the first is discarded.
        for (frame in listOf(frameWithPlate("B", "MW 1234"), frameWithPlate("B", "MW 1234", band = true))) {
            scanner.scanNv21(frame, 640, 480, 0, FINDER)
            val result = scanner.scanNv21(frame, 640, 480, 0, FINDER)!!
            assertEquals("D" to "B MW 1234", result.countryCode to result.licensePlate)
        }
    }

    @Test
    fun theGermanPlateRuleTakesDistrictLettersDigitsAndSuffixAndRejectsOtherLines() {
        // parse upper-cases, turns hyphens into spaces and joins the suffix letter to the digits:
        // "m-ab 12 e" gives "M AB 12E".
        assertEquals("M AB 12E", LicensePlateScanner.parse("m-ab 12 e"))
        // A leading D stays as the district in "D MW 1". In "D HH-X 7" it is dropped, leaving "HH
        // X 7".
        assertEquals("D MW 1", LicensePlateScanner.parse("D MW 1"))
        assertEquals("HH X 7", LicensePlateScanner.parse("D HH-X 7"))
        // Rejected lines: no separators, a number with a leading zero, and a three-letter district
        // with two letters before either five or four digits.
        assertNull(LicensePlateScanner.parse("BMW1234"))
        assertNull(LicensePlateScanner.parse("B MW 0123"))
        assertNull(LicensePlateScanner.parse("ABC DE 12345"))
        assertNull(LicensePlateScanner.parse("ABC DE 1234"))
    }

    private companion object {
        /**
         * The plate area drawn in white, 560 x 140, so its width is four times its height.
         */
        val FINDER = Rect(40, 180, 600, 320)
    }
}
