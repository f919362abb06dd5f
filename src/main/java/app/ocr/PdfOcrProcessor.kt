package app.ocr

import io.gallero.pdf.model.PdfConfig
import io.gallero.sdk.exceptions.files.blobManager.BlobsDirectoryException
import io.gallero.sdk.persistence.Page
import java.io.File
import operation.Operation
import model.OcrLanguage

/**
 * Interface to be used to generate PDF files. Implementations of this interface
 * delegate the actual PDF generation to the GALLERO or the TESSERACT OCR engine.
 */
interface PdfOcrProcessor {

    /**
     * Reading the directory can fail with BlobsDirectoryException, so callers must be ready for
     * it.
     */
    @get:Throws(BlobsDirectoryException::class)
    val blobDirectory: File

    /**
     * Later PDF calls use the engine mode and languages set here.
     */
    fun setOcrConfig(ocrConfig: OcrConfig)

    fun generatePdfWithConfig(pages: List<Page>, pdfConfig: PdfConfig): Operation

    fun generatePdf(pages: List<Page>): Operation

    fun getLanguages(): Set<OcrLanguage>

    enum class OcrEngineMode {
        TESSERACT, GALLERO_OCR
    }

    /**
     * The defaults pick the GALLERO_OCR engine with no languages.
     */
    data class OcrConfig(
        val engineMode: OcrEngineMode = OcrEngineMode.GALLERO_OCR,
        val languages: Set<OcrLanguage> = emptySet()
    )

}
