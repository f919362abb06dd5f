package io.gallero.vin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The finder of the frames that the tests draw: a band across the middle of a 960 x 540 frame. */
internal val FINDER = Rect(20, 200, 940, 320)

/** An NV21 frame of 960 x 540 with [text] drawn large in [FINDER] and [outside] above it. */
internal fun drawnFrame(text: String, outside: String = "NOT IN THE FINDER 2024"): ByteArray {
    // Both frames share this 960 x 540 size, which the tests pass again to scanNv21.
    val bitmap = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap).apply { drawColor(Color.WHITE) }
    val paint = Paint().apply {
        color = Color.BLACK
        textSize = 64f
        isAntiAlias = true
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
    }
    // A baseline at 320 - 36 = 284 with 64 px text keeps the glyphs inside the finder's rows 200
    // to 320.
    canvas.drawText(text, FINDER.left + 20f, FINDER.bottom - 36f, paint)
    // A baseline of 120 lies above the finder's top row at 200, so this text must not reach the
    // result.
    canvas.drawText(outside, 40f, 120f, paint)
    return CameraImageUtils.bitmapToNv21(bitmap, 960, 540)
}

@RunWith(RobolectricTestRunner::class)
class NativeVinScannerTest {

    @Test
    fun readsTheVinDrawnInTheFinderAndValidatesItOnceTwoFramesAgree() {
        val scanner = NativeVinScanner().apply { setConfiguration(NativeVinScannerConfig(2, 3, 0)) }
        val frame = drawnFrame("1M8GDM9AXKP042788")

        // One frame does not validate; scanning the same frame again gives the agreeing second
        // read.
        val first = scanner.scanNv21(frame, 960, 540, 0, FINDER)!!
        assertEquals("1M8GDM9AXKP042788", first.rawString)
        assertFalse(first.validationSuccessful)
        val second = scanner.scanNv21(frame, 960, 540, 0, FINDER)!!
        assertTrue(second.validationSuccessful)
        assertTrue(second.confidenceValue > 0.5)
    }

    @Test
    fun theCheckDigitAcceptsAValidVinAndRejectsItWithOneCharacterChanged() {
        assertTrue(NativeVinScanner.isValidVin("1M8GDM9AXKP042788"))
        assertTrue(NativeVinScanner.isValidVin("1HGCM82633A004352"))
        // One changed character shifts the weighted sum, so the check digit no longer matches.
        assertFalse(NativeVinScanner.isValidVin("1M8GDM9AXKP042789"))
        assertFalse(NativeVinScanner.isValidVin("1HGCM82633A0043S2"))
        // I, O and Q are no VIN characters, and a VIN has 17 of them.
        assertFalse(NativeVinScanner.isValidVin("1M8GDM9AXKP04278"))
        assertFalse(NativeVinScanner.isValidVin("1M8GDM9AXKPO42788"))
    }
}
