/*
 * Runs OCR on a document when the OCR license feature is active, and hands it to the simple
 * composer when an IOException occurs. composeDocument checks the license and requires at least
 * one language blob. It then converts the input to a recognizer input, steps the renderer until it
 * is exhausted, and stores the final text on the document, marking it DONE. Timing is measured
 * from just after the license check.
 */
package ocr

import android.os.SystemClock
import blob.BlobManager
import io.gallero.sap.SapManager
import io.gallero.sdk.docprocessing.compose.BitmapInput
import io.gallero.sdk.docprocessing.compose.Composer
import io.gallero.sdk.docprocessing.compose.PagesInput
import io.gallero.sdk.docprocessing.compose.PdfRendererInput
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.docprocessing.compose.UrisInput
import io.gallero.sdk.exceptions.ocr.OcrBlobException
import io.gallero.sdk.util.log.Logger
import java.io.IOException
import license.LicenseFeature
import logging.LoggerFactory
import documents.Document
import documents.DocumentState
import model.OcrLanguage
import app.ocr.DefaultPdfOcrProcessor.BitmapInput as PdfOcrBitmapInput
import app.ocr.DefaultPdfOcrProcessor.PagesInput as PdfOcrPagesInput
import app.ocr.DefaultPdfOcrProcessor.UrisInput as PdfOcrUrisInput
import app.ocr.DefaultPdfOcrProcessor.RecognizerInput
import ocr.OcrSettings
import rendering.PdfRenderer2

class OcrComposer(
    val blobManager: BlobManager,
    val pdfRenderer: PdfRenderer2,
    val simpleComposer: SimpleComposer,
    val sapManager: SapManager,
    val ocrSettings: OcrSettings
) : Composer {

    val logger: Logger = LoggerFactory.getLogger()

    fun logDocumentLanguage(document: Document) {
        val language = document.language ?: return // No language to be logged
        logger.logDebug(TAG, "Document language assigned: ${language.ocrBlobLanguageTag}")
    }

    fun logElapsedTime(document: Document, startTime: Long) {
        // Elapsed time is only logged when a language is assigned
        if (document.language == null) return
        // For example, a start of 1000 ms and a current reading of 3500 ms give 2500 ms, which is
        // logged as 2.5 sec.
        val elapsed = SystemClock.elapsedRealtime() - startTime
        logger.logDebug(TAG, "Ocr total: ${elapsed / 1000f} sec")
    }

    fun finishWithText(document: Document, text: String) {
        document.state = DocumentState.DONE
        document.text = text
        logDocumentLanguage(document)
    }

    override fun composeDocument(document: Document, input: PdfRendererInput) {
        // Without the license the method returns at once, leaving the document state and text
        // unchanged and skipping the fallback composer.
        if (!sapManager.checkLicenseStatus(LicenseFeature.OCR)) {
            return
        }
        try {
            val startTime = SystemClock.elapsedRealtime()

            // Check languages blobs
            val languages = blobManager.availableLanguages
            if (languages.isEmpty()) {
                logger.logDebug(TAG, "OCR languages blobs are not available - abort OCR")
                // Only an IOException reaches the fallback below, so this exception leaves the
                // method unless its type is an IOException.
                throw OcrBlobException("OCR languages blobs are not available")
            }

            val text = recognizeWithLanguages(document, input, languages)
            finishWithText(document, text)
            logElapsedTime(document, startTime)
        } catch (e: IOException) {
            // An IOException raised during recognition skips finishWithText, so the simple
            // composer gets the same input and the document receives no OCR text.
            simpleComposer.composeDocument(document, input)
        }
    }

    /**
     * Render PDF and perform OCR with the specified OcrLanguage(s)
     */
    fun renderAndRecognize(
        document: Document,
        input: PdfRendererInput,
        languages: Set<OcrLanguage>
    ): String {
        // Each composer input is rewrapped as its recognizer counterpart, and URI input keeps its
        // encryption flag.
        val recognizerInput: RecognizerInput = when (input) {
            is PagesInput -> {
                PdfOcrPagesInput(input.pages)
            }
            is UrisInput -> {
                PdfOcrUrisInput(input.uris, input.inputEncrypted)
            }
            is BitmapInput -> {
                PdfOcrBitmapInput(input.bitmap)
            }
        }
        val rendering = pdfRenderer.render(document, recognizerInput, languages, ocrSettings)
        try {
            // Each hasNext call advances the rendering, and the loop body only logs the partial
            // result. The text returned is the result read after the last page.
            while (rendering.hasNext()) {
                logger.logDebug(TAG, "Page rendered: ${rendering.result()}")
            }
            return rendering.result()
        } finally {
            // The rendering is closed even when iteration throws, and the exception still reaches
            // composeDocument.
            rendering.close()
        }
    }

    fun recognizeWithLanguages(
        document: Document,
        input: PdfRendererInput,
        languages: Set<OcrLanguage>
    ): String {
        logger.logDebug(TAG, "Starting OCR with languages: $languages")
        return renderAndRecognize(document, input, languages)
    }

}

private const val TAG = "OCR"
