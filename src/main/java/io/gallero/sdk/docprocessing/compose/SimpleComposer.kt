/*
 * Resolves the document's PDF file in its directory and streams each page image into a PdfRenderer
 * in input order. Only after the render is closed does it change the document's state.
 */
package io.gallero.sdk.docprocessing.compose

import documents.Document
import documents.DocumentState
import io.gallero.pdf.PdfRenderer
import io.gallero.pdf.model.PdfConfig
import io.gallero.sdk.persistence.DocumentStoreStrategy
import processing.PageImages

/**
 * Writes the document's PDF (`<document dir>/<pdfName>`) from its images without OCR, and marks
 * the document DONE.
 */
class SimpleComposer(
    private val pageImages: PageImages,
    private val documentStoreStrategy: DocumentStoreStrategy
) : Composer {

    override fun composeDocument(document: Document, input: PdfRendererInput) {
        documentStoreStrategy.ensureDocumentDirectory(document.id)
        // An empty pdfName falls back to the id, so a document with id "abc" and no name is
        // written to "abc.pdf".
        val file = documentStoreStrategy.getDocumentFile(document.id, document.pdfName.ifEmpty { document.id + ".pdf" })
        val renderer = PdfRenderer()
        renderer.beginRender(file.path, PdfConfig.default())
        // Each entry of pageImages.of(input) is invoked only as it is added, so a bitmap is
        // produced just when its page is rendered.
        pageImages.of(input).forEach { renderer.addPageBitmap(it(), 0) }
        renderer.endRender()
        // If rendering throws, this line is never reached and the state stays unchanged.
        document.state = DocumentState.DONE
    }
}
