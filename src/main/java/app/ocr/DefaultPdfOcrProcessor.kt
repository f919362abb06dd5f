/*
 * Builds and runs OCR operations that turn pages into a PDF, choosing the engine and languages
 * from a mutable OcrConfig that setOcrConfig replaces whole. Until setOcrConfig is called, that
 * config holds the GALLERO_OCR engine and an empty language set. Both generate methods first check
 * the configured languages and then execute a SingleOperation. generatePdf builds a Tesseract or
 * GALLERO_OCR recognizer through createRecognizerOperation, while generatePdfWithConfig wraps an
 * OcrProcess together with a fresh pending Document record.
 */
package app.ocr

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import io.gallero.pdf.model.PdfConfig
import io.gallero.sap.SapManager
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.exceptions.files.blobManager.BlobsDirectoryException
import io.gallero.sdk.exceptions.ocr.LanguageNotFoundException
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import java.io.File
import java.util.UUID
import processing.OcrProcess
import ocr.OcrSettings
import rendering.PdfRenderer2
import processing.GalleroOcrRecognizer
import processing.TesseractRecognizer
import blob.BlobManager
import operation.Operation
import operation.SingleOperation
import app.ocr.PdfOcrProcessor.OcrConfig
import documents.Document
import documents.DocumentState
import model.OcrLanguage

/**
 * Default [PdfOcrProcessor] that runs OCR with the engine of the current [PdfOcrProcessor.OcrConfig].
 */
class DefaultPdfOcrProcessor(
    val context: Context,
    val blobManager: BlobManager,
    val sapManager: SapManager,
    val pdfRenderer: PdfRenderer2,
    val documentStoreStrategy: DocumentStoreStrategy,
    val simpleComposer: SimpleComposer,
    val blobStoreStrategy: BlobStoreStrategy,
    val pageFileStorage: PageFileStorage,
    val fileIOProcessor: FileIOProcessor,
    val ocrSettings: OcrSettings,
    val bitmapBinarizer: PdfRenderer2.BitmapBinarizer
) : PdfOcrProcessor {

    /**
     * Read by every generate call, by createRecognizerOperation and by checkLanguagesAvailable, so
     * a config set later affects only operations built after it.
     */
    private var ocrConfig: OcrConfig = PdfOcrProcessor.OcrConfig()

    /**
     * Common shape of the three inputs handed to a recognizer, where pageCount is the number of
     * items to recognize.
     */
    sealed class RecognizerInput {
        abstract val engineMode: PdfOcrProcessor.OcrEngineMode
        abstract val pdfConfig: PdfConfig?
        abstract val pageCount: Int
    }

    data class PagesInput(
        val pages: List<Page>,
        override val engineMode: PdfOcrProcessor.OcrEngineMode = PdfOcrProcessor.OcrEngineMode.GALLERO_OCR,
        override val pdfConfig: PdfConfig? = null
    ) : RecognizerInput() {
        override val pageCount: Int
            get() = pages.size
    }

    data class BitmapInput(
        val bitmap: Bitmap,
        override val engineMode: PdfOcrProcessor.OcrEngineMode = PdfOcrProcessor.OcrEngineMode.GALLERO_OCR,
        override val pdfConfig: PdfConfig? = null
    ) : RecognizerInput() {
        /**
         * A single bitmap always counts as one page.
         */
        override val pageCount = 1
    }

    data class UrisInput(
        val uris: List<Uri>,
        val encryptedInput: Boolean = false,
        override val engineMode: PdfOcrProcessor.OcrEngineMode = PdfOcrProcessor.OcrEngineMode.GALLERO_OCR,
        override val pdfConfig: PdfConfig? = null
    ) : RecognizerInput() {
        override val pageCount: Int
            get() = uris.size
    }


    @get:Throws(BlobsDirectoryException::class)
    override val blobDirectory: File
        get() = this.blobManager.blobDirectory

    override fun setOcrConfig(ocrConfig: OcrConfig) {
        this.ocrConfig = ocrConfig
    }

    /**
     * The language check runs first, so a missing language throws before any operation exists; the
     * input takes its engine mode from the config and its PdfConfig from the caller.
     */
    override fun generatePdfWithConfig(pages: List<Page>, pdfConfig: PdfConfig): Operation {
        checkLanguagesAvailable()
        return SingleOperation(
            OcrProcess(sapManager, pdfRenderer, ocrConfig.languages, documentStoreStrategy, simpleComposer,
                ocrSettings, createDocumentInfo(), PagesInput(pages, ocrConfig.engineMode, pdfConfig)
            )
        ).execute()
    }

    override fun generatePdf(pages: List<Page>): Operation {
        checkLanguagesAvailable()
        // The input keeps its default engine mode, but the recognizer class is picked from
        // ocrConfig.engineMode.
        val recognizerInput = PagesInput(pages)
        return createRecognizerOperation(recognizerInput, ocrConfig.languages).execute()
    }

    override fun getLanguages(): Set<OcrLanguage> {
        return blobManager.availableLanguages
    }

    fun createRecognizerOperation(
        recognizerInput: RecognizerInput,
        languages: Set<OcrLanguage>): SingleOperation {

        // The when covers every enum value, and only the Tesseract branch receives the language
        // set and the blob store strategy.
        val recognizer = when(ocrConfig.engineMode) {
            PdfOcrProcessor.OcrEngineMode.TESSERACT -> TesseractRecognizer(
                sapManager, languages, blobStoreStrategy, pageFileStorage, fileIOProcessor,
                ocrSettings, bitmapBinarizer, recognizerInput)
            PdfOcrProcessor.OcrEngineMode.GALLERO_OCR -> GalleroOcrRecognizer(
                sapManager, pageFileStorage, fileIOProcessor,
                ocrSettings, bitmapBinarizer, recognizerInput)
        }
        return SingleOperation(recognizer)
    }

    fun checkLanguagesAvailable() {
        // Language availability is only checked for the Tesseract engine
        if (ocrConfig.engineMode == PdfOcrProcessor.OcrEngineMode.GALLERO_OCR) {
            return
        }

        // Set difference of configured minus installed languages, so a config of {A, B} with only
        // {B} on the device gives {A} and throws. An empty configured set never throws.
        val unavailableLanguages = ocrConfig.languages.minus(getLanguages())
        if (unavailableLanguages.isNotEmpty()) {
            throw LanguageNotFoundException("$unavailableLanguages Provided set of languages was not presented on device")
        }
    }

    fun createDocumentInfo(): Document {
        val documentInfo = Document()
        // A random UUID makes each call's id distinct, and the PDF name is that id plus ".pdf".
        documentInfo.id = UUID.randomUUID().toString()
        documentInfo.pdfName = documentInfo.id + ".pdf"
        // The new record starts as PENDING before OcrProcess receives it.
        documentInfo.state = DocumentState.PENDING
        return documentInfo
    }

}
