/*
 * Checks that the default document parser names the format of SEPA, vCard and GS1 payloads from
 * how their text begins, and returns null for plain text.
 */
package io.gallero.sdk.barcode.document

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DefaultBarcodeDocumentParserTest {

    private val parser = DefaultBarcodeDocumentParser()

    @Test
    fun recognisesDocumentsByTheirHeader() {
        val sepa = "BCD\n002\n1\nSCT\nBFSWDE33BER\nWikimedia\nDE33100205000001194700\nEUR10.00"
        assertEquals("SEPA", parser.parseDocument(sepa)?.documentFormat)
        assertEquals("VCard", parser.parseDocument("BEGIN:VCARD\nVERSION:3.0\nFN:Ada\nEND:VCARD")?.documentFormat)
        assertEquals("GS1", parser.parseDocument("(01)09521234543213(3103)000123")?.documentFormat)
        assertNull(parser.parseDocument("Hello Gallero"))
    }
}
