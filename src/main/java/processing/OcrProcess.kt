package processing

import app.ocr.DefaultPdfOcrProcessor.RecognizerInput
import app.ocr.PdfOcrProcessor
import documents.Document
import documents.DocumentState
import io.gallero.sap.SapManager
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.persistence.DocumentStoreStrategy
import license.LicenseFeature
import model.OcrLanguage
import ocr.OcrSettings
import operation.Operation
import operation.OperationProcess
import rendering.PdfRenderer2

/**
 * OCR with a PDF: behind the OCR licence check (refused: an [Operation] without pages or PDF), the
 * [PdfRenderer2] writes the [document]'s PDF into the document store and reads every page in
 * [languages] (the TESSERACT engine) or English (GALLERO_OCR); the document ends DONE with the text.
 */
class OcrProcess(
    private val sapManager: SapManager,
    private val pdfRenderer: PdfRenderer2,
    private val languages: Set<OcrLanguage>,
    @Suppress("unused") private val documentStoreStrategy: DocumentStoreStrategy,
    @Suppress("unused") private val simpleComposer: SimpleComposer,
    private val ocrSettings: OcrSettings,
    private val document: Document,
    private val input: RecognizerInput
) : OperationProcess {

    override fun run(): Operation {
        // The licence is checked before rendering, so a refused licence writes no PDF and leaves
        // the document untouched.
        if (!sapManager.checkLicenseStatus(LicenseFeature.OCR)) return Operation()
        return renderAndRecognize()
    }

    /**
     * The work behind the licence check.
     */
    fun renderAndRecognize(): Operation {
        // The GALLERO_OCR engine reads English from Tesseract's default data, as its text-only run does.
        val rendering = if (input.engineMode == PdfOcrProcessor.OcrEngineMode.GALLERO_OCR) {
            pdfRenderer.render(document, input, emptySet(), ocrSettings, dataPath = null)
        } else {
            pdfRenderer.render(document, input, languages, ocrSettings)
        }
        try {
            // The loop must run to the end, because the result, the pages and the PDF used below
            // are complete only when every page is done.
            while (rendering.hasNext()) { /* one page per call */ }
        } finally {
            // Closed even when a page fails; the exception then skips the document update below.
            rendering.close()
        }
        // The document changes only after every page has succeeded, and DONE is set last.
        document.text = rendering.result()
        document.pageCount = rendering.pages.size
        document.state = DocumentState.DONE
        return Operation(rendering.pdfFile, rendering.pages)
    }
}
