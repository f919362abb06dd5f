/*
 * Defines reading, a builder for a successful recognition result holding one field, which the
 * activity test in this package shares. The test class feeds such readings to a scanning session
 * and reads the current step from the single value the session's result flow replays. Tests cover
 * a two-sided ID card moving from front to all done, readings that do not complete the pack, a
 * clear back to the initial step, and a one-sided passport.
 */
package io.gallero.sdk.ui.view.genericdocument

import io.gallero.genericdocument.entity.Field
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.genericdocument.entity.RootDocumentType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import recognizer.GenericDocumentRecognitionResult
import recognizer.GenericDocumentRecognizer

/** A recognizer's reading of one side of [type] with one [field] holding [text]. */
internal fun reading(type: RootDocumentType, text: String, confidence: Double = 1.0, field: String = "Surname") = GenericDocumentRecognitionResult(
    GenericDocumentRecognitionResult.Status.Success,
    GenericDocument(type.type, listOf(Field(Field.Type(field, "${type.name}.$field"), Field.OcrResult(text, 0.95f))),
        confidence = confidence)
)

@RunWith(RobolectricTestRunner::class)
class GenericDocumentScanningSessionTest {

    private val session = GenericDocumentScanningSession(GenericDocumentRecognizer())
    // single() throws unless the replay cache holds exactly one item, so this getter relies on the
    // flow replaying only the latest state.
    private val step get() = session.observeDocumentRecognitionResults().replayCache.single().step

    @Test
    fun aTwoSidedPackMovesFromFrontToBackToAllDone() {
        session.pushNewDocumentRecognitionResult(reading(RootDocumentType.DeIdCardFront, "SONNENBERG"))
        // After only the front of a two-sided card, the step is FRONT_DONE, not ALL_DONE.
        assertEquals(DocumentRecognitionStep.FRONT_DONE, step)

        session.pushNewDocumentRecognitionResult(reading(RootDocumentType.DeIdCardBack, "SONNENBERG"))
        assertEquals(DocumentRecognitionStep.ALL_DONE, step)
        // Both sides are kept as separate documents.
        assertEquals(2, session.getAllDocuments().size)
    }

    @Test
    fun documentsOfAnotherPackAreIgnoredAndLowConfidenceKeepsScanning() {
        session.pushNewDocumentRecognitionResult(reading(RootDocumentType.DeDriverLicenseBack, "X", confidence = 0.4))
        // A driver-licence back read with confidence 0.4 leaves the session at SCANNING_BACK.
        assertEquals(DocumentRecognitionStep.SCANNING_BACK, step)

        session.pushNewDocumentRecognitionResult(reading(RootDocumentType.DePassport, "Y"))
        // A passport pushed while that pack is open leaves the session holding a single document.
        assertEquals(1, session.getAllDocuments().size)

        session.clear()
        // clear resets the step to INITIAL, after which a passport alone reaches ALL_DONE.
        assertEquals(DocumentRecognitionStep.INITIAL, step)
        session.pushNewDocumentRecognitionResult(reading(RootDocumentType.DePassport, "Y"))
        assertEquals(DocumentRecognitionStep.ALL_DONE, step)
    }
}
