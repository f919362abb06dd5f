/*
 * Tests the SDK's OCR path under Robolectric: language lookup, OcrComposer, TesseractRecognizer,
 * PdfRenderer2 and DefaultPdfOcrProcessor. The fields build one set of stores, page images,
 * renderer and SDK component from the test application, and every test shares them. installEnglish
 * copies the English traineddata into the blob store's OCR directory before each test that needs
 * it. Text is drawn with TldrRecognizerTest.textBitmap. The tests show which calls return
 * recognised text and which return none when they pass through the licence check.
 */
package ocr

import android.app.Application
import android.preference.PreferenceManager
import app.ocr.DefaultPdfOcrProcessor
import app.ocr.PdfOcrProcessor
import blob.BlobManager
import documents.Document
import documents.DocumentState
import io.gallero.ocr.TldrRecognizerTest
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.docprocessing.compose.BitmapInput
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.exceptions.ocr.LanguageNotFoundException
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.persistence.DocumentStoreStrategy
import manager.SapManagers
import model.OcrLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import processing.PageImages
import processing.TesseractRecognizer
import rendering.PdfRenderer2
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OcrComposerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    @Suppress("DEPRECATION")
    private val preferences = PreferenceManager.getDefaultSharedPreferences(app)
    private val blobStore = BlobStoreStrategy(app, preferences)
    private val documentStore = DocumentStoreStrategy(app, preferences)
    /**
     * SapManagers.init runs on the application inside the argument expression, so it has run
     * before the SDK component is built.
     */
    private val component = GalleroSDK(app.also { SapManagers.init(it) }).getComponent()!!
    private val pageImages = PageImages(component.pageFileStorage(), component.fileIOProcessor())
    /**
     * The renderer reads page images and writes through both stores. Later tests use it directly
     * or hand it to the composer and the processor.
     */
    private val pdfRenderer = PdfRenderer2(pageImages, blobStore, documentStore)

    /** Puts Debian's English data where the blob manager copies the app's OCR blobs. */
    private fun installEnglish() {
        // Overwrites any earlier copy, so every test can call this without failing on an existing
        // file.
        File(TldrRecognizerTest.TESSDATA, "eng.traineddata").copyTo(blobStore.ocrDataDirectory.resolve("eng.traineddata"), true)
    }

    @Test
    fun fromValueKnowsIsoCodesAndDataTagsButNotOtherNames() {
        // fromValue accepts both a two-letter code and a data-file tag.
        assertEquals(OcrLanguage.GERMAN, OcrLanguage.fromValue("de"))
        assertEquals(OcrLanguage.ENGLISH, OcrLanguage.fromValue("eng"))
        // Any other name gives null rather than throwing.
        assertNull(OcrLanguage.fromValue("klingon"))
    }

    @Test
    fun composerWithoutAValidLicenceLeavesTheDocumentWithoutText() {
        installEnglish()
        val blobManager = BlobManager(app.assets, blobStore)
        val composer = OcrComposer(blobManager, pdfRenderer, SimpleComposer(pageImages, documentStore),
            component.sapManager(), OcrSettings.Builder().build())
        val document = Document().apply { id = "doc"; state = DocumentState.PENDING }

        // The composer runs without a valid licence. Afterwards the document has no text, and its
        // state stays PENDING.
        composer.composeDocument(document, BitmapInput(TldrRecognizerTest.textBitmap("GALLERO 2026")))

        assertNull(document.text)
        assertEquals(DocumentState.PENDING, document.state)
    }

    @Test
    fun tesseractRecognizerReadsTheBlobStoresEnglishBehindTheLicenceCheck() {
        installEnglish()
        // availableLanguages is read from the blob store, so after installEnglish it holds English
        // alone.
        assertEquals(setOf(OcrLanguage.ENGLISH), BlobManager(app.assets, blobStore).availableLanguages)
        val recognizer = TesseractRecognizer(component.sapManager(), setOf(OcrLanguage.ENGLISH), blobStore,
            component.pageFileStorage(), component.fileIOProcessor(), OcrSettings.Builder().build(),
            PdfRenderer2.BitmapBinarizer(),
            DefaultPdfOcrProcessor.BitmapInput(TldrRecognizerTest.textBitmap("GALLERO 2026")))

        // run goes through the licence check and gives no text here. recognize returns the drawn
        // line.
        assertNull(recognizer.run().plainText())
        assertEquals("GALLERO 2026", recognizer.recognize().plainText())
    }

    @Test
    fun pdfRendererWritesTheDocumentsPdfAndReadsItsPages() {
        installEnglish()
        val document = Document().apply { id = "ocr-doc"; pdfName = "ocr-doc.pdf" }
        val rendering = pdfRenderer.render(document,
            DefaultPdfOcrProcessor.BitmapInput(TldrRecognizerTest.textBitmap("GALLERO 2026")),
            setOf(OcrLanguage.ENGLISH), OcrSettings.Builder().build())

        // The rendering yields exactly one page: the first hasNext is true and the second is
        // false. The test closes the rendering before reading result.
        assertTrue(rendering.hasNext())
        assertEquals(false, rendering.hasNext())
        rendering.close()
        assertEquals("GALLERO 2026", rendering.result())
        // The PDF is written to the document store under the document's id and pdfName. ISO-8859-1
        // maps each byte to one character, so the "%PDF-" header check works on binary content.
        assertTrue(documentStore.getDocumentFile("ocr-doc", "ocr-doc.pdf").readText(Charsets.ISO_8859_1).startsWith("%PDF-"))
    }

    @Test
    fun tesseractModeRefusesLanguagesWithoutData() {
        installEnglish()
        val processor = DefaultPdfOcrProcessor(app, BlobManager(app.assets, blobStore), component.sapManager(),
            pdfRenderer, documentStore, SimpleComposer(pageImages, documentStore), blobStore,
            component.pageFileStorage(), component.fileIOProcessor(), OcrSettings.Builder().build(),
            PdfRenderer2.BitmapBinarizer())
        // No German data is installed, so generatePdf throws LanguageNotFoundException naming
        // GERMAN, even for an empty page list.
        processor.setOcrConfig(PdfOcrProcessor.OcrConfig(PdfOcrProcessor.OcrEngineMode.TESSERACT, setOf(OcrLanguage.GERMAN)))
        try {
            processor.generatePdf(emptyList())
            fail()
        } catch (e: LanguageNotFoundException) {
            assertTrue(e.message!!.contains("GERMAN"))
        }
        processor.setOcrConfig(PdfOcrProcessor.OcrConfig(PdfOcrProcessor.OcrEngineMode.TESSERACT, setOf(OcrLanguage.ENGLISH)))
        // With English installed, the same call returns a result, but its plain text is null.
        assertNull(processor.generatePdf(emptyList()).plainText())
    }
}
