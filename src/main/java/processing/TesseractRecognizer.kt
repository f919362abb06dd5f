package processing

import app.ocr.DefaultPdfOcrProcessor.RecognizerInput
import io.gallero.ocr.TldrRecognizer
import io.gallero.sap.SapManager
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import model.OcrLanguage
import ocr.OcrSettings
import rendering.PdfRenderer2

/**
 * The TESSERACT engine: reads the input in [languages] from the language data in the blob store's
 * OCR data directory (English when no language is given).
 */
class TesseractRecognizer(
    sapManager: SapManager,
    private val languages: Set<OcrLanguage>,
    private val blobStoreStrategy: BlobStoreStrategy,
    pageFileStorage: PageFileStorage,
    fileIOProcessor: FileIOProcessor,
    @Suppress("unused") private val ocrSettings: OcrSettings,
    bitmapBinarizer: PdfRenderer2.BitmapBinarizer,
    input: RecognizerInput
) : RecognizerProcess(sapManager, pageFileStorage, fileIOProcessor, bitmapBinarizer, input) {

    /**
     * Built on each run from the blob store's current OCR data directory. Example: {GERMAN,
     * ENGLISH} gives deu+eng, and an empty set gives TldrRecognizer.DEFAULT_LANGUAGES. Each tag's
     * .traineddata must be in that directory.
     */
    override fun recognizer() = TldrRecognizer(
        blobStoreStrategy.ocrDataDirectory.path,
        OcrLanguage.tesseractLanguages(languages).ifEmpty { TldrRecognizer.DEFAULT_LANGUAGES }
    )
}
