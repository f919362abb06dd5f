/*
 * Drives the PDF renderer through beginRender, addPageBitmap and endRender in that order. It
 * checks that the added page returns its recognised text and that the finished bytes form a PDF
 * with one page object.
 */
package io.gallero.ocr.pdf

import io.gallero.ocr.TldrRecognizerTest
import io.gallero.pdf.model.PdfConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TldrPdfRendererTest {

    @Test
    fun writesThePageIntoThePdfAndReturnsItsText() {
        val renderer = TldrPdfRenderer(TldrRecognizerTest.TESSDATA, "eng")
        renderer.beginRender(PdfConfig.default())
        val page = renderer.addPageBitmap(TldrRecognizerTest.textBitmap("GALLERO 2026"), 0)
        // ISO-8859-1 maps each byte to one character, so the binary PDF can be searched as text
        // without losing bytes.
        val pdf = String(renderer.endRender(), Charsets.ISO_8859_1)

        assertEquals("GALLERO 2026", page.text)
        assertTrue(pdf.startsWith("%PDF-"))
        // The word boundary keeps "/Type /Pages" out of the count, because the s after Page is a
        // word character.
        assertEquals(1, Regex("/Type\\s*/Page\\b").findAll(pdf).count())
    }
}
