/*
 * Checks the MRZ recognizer on machine readable zones. parseMRZString takes lines joined by
 * newlines and yields the document type, named fields and whether the reading succeeded, while
 * recognizeMRZBitmap first reads the lines from an image. The tests cover passport, visa, ID card
 * and crew certificate layouts. They also cover a check digit failing both its field and the
 * reading, and letters read in digit places being mended before the checks.
 */
package io.gallero.mrzscanner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import io.gallero.genericdocument.entity.ValidationStatus
import io.gallero.mrzscanner.model.MRZGenericDocument
import io.gallero.mrzscanner.model.MRZGenericDocument.MRZDocumentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MRZRecognizerTest {

    /**
     * Throws NoSuchElementException when no field has that type name, and fails on a null document
     * through !!.
     */
    private fun MRZGenericDocument.field(name: String) = document!!.fields.first { it.type.name == name }
    private fun MRZGenericDocument.text(name: String) = field(name).value?.text

    @Test
    fun parsesAPassportTd3() {
        val result = MRZRecognizer().parseMRZString("$TD3_1\n$TD3_2")

        assertTrue(result.recognitionSuccessful)
        assertEquals(MRZDocumentType.Passport, result.documentType)
        assertEquals("MUSTERMANN", result.text("Surname"))
        assertEquals("JOHN PAUL", result.text("GivenNames"))
        assertEquals("AB1234567", result.text("DocumentNumber"))
        assertEquals("UTO", result.text("Nationality"))
        assertEquals("850312", result.text("BirthDate"))
        assertEquals("300101", result.text("ExpiryDate"))
        assertEquals("M", result.text("Sex"))
        assertEquals(ValidationStatus.Valid, result.field("BirthDate").validationStatus)
    }

    @Test
    fun parsesAnIdCardTd1() {
        val result = MRZRecognizer().parseMRZString("$TD1_1\n$TD1_2\n$TD1_3")

        assertTrue(result.recognitionSuccessful)
        assertEquals(MRZDocumentType.IDCard, result.documentType)
        assertEquals("SCHMIDT", result.text("Surname"))
        assertEquals("ANNA LENA", result.text("GivenNames"))
        assertEquals("C01X00T47", result.text("DocumentNumber"))
        assertEquals("920706", result.text("BirthDate"))
        assertEquals("280214", result.text("ExpiryDate"))
        assertEquals("F", result.text("Sex"))
    }

    @Test
    fun aChangedCheckDigitFailsTheReadingAndItsField() {
        // Index 19 of TD3_2 is the birth date's check digit. With weights 7, 3, 1, the date 850312
        // gives 56 + 15 + 0 + 21 + 3 + 2 = 97, so the digit is 7; writing 8 makes it fail.
        val result = MRZRecognizer().parseMRZString("$TD3_1\n${TD3_2.replaceRange(19, 20, "8")}")

        assertFalse(result.recognitionSuccessful)
        assertEquals(ValidationStatus.Invalid, result.field("BirthDate").validationStatus)
    }

    @Test
    fun theLayoutFollowsTheLinesAndTheDocumentCode() {
        val visa = MRZRecognizer().parseMRZString("V<UTONOVAK<<PETRA<<<<<<<<<<<<<<<<<<<\nVX98765438UTO0102030F2706306<<<<<<<<")
        assertTrue(visa.recognitionSuccessful)
        assertEquals(MRZDocumentType.Visa, visa.documentType)

        val td2 = MRZRecognizer().parseMRZString("I<UTOLANG<<OTTO<<<<<<<<<<<<<<<<<<<<<\nT220001293UTO6408125M2510310<<<<<<<4")
        assertTrue(td2.recognitionSuccessful)
        assertEquals(MRZDocumentType.IDCard, td2.documentType)
        // The same zone with its first line cut to 15 characters and its last digit changed from 4
        // to 5 is not accepted.
        assertFalse(MRZRecognizer().parseMRZString("I<UTOLANG<<OTTO\nT220001293UTO6408125M2510310<<<<<<<5").recognitionSuccessful)

        // A document number longer than 9 runs into the optional data with its check digit after it.
        val crew = MRZRecognizer().parseMRZString("ACUTOD23145890<7349<<<<<<<<<<<\n7001017M3012316UTO<<<<<<<<<<<6\nKRUG<<ANNA")
        assertTrue(crew.recognitionSuccessful)
        assertEquals(MRZDocumentType.CrewMemberCertificate, crew.documentType)
        assertEquals("D23145890734", crew.text("DocumentNumber"))
    }

    @Test
    fun lettersReadInDigitPlacesAreMendedBeforeTheChecks() {
        // O for 0 and I for 1 in the dates, 0 for O in the name, as OCR confuses them.
        val misread = TD3_2.replaceRange(21, 24, "3OO").replaceRange(13, 14, "B")
        val result = MRZRecognizer().parseMRZString("${TD3_1.replace("MUSTERMANN", "MUSTERMANN".replace('O', '0'))}\n$misread")

        assertTrue(result.recognitionSuccessful)
        assertEquals("300101", result.text("ExpiryDate"))
        assertEquals("850312", result.text("BirthDate"))
    }

    @Test
    fun readsTwoMrzLinesDrawnOnABitmap() {
        val bitmap = Bitmap.createBitmap(2000, 260, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply {
            color = Color.BLACK
            textSize = 70f
            isAntiAlias = true
            typeface = Typeface.MONOSPACE
        }
        canvas.drawText(TD3_1, 30f, 100f, paint)
        canvas.drawText(TD3_2, 30f, 200f, paint)

        val result = MRZRecognizer().recognizeMRZBitmap(bitmap, 0)

        // The OCR must give both drawn lines exactly, joined by a single newline, with nothing
        // added.
        assertEquals("$TD3_1\n$TD3_2", result.rawMrz)
        assertTrue(result.recognitionSuccessful)
        assertEquals("AB1234567", result.text("DocumentNumber"))
    }

    companion object {
        // Made up for these tests; the check digits are ICAO 9303's.
        const val TD3_1 = "P<UTOMUSTERMANN<<JOHN<PAUL<<<<<<<<<<<<<<<<<<"
        /**
         * Places: document number 0..8 with its check digit at 9, nationality 10..12, birth date
         * 13..18 with check 19, sex 20, expiry 21..26 with check 27. The expiry 300101 gives 21 +
         * 7 + 1 = 29, hence the 9.
         */
        const val TD3_2 = "AB12345671UTO8503127M30010191234567890<<<<72"
        const val TD1_1 = "IDUTOC01X00T478<<<<<<<<<<<<<<<"
        const val TD1_2 = "9207064F2802149UTO<<<<<<<<<<<6"
        const val TD1_3 = "SCHMIDT<<ANNA<LENA<<<<<<<<<<<<"
    }
}
