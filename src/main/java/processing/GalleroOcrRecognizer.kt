package processing

import app.ocr.DefaultPdfOcrProcessor.RecognizerInput
import io.gallero.ocr.TldrRecognizer
import io.gallero.sap.SapManager
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import ocr.OcrSettings
import rendering.PdfRenderer2

/**
 * The GALLERO_OCR engine: takes no languages and reads Latin-script text with the recognizer's own
 * English data (Tesseract's default data path, Debian's tessdata).
 */
class GalleroOcrRecognizer(
    sapManager: SapManager,
    pageFileStorage: PageFileStorage,
    fileIOProcessor: FileIOProcessor,
    @Suppress("unused") private val ocrSettings: OcrSettings,
    bitmapBinarizer: PdfRenderer2.BitmapBinarizer,
    input: RecognizerInput
) : RecognizerProcess(sapManager, pageFileStorage, fileIOProcessor, bitmapBinarizer, input) {

    /**
     * A new recognizer for each run, built with no data path and no languages, so it reads with
     * its own defaults.
     */
    override fun recognizer() = TldrRecognizer()
}
