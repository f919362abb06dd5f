/*
 * Tests GenericDocumentRecognizer on German identity documents drawn by card, each a light card on
 * a dark background with monospace text lines. The recognizer tells documents apart by their text.
 * MRZ lines mark an ID card back or a passport page, labelled fields mark an ID card front, and
 * numbered fields mark a driving licence front or its category table. The tests check the
 * recognised type, field values looked up by type name, and validation of dates and check digits.
 * They also cover the sharpness limit and the filters for excluded fields and accepted document
 * types.
 */
package recognizer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.genericdocument.entity.RootDocumentType
import io.gallero.genericdocument.entity.ValidationStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GenericDocumentRecognizerTest {

    /** A light card on a dark table, its lines drawn large in a monospace face. */
    private fun card(vararg lines: String): Bitmap {
        val bitmap = Bitmap.createBitmap(1400, 1000, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(40, 40, 40))
        // The card spans 80 to 1320 across and 100 to 900 down on a 1400 x 1000 canvas, and each
        // line starts 110 px from the left.
        canvas.drawRect(80f, 100f, 1320f, 900f, Paint().apply { color = Color.rgb(245, 245, 240) })
        val paint = Paint().apply { color = Color.BLACK; textSize = 44f; typeface = Typeface.MONOSPACE; isAntiAlias = true }
        // Line i sits on baseline 190 + 70 * i, so line i = 8 lands at 750, still inside the card.
        // Empty strings only leave gaps.
        lines.forEachIndexed { i, line -> canvas.drawText(line, 110f, 190f + i * 70f, paint) }
        return bitmap
    }

    /**
     * Looks a field up inside the document's one MRZ child. single fails if there is no such child
     * or more than one, and first fails if the field is missing.
     */
    private fun GenericDocument.mrz(name: String) = children.single { it.type.name == "MRZ" }.fields.first { it.type.name == name }

    /**
     * Six empty lines push the three MRZ lines to baselines 610, 680 and 750, near the card's
     * bottom.
     */
    private val idBack = card("Anschrift: BERGSTRASSE 5, 10115 BERLIN", "", "", "", "", "",
        "IDD<<LZ6311R471<<<<<<<<<<<<<<<", "8503172F3109225D<<<<<<<<<<<<<6", "SONNENBERG<<KLARA<<<<<<<<<<<<<")

    @Test
    fun tellsAnIdCardBackFromAPassportPageByTheirMrz() {
        // Sharpness limit 80. The same recognizer instance must tell the two document types apart.
        val recognizer = GenericDocumentRecognizer().apply { setAcceptedSharpnessScore(80f) }

        val back = recognizer.recognize(idBack)
        val passport = recognizer.recognize(card("REISEPASS / PASSPORT", "Name/Surname: WINTERFELD", "", "", "", "",
            "P<D<<WINTERFELD<<JONAS<PAUL<<<<<<<<<<<<<<<<<", "C7R4X2N817D<<9106042M3301155<<<<<<<<<<<<<<08"))

        assertEquals(GenericDocumentRecognitionResult.Status.Success, back.status)
        val id = back.document!!
        assertEquals(RootDocumentType.DeIdCardBack.type, id.type)
        assertEquals("SONNENBERG", id.mrz("Surname").value?.text)
        // The document number is the first nine characters of its MRZ field. The digit after them
        // is its check digit, and validation passes.
        assertEquals("LZ6311R47", id.mrz("DocumentNumber").value?.text)
        assertEquals(ValidationStatus.Valid, id.mrz("DocumentNumber").validationStatus)
        // A field type's normalizedName joins the document type, the child and the field with
        // dots.
        assertEquals("DeIdCardBack.MRZ.BirthDate", id.mrz("BirthDate").type.normalizedName)
        // The address is a top-level field, outside the MRZ child, read from after its label.
        assertEquals("BERGSTRASSE 5, 10115 BERLIN", id.fields.first { it.type.name == "Address" }.value?.text)

        val page = passport.document!!
        assertEquals(RootDocumentType.DePassport.type, page.type)
        // GivenNames joins the MRZ name parts with a space.
        assertEquals("JONAS PAUL", page.mrz("GivenNames").value?.text)
        assertEquals("C7R4X2N81", page.mrz("DocumentNumber").value?.text)
        assertEquals("WINTERFELD", page.fields.first { it.type.name == "Surname" }.value?.text)
        // A Photo field with an image is expected as well.
        assertTrue(page.fields.any { it.type.name == "Photo" && it.image != null })
    }

    @Test
    fun readsTheLabelledFieldsOfAnIdCardFrontAndChecksItsDates() {
        // The expiry date names a month 13. It is still read, but must be marked Invalid, while
        // the birth date validates.
        val front = GenericDocumentRecognizer().recognize(card("PERSONALAUSWEIS / IDENTITY CARD      LZ6311R47",
            "Name / Surname", "SONNENBERG", "Vornamen / Given names", "KLARA",
            "Geburtstag / Date of birth", "17.03.1985", "Gültig bis / Date of expiry: 31.13.2031")).document!!

        assertEquals(RootDocumentType.DeIdCardFront.type, front.type)
        fun field(name: String) = front.fields.first { it.type.name == name }
        assertEquals("SONNENBERG", field("Surname").value?.text)
        assertEquals("KLARA", field("GivenNames").value?.text)
        assertEquals("LZ6311R47", field("DocumentNumber").value?.text)
        assertEquals(ValidationStatus.Valid, field("BirthDate").validationStatus)
        assertEquals(ValidationStatus.Invalid, field("ExpiryDate").validationStatus)
    }

    @Test
    fun readsTheNumberedFieldsOfALicenceFrontAndTheCategoriesOfItsBack() {
        val recognizer = GenericDocumentRecognizer()
        // The front lines carry the licence's field numbers: 1 surname, 2 given names, 4a and 4b
        // dates, 5 licence number, 9 categories.
        val front = recognizer.recognize(card("FÜHRERSCHEIN / DRIVING LICENCE", "1. SONNENBERG", "2. KLARA",
            "4a. 02.05.2019", "4b. 01.05.2034", "5. H47RX8KM263", "9. AM/B1/B/L")).document!!
        // The back is a table with a numbered header and one category per row. Some rows have a
        // date and some do not.
        val back = recognizer.recognize(card("9.   10.         11.", "AM   02.05.2019", "A1", "B1   02.05.2019",
            "B    02.05.2019", "BE", "C1", "C1E", "D1")).document!!

        assertEquals(RootDocumentType.DeDriverLicenseFront.type, front.type)
        fun field(name: String) = front.fields.first { it.type.name == name }
        assertEquals("SONNENBERG", field("Surname").value?.text)
        assertEquals("H47RX8KM263", field("LicenseNumber").value?.text)
        assertEquals(ValidationStatus.Valid, field("ExpiryDate").validationStatus)
        assertEquals(RootDocumentType.DeDriverLicenseBack.type, back.type)
        // The back has a single field that joins every category in row order, whether or not the
        // row has a date.
        assertEquals("AM A1 B1 BE C1 C1E D1", back.fields.single().value?.text)
    }

    @Test
    fun aBlurredCardUnderTheAcceptedSharpnessGivesNoDocument() {
        // Scaled down to 117 x 83, about a twelfth of the size, then back up to 1400 x 1000, which
        // blurs the card below the score of 80.
        val blurred = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(idBack, 117, 83, true), 1400, 1000, true)

        val result = GenericDocumentRecognizer().apply { setAcceptedSharpnessScore(80f) }.recognize(blurred)

        assertEquals(GenericDocumentRecognitionResult.Status.TooBlurry, result.status)
        // A blurred card gives status TooBlurry and no document at all.
        assertNull(result.document)
    }

    @Test
    fun leavesOutExcludedFieldsAndDocumentsOfTypesNotAccepted() {
        val recognizer = GenericDocumentRecognizer().apply {
            // Exclusions match either a normalized name with its path, as for the MRZ surname, or
            // a bare field name, as for Address.
            setExcludedFieldTypes(setOf("DeIdCardBack.MRZ.Surname", "Address"))
        }
        val document = recognizer.recognize(idBack).document!!
        assertTrue(document.fields.none { it.type.name == "Address" })
        // The MRZ child is still there; only its Surname field is gone.
        assertTrue(document.children.single().fields.none { it.type.name == "Surname" })

        // Once only passports are accepted, the ID card back is reported as NoDocument.
        recognizer.setAcceptedDocumentTypes(listOf(RootDocumentType.DePassport))
        assertEquals(GenericDocumentRecognitionResult.Status.NoDocument, recognizer.recognize(idBack).status)
    }
}
