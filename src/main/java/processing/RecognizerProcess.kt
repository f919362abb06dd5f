package processing

import app.ocr.DefaultPdfOcrProcessor.RecognizerInput
import io.gallero.ocr.TldrRecognizer
import io.gallero.sap.SapManager
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import license.LicenseFeature
import operation.Operation
import operation.OperationProcess
import rendering.PdfRenderer2

/**
 * An OCR engine's run over an input: behind the OCR licence check (refused: an [Operation] without
 * pages, reported to the licence error handler), each image is binarized and read by the
 * [TldrRecognizer] that [recognizer] makes. No PDF is written.
 */
abstract class RecognizerProcess(
    private val sapManager: SapManager,
    pageFileStorage: PageFileStorage,
    fileIOProcessor: FileIOProcessor,
    private val bitmapBinarizer: PdfRenderer2.BitmapBinarizer,
    private val input: RecognizerInput
) : OperationProcess {

    /**
     * Built once per process, while each page's image is still read only when it is recognized.
     */
    private val pageImages = PageImages(pageFileStorage, fileIOProcessor)

    protected abstract fun recognizer(): TldrRecognizer

    override fun run(): Operation {
        // A refused licence returns before any image is read.
        if (!sapManager.checkLicenseStatus(LicenseFeature.OCR)) return Operation()
        return recognize()
    }

    /**
     * The work behind the licence check.
     */
    fun recognize(): Operation {
        // One recognizer serves every page of the run.
        val recognizer = recognizer()
        // Pages keep the input's order. Each image is binarized as soon as it is read, and a
        // failing page ends the run with no partial result.
        return Operation(pages = pageImages.of(input).map { image ->
            recognizer.recognizeBitmap(bitmapBinarizer.binarize(image()), 0)
        })
    }
}
