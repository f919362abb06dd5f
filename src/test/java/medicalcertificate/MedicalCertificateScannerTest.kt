/*
 * Runs MedicalCertificateScanner, built on an edge-based contour detector and a base image
 * processor, over JPEG bytes of drawn pictures. MedicalCertificateForms draws a white WIDTH x
 * HEIGHT form on a dark background, with patient lines, a QR code holding BARCODE and three dates.
 * The scanner must crop the form back to about that size and read every value. A blank page still
 * gives a result, with success false. Bytes that do not decode give null.
 */
package medicalcertificate

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.process.ImageProcessor
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MedicalCertificateScannerTest {

    private val scanner = MedicalCertificateScanner(
        ContourDetector(ContourDetector.Type.EDGE_BASED),
        ImageProcessor(ImageProcessor.Type.BASE),
    )

    /**
     * Encodes the bitmap as JPEG at quality 95, because scan takes encoded bytes, not a Bitmap.
     */
    private fun jpeg(bitmap: Bitmap) =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()

    @Test
    fun aDrawnFormIsCroppedFromItsBackgroundAndItsDatesAndBarcodeRead() {
        val result = scanner.scan(jpeg(MedicalCertificateForms.draw()), 0)!!

        assertTrue(result.success)
        val form = result.croppedImage!!
        // The crop may differ from the drawn 700 x 1000 by up to 30 px in each direction.
        assertTrue("width ${form.width}", abs(form.width - MedicalCertificateForms.WIDTH) <= 30)
        assertTrue("height ${form.height}", abs(form.height - MedicalCertificateForms.HEIGHT) <= 30)
        assertEquals("01.03.2024", result.incapableOfWorkSince)
        assertEquals("08.03.2024", result.incapableOfWorkUntil)
        assertEquals("29.02.2024", result.diagnosedOn)
        assertEquals(MedicalCertificateForms.BARCODE, result.barcode)
        // The name is drawn on one line as surname, comma, given name, and must come back split
        // into lastName and firstName.
        assertEquals(listOf("AOK Bayern", "Mustermann", "Erika", "12.08.1985", "A123456789"),
            with(result) { listOf(insuranceProvider, lastName, firstName, birthDate, insuranceNumber) })
    }

    @Test
    fun aPictureWithoutAFormIsNotReadAndUndecodableBytesGiveNoResult() {
        val blank = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // A plain white picture gives a non-null result with success false and no cropped image.
        val result = scanner.scan(jpeg(blank), 0)!!
        assertFalse(result.success)
        assertNull(result.croppedImage)
        // Three arbitrary bytes are no image at all, so scan returns null rather than a failed
        // result.
        assertNull(scanner.scan(byteArrayOf(1, 2, 3), 0))
    }
}

/** A medical certificate form drawn for the tests: dates, patient box and a QR code on white paper, on a dark desk. */
object MedicalCertificateForms {
    const val WIDTH = 700
    const val HEIGHT = 1000
    const val BARCODE = "AU-2024-000042"

    fun draw(): Bitmap {
        // On the 1000 x 1300 canvas, the form spans 150 to 850 across and 150 to 1150 down,
        // leaving a 150 px dark border on every side.
        val bitmap = Bitmap.createBitmap(1000, 1300, Bitmap.Config.ARGB_8888)
        val left = 150f
        val top = 150f
        val text = Paint().apply { color = Color.BLACK; textSize = 32f; isAntiAlias = true }
        Canvas(bitmap).apply {
            drawColor(Color.rgb(50, 50, 50))
            drawRect(left, top, left + WIDTH, top + HEIGHT, Paint().apply { color = Color.WHITE })
            drawText("AOK Bayern", left + 30, top + 60, text)
            drawText("Mustermann, Erika", left + 30, top + 110, text)
            drawText("12.08.1985", left + 30, top + 160, text)
            drawText("A123456789", left + 30, top + 210, text)
            // A 200 x 200 bit matrix. Each set module is painted as a 1 px square, offset 470
            // right and 30 down from the form's corner, so the code sits at the top right inside
            // the form (470 + 200 = 670 < 700).
            val qr = QRCodeWriter().encode(BARCODE, BarcodeFormat.QR_CODE, 200, 200)
            val black = Paint().apply { color = Color.BLACK }
            for (y in 0 until qr.height) for (x in 0 until qr.width) {
                if (qr[x, y]) drawRect(left + 470 + x, top + 30 + y, left + 471 + x, top + 31 + y, black)
            }
            // The three dates use a larger 44 px size and sit 520, 650 and 780 px below the form's
            // top, in the order since, until, diagnosed.
            text.textSize = 44f
            drawText("01.03.2024", left + 60, top + 520, text)
            drawText("08.03.2024", left + 60, top + 650, text)
            drawText("29.02.2024", left + 60, top + 780, text)
        }
        return bitmap
    }
}
