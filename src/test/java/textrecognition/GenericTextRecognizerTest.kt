/*
 * Checks that GenericTextRecognizer, given a frame drawn with a line of text and scanned via
 * scanNv21 with FINDER, returns text and validity shaped by the step pattern, substring matching,
 * allowed symbols and the clean and validate callbacks. Each read uses a freshly built recognizer,
 * so settings never carry over.
 */
package textrecognition

import io.gallero.vin.FINDER
import io.gallero.vin.drawnFrame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GenericTextRecognizerTest {

    private fun recognizer(pattern: String?, substring: Boolean = false) = GenericTextRecognizer().apply {
        setValidator(pattern, null)
        setShouldMatchSubstring(substring)
        setMinimumNumberOfRequiredFramesWithEqualRecognitionResult(1)
    }

    /**
     * The non-null assertion makes a scan that yields no result fail with an exception.
     */
    private fun GenericTextRecognizer.read(text: String) = scanNv21(drawnFrame(text), 960, 540, 0, FINDER)!!

    @Test
    fun readsTheFindersLineAndAppliesTheStepsPattern() {
        val matching = recognizer("??-####").read("KA-4711")
        assertEquals("KA-4711", matching.text)
        assertTrue(matching.isValid)
        assertTrue(matching.wordBoxes.all { FINDER.contains(it) })

        // The whole line fails "####", yet rawText keeps what was read.
        val notMatching = recognizer("####").read("KA-4711")
        assertFalse(notMatching.isValid)
        assertEquals("KA-4711", notMatching.rawText)

        // With substring matching, "####" picks "4711" out of "KA-4711" as the text.
        val part = recognizer("####", substring = true).read("KA-4711")
        assertEquals("4711", part.text)
        assertTrue(part.isValid)
    }

    @Test
    fun theAllowedSymbolsAndTheCallbacksShapeTheText() {
        val digits = recognizer(null).apply { setAllowedSymbols("0123456789".toSet()) }.read("4711")
        assertEquals("4711", digits.text)
        val onlyDigits = recognizer(null).apply { setAllowedSymbols("0123456789".toSet()) }.read("AB 4711")
        // The text is the failure message; the check tolerates other digits before 4711.
        assertTrue(onlyDigits.text, onlyDigits.text.all { it.isDigit() } && onlyDigits.text.endsWith("4711"))

        val cleaned = recognizer(null).apply {
            setCleanRecognitionResultCallback { it.replace("-", "") }
            setValidator(null) { it.startsWith("KA") }
        }.read("KA-4711")
        assertEquals("KA4711", cleaned.text)
        assertTrue(cleaned.isValid)
        // A validator returning false makes the result invalid even without a pattern.
        assertFalse(recognizer(null).apply { setValidator(null) { false } }.read("KA-4711").isValid)
    }
}
