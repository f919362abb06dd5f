/*
 * Checks the card recognizer end to end on bitmaps drawn with known values, and checks the field
 * rules directly on hand-made OCR lines. The drawn tests need Tesseract data at TESSDATA and run
 * under Robolectric for the Android graphics classes.
 */
package io.gallero.hicscanner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import io.gallero.hicscanner.model.HealthInsuranceCardDetectionStatus
import io.gallero.hicscanner.model.HealthInsuranceCardFieldType
import io.gallero.hicscanner.model.HealthInsuranceCardFieldType.*
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.ocr.model.OcrResultBlock
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HICRecognizerTest {

    private val values = VALUES

    private fun HealthInsuranceCardRecognitionResult.valueMap(): Map<HealthInsuranceCardFieldType, String> =
        fields.associate { it.type to it.value }

    @Test
    fun readsTheNumberedFieldsOfADrawnCardBack() {
        val result = HICRecognizer(TESSDATA).detectAndRecognizeFromBitmap(cardBack(values), 0)

        // Comparing whole maps also proves that no field beyond the nine drawn ones was read.
        assertEquals(values, result.valueMap())
        assertEquals(HealthInsuranceCardDetectionStatus.SUCCESS, result.status)
    }

    @Test
    fun aDateThatIsNoDateFailsItsCheckOnceTheKeptFieldsAreCleared() {
        val recognizer = HICRecognizer(TESSDATA)
        recognizer.detectAndRecognizeFromBitmap(cardBack(values), 0)
        // February has no 31st, so isDate rejects this date of birth.
        val badDate = values + (DATE_OF_BIRTH to "31/02/1964")

        // The valid date of the frame before is kept and stands in for the one failing its check.
        assertEquals(HealthInsuranceCardDetectionStatus.SUCCESS, recognizer.detectAndRecognizeFromBitmap(cardBack(badDate), 0).status)

        // Only after clearing does the failing date become the one reported.
        recognizer.clear()
        val result = recognizer.detectAndRecognizeFromBitmap(cardBack(badDate), 0)
        assertEquals(HealthInsuranceCardDetectionStatus.INCOMPLETE_VALIDATION, result.status)
        // A reading that fails its check is still returned with its value.
        assertEquals("31/02/1964", result.valueMap()[DATE_OF_BIRTH])
    }

    @Test
    fun theRulesTakeTheLineUnderABareNumberCheckLeapDaysAndNeedEveryNumberedField() {
        // Field 3 is a bare number with its value on the next line, 2024 is a leap year and 2023
        // is not, and the seven numbered lines switch on counting by position.
        val card = listOf("DE", "3.", "MUSTERMANN", "4. ERIKA", "5. 29/02/2024", "6. A123456780",
            "7. 108018007 AOK", "8. 80276001234567890123", "9. 29/02/2023")
        fun read(texts: List<String>) = HICCardFields.read(texts.map {
            // Every line gets the same confidence, 0.9; the rectangles are empty.
            OcrResultBlock(it, android.graphics.RectF(), android.graphics.Rect(), 0.9f, OcrResultBlock.OcrResultBlockType.LINE)
        })

        val fields = read(card)
        assertEquals("MUSTERMANN", fields.single { it.type == SURNAME }.value)
        assertEquals(listOf(CARD_EXPIRATION_DATE), fields.filterNot { it.valid }.map { it.type })
        // The country is there but the expiration date fails, so the card is only incompletely
        // validated.
        assertEquals(HealthInsuranceCardDetectionStatus.INCOMPLETE_VALIDATION, HICCardFields.status(fields))
        // Without field 4 only six numbered lines remain, so the read digits are used and the
        // missing given name fails detection.
        assertEquals(HealthInsuranceCardDetectionStatus.FAILED_DETECTION, HICCardFields.status(read(card - "4. ERIKA")))
        // Noise read before field 7's number leaves the institution number empty and invalid.
        val noisy = read(card.map { if (it.startsWith("7.")) "7. -108018007 AOK" else it })
        // The card's own 29/02/2023 still fails alongside it.
        assertEquals(setOf(INSTITUTION_NUMBER, CARD_EXPIRATION_DATE), noisy.filterNot { it.valid }.map { it.type }.toSet())
    }

    companion object {
        /**
         * A fixed system path, so the drawn tests need Tesseract data installed there.
         */
        const val TESSDATA = "/usr/share/tesseract-ocr/5/tessdata"

        /** Made-up values of a German card. */
        val VALUES = mapOf(
            SURNAME to "MUSTERMANN", GIVEN_NAME to "ERIKA", DATE_OF_BIRTH to "12/08/1964",
            PERSONAL_IDENTIFICATION_NUMBER to "A123456780", INSTITUTION_NUMBER to "108018007",
            INSTITUTION_NAME to "AOK BAYERN", CARD_NUMBER to "80276001234567890123",
            CARD_EXPIRATION_DATE to "31/12/2030", COUNTRY to "DE"
        )

        /** The back of a card: the country code, then the numbered fields 3-9 with made-up values. */
        fun cardBack(values: Map<HealthInsuranceCardFieldType, String>): Bitmap {
            // The country code comes first, with no number, as COUNTRY_LINE expects. Field 7 is
            // drawn as number, dash and name, which the institution pattern splits back apart.
            val lines = listOf(
                values.getValue(COUNTRY),
                "3. " + values.getValue(SURNAME),
                "4. " + values.getValue(GIVEN_NAME),
                "5. " + values.getValue(DATE_OF_BIRTH),
                "6. " + values.getValue(PERSONAL_IDENTIFICATION_NUMBER),
                "7. " + values.getValue(INSTITUTION_NUMBER) + " - " + values.getValue(INSTITUTION_NAME),
                "8. " + values.getValue(CARD_NUMBER),
                "9. " + values.getValue(CARD_EXPIRATION_DATE),
            )
            val bitmap = Bitmap.createBitmap(1400, 900, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            val paint = Paint().apply {
                color = Color.BLACK
                textSize = 64f
                isAntiAlias = true
                typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            }
            // Lines are drawn 100 pixels apart from a baseline at 110, all starting 60 pixels from
            // the left.
            lines.forEachIndexed { i, line -> canvas.drawText(line, 60f, 110f + i * 100f, paint) }
            return bitmap
        }
    }
}
