/*
 * Runs the barcode scanner on synthetic images. ZXing encodes QR and EAN-13 symbols into bit
 * matrices, and draw paints them black onto white ARGB pixel arrays. These become NV21 frames,
 * with grey levels as Y, or a JPEG before scanning. The tests compare the decoded text, type and
 * raw bytes, and check that corner points fall where the symbols were drawn, also for a frame
 * stored turned by 90° and scanned within a rectangle.
 */
package io.gallero.barcodescanner

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.EAN13Writer
import com.google.zxing.qrcode.QRCodeWriter
import io.gallero.barcodescanner.model.BarcodeScannerConfig
import io.gallero.barcodescanner.model.BarcodeType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class BarcodeScannerTest {

    private val scanner = BarcodeScanner(
        BarcodeScannerConfig(
            barcodeFormats = listOf(BarcodeType.QR_CODE, BarcodeType.EAN_13),
            engineMode = BarcodeScanner.EngineMode.NEXT_GEN,
            minimumTextLength = 0,
            maximumTextLength = 0,
            minimum1DQuietZoneSize = 10,
            gs1Handling = 0,
            msiPlesseyChecksumAlgorithm = 1,
            stripCheckDigits = false,
            useLowPowerMode = false,
            codeDensity = 0
        )
    )

    /** White ARGB pixels of [width] x [height] with [matrix] drawn at (left, top), [scale] px a module. */
    private fun draw(pixels: IntArray, width: Int, matrix: BitMatrix, left: Int, top: Int, scale: Int) {
        // Each module becomes a scale x scale block: at scale 8, module (2, 3) fills x 16..23 and
        // y 24..31 past (left, top). The symbol must fit the image, since a block past the right
        // edge lands in the next row.
        for (y in 0 until matrix.height * scale) for (x in 0 until matrix.width * scale) {
            // Only dark modules are written. nv21 keeps each pixel's low (blue) byte, so black
            // gives Y 0 and white gives Y 255.
            if (matrix[x / scale, y / scale]) pixels[(top + y) * width + left + x] = 0xFF000000.toInt()
        }
    }

    private fun white(width: Int, height: Int) = IntArray(width * height) { 0xFFFFFFFF.toInt() }

    /**
     * Width and height 0 ask ZXing for its smallest rendering, one pixel per module. Margin 0
     * leaves no quiet zone, so the matrix edges are the symbol edges that the corner checks
     * expect.
     */
    private fun qr(text: String) = QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.MARGIN to 0))

    private fun ean13(text: String) = EAN13Writer().encode(text, com.google.zxing.BarcodeFormat.EAN_13, 0, 60)

    /** NV21 with the pixels' grey levels as the Y plane and neutral chroma. */
    private fun nv21(pixels: IntArray, width: Int, height: Int) =
        ByteArray(width * height * 3 / 2) { i -> if (i < width * height) (pixels[i] and 0xFF).toByte() else 128.toByte() }

    @Test
    fun decodesQrCodeFromNv21WithItsCornersInTheFrame() {
        val matrix = qr("Hello Gallero")
        val pixels = white(640, 480)
        draw(pixels, 640, matrix, 200, 100, 8)
        val size = matrix.width * 8

        val result = scanner.scanNv21(nv21(pixels, 640, 480), 640, 480, 0, true)!!

        assertTrue(result.success)
        val item = result.detectedBarcodes.single()
        assertEquals("Hello Gallero", item.rawString)
        assertEquals(BarcodeType.QR_CODE, item.type)
        assertEquals("Hello Gallero", String(item.rawBytes))
        // Clockwise from top-left around the square drawn at (200, 100), size px wide; the
        // tolerance of 8 is one module at this scale.
        val expected = listOf(200 to 100, 200 + size to 100, 200 + size to 100 + size, 200 to 100 + size)
        assertEquals(4, item.pointsList.size)
        item.pointsList.zip(expected).forEach { (point, corner) ->
            assertEquals(corner.first.toFloat(), point.x, 8f)
            assertEquals(corner.second.toFloat(), point.y, 8f)
        }
    }

    @Test
    fun decodesEan13FromARotatedNv21FrameInsideTheRectOfInterest() {
        // Drawn upright (480 x 640), stored as a sensor frame (640 x 480) that turns upright at 90°.
        val matrix = ean13("5901234123457")
        val upright = white(480, 640)
        draw(upright, 480, matrix, 40, 300, 3)
        val frame = IntArray(640 * 480)
        // Upright pixel (x, y) is stored at frame column y, row 479 − x, so turning the frame 90°
        // clockwise restores it; upright (0, 0) sits at frame (0, 479).
        for (y in 0 until 640) for (x in 0 until 480) frame[(479 - x) * 640 + y] = upright[y * 480 + x]

        val result = scanner.scanNv21InRect(nv21(frame, 640, 480), Rect(0, 200, 480, 500), 640, 480, 90, true)!!

        val item = result.detectedBarcodes.single()
        assertEquals("5901234123457", item.rawString)
        assertEquals(BarcodeType.EAN_13, item.type)
        assertEquals(4, item.pointsList.size)
        // Upright x from 40 to 40 + width is frame y from 480 - 40 - width to 440.
        item.pointsList.forEach {
            // Points come in frame coordinates. Frame x is upright y, so bars drawn at upright
            // rows 300..480 (60 rows at scale 3) fall inside 200..500.
            assertTrue("$it", it.x in 200f..500f)
            assertTrue("$it", it.y in (440f - matrix.width * 3)..440f)
        }
    }

    @Test
    fun decodesQrCodeAndEan13FromOneJpeg() {
        val pixels = white(800, 600)
        draw(pixels, 800, qr("https://gallero.io"), 60, 60, 6)
        draw(pixels, 800, ean13("4006381333931"), 420, 400, 3)
        val bitmap = Bitmap.createBitmap(pixels, 800, 600, Bitmap.Config.ARGB_8888)
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

        val result = scanner.scanJpeg(jpeg, 0)!!

        assertEquals(
            mapOf(BarcodeType.QR_CODE to "https://gallero.io", BarcodeType.EAN_13 to "4006381333931"),
            result.detectedBarcodes.associate { it.type to it.rawString }
        )
        result.detectedBarcodes.flatMap { it.pointsList }.forEach {
            assertTrue("$it", it.x in 0f..800f && it.y in 0f..600f)
        }
    }

    @Test
    fun findsNothingOnABlankFrame() {
        // Every byte 0x60, Y and chroma alike, makes a uniform frame; the result is still
        // non-null, only unsuccessful and empty.
        val result = scanner.scanNv21(ByteArray(640 * 480 * 3 / 2) { 0x60 }, 640, 480, 0, false)!!

        assertFalse(result.success)
        assertTrue(result.detectedBarcodes.isEmpty())
    }
}
