/*
 * Tests the page-processing calls of the plugin through its channel. Pages are made directly in
 * the SDK's page storage as solid-colour images and passed as maps holding their id. Each call
 * waits for exactly one reply. The test then opens the files the reply points to and checks
 * decoded pixels, PDF text or TIFF bytes against what the colours and sizes predict. The OCR test
 * skips the channel and runs the OCR process and ocrResultToJson directly.
 */
package io.gallero.sdk.flutter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.ocr.DefaultPdfOcrProcessor
import app.ocr.PdfOcrProcessor
import io.gallero.ocr.TldrRecognizerTest
import io.gallero.pdf.model.PdfConfig
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor
import model.OcrLanguage
import processing.OcrProcess

@RunWith(RobolectricTestRunner::class)
class PageProcessorPluginTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val messenger = BinaryMessenger()

    /**
     * Declared before pages, so the SDK is initialised and the plugin attached before the page
     * storage is fetched.
     */
    init {
        GalleroSDKInitializer().initialize(activity.application)
        val plugin = GalleroSdkFlutterPlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger))
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
    }

    private val pages = GalleroSDK(activity).getPageFileStorage()

    /** The reply to the call as the Dart side gets it: the value, or "error CODE". */
    private fun send(method: String, arguments: Any?): Any? {
        val replies = mutableListOf<Any?>()
        MethodChannel(messenger, GalleroSdkFlutterPlugin.CHANNEL).invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add("error $errorCode") }
            override fun notImplemented() { replies.add("notImplemented") }
        })
        val deadline = System.currentTimeMillis() + 20_000
        while (replies.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return replies.single()
    }

    private fun json(reply: Any?) = JsonParser.parseString(reply as String) as JsonObject

    /**
     * Stores a bitmap of one colour and returns the map that the plugin reads as a page.
     */
    private fun page(width: Int, height: Int, color: Int): HashMap<String, Any> =
        hashMapOf("pageId" to pages.add(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }))

    /**
     * Reply URIs are file URIs, so their path opens the file directly.
     */
    private fun file(uri: Any?) = File(Uri.parse(uri as String).path!!)

    private fun image(uri: String) = file(uri).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    @Test
    fun applyImageFilterAnswersThePageWithTheFilteredDocumentAndAnUnknownFilterAnError() {
        val page = page(40, 30, Color.rgb(200, 60, 60))

        val reply = json(send("applyImageFilter", hashMapOf("page" to page, "filter" to "SENSITIVE_BINARIZATION")))

        assertEquals(page["pageId"], reply["pageId"].asString)
        assertEquals("SENSITIVE_BINARIZATION", reply["filter"].asString)
        val document = image(reply["documentImageFileUri"].asString)
        val pixel = document.getPixel(20, 15)
        // Black or white (to 1/8: the document is a JPEG).
        assertTrue(listOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel)).map { it / 32 }.toSet() in setOf(setOf(0), setOf(7)))

        // An unknown filter name answers an error whose code is the exception's class name.
        assertEquals("error IllegalArgumentException", send("applyImageFilter", hashMapOf("page" to page, "filter" to "SEPIA_NOIR")))
    }

    @Test
    fun createPageStoresTheImageFileAsAPageWithItsDocumentImageWithinTheLimit() {
        val image = File(activity.cacheDir, "import.png")
        image.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // The 400 by 200 image must fit within 100 by 100. Scaling by 0.25 gives 100 by 50, while
        // the original keeps its full size.
        val reply = json(send("createPage", hashMapOf(
            "originalImageFileUri" to Uri.fromFile(image).toString(),
            "shouldDetectDocument" to false,
            "documentImageSizeLimit" to hashMapOf("width" to 100, "height" to 100)
        )))

        assertTrue(reply["pageId"].asString in pages.storedPages)
        val original = image(reply["originalImageFileUri"].asString)
        val document = image(reply["documentImageFileUri"].asString)
        assertEquals(listOf(400, 200, 100, 50), listOf(original.width, original.height, document.width, document.height))
    }

    @Test
    fun createPdfAnswersAPdfFileWithOnePagePerPage() {
        val reply = send("createPdf", hashMapOf(
            "pages" to arrayListOf(page(60, 80, Color.RED), page(80, 60, Color.GREEN)),
            "options" to hashMapOf("pageDirection" to "PORTRAIT", "pageSize" to "A4",
                "pdfAttributes" to hashMapOf("author" to "Ann", "creator" to "", "title" to "Scan", "subject" to "", "keywords" to ""))
        ))

        // ISO-8859-1 maps each byte to one character, so the binary PDF can be searched as text.
        val pdf = String(file(reply).readBytes(), Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-") && pdf.trimEnd().endsWith("%%EOF"))
        // The page tree counts two pages, and both use the portrait A4 box of 595 by 842 points,
        // even for the landscape 80 by 60 image.
        assertTrue(pdf.contains("/Count 2 >>"))
        assertEquals(2, Regex("/MediaBox \\[0 0 595.00 842.00]").findAll(pdf).count())
    }

    @Test
    fun writeTiffAnswersATiffFileWithOneDirectoryPerPage() {
        val reply = send("writeTiff", hashMapOf("pages" to arrayListOf(page(30, 20, Color.RED), page(21, 11, Color.BLUE))))

        val tiff = ByteBuffer.wrap(file(reply).readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        // Header: the byte-order mark II for little endian, then the number 42.
        assertEquals(listOf('I'.code, 'I'.code, 42), listOf(tiff.get(0).toInt(), tiff.get(1).toInt(), tiff.getShort(2).toInt()))
        // Width, height and the first pixel's red and blue (to 1/16: the pages are JPEGs) of each page, following the directories' chain.
        val pages = mutableListOf<List<Int>>()
        // Offset of the first directory. A directory is a 2-byte entry count, then 12-byte entries
        // with the tag at +0 and the value at +8, then the 4-byte offset of the next directory; an
        // offset of 0 ends the chain.
        var ifd = tiff.getInt(4)
        while (ifd != 0) {
            val tags = (0 until tiff.getShort(ifd)).associate { tiff.getShort(ifd + 2 + it * 12).toInt() to tiff.getInt(ifd + 2 + it * 12 + 8) }
            val strip = tags.getValue(273)
            // Tags 256 and 257 hold width and height, and tag 273 holds the strip offset. The
            // bytes at the strip and two past it are read as the first pixel's red and blue. For
            // the red page 255 / 16 = 15 and 0 / 16 = 0, giving 15, 0; the blue page gives 0, 15.
            pages.add(listOf(tags.getValue(256), tags.getValue(257), (tiff.get(strip).toInt() and 0xFF) / 16, (tiff.get(strip + 2).toInt() and 0xFF) / 16))
            ifd = tiff.getInt(ifd + 2 + tiff.getShort(ifd) * 12)
        }
        assertEquals(listOf(listOf(30, 20, 15, 0), listOf(21, 11, 0, 15)), pages)
    }

    @Test
    fun performOcrWithAPdfReadsTheDrawnTextWhereTheTextOnlyRunReadsIt() {
        // A bitmap with the text drawn on it, stored as a page with the default storage
        // configuration.
        val pageId = pages.add(TldrRecognizerTest.textBitmap("GALLERO 2026"), PageStorageProcessor.Configuration()).pageId
        // performOcr's GALLERO_OCR run with a PDF (as example/performOcr.json asks), from its OCR process behind the licence check.
        val processor = GalleroSDK(activity).getPageStore() as DefaultPdfOcrProcessor
        val operation = OcrProcess(processor.sapManager, processor.pdfRenderer, setOf(OcrLanguage.ENGLISH),
            processor.documentStoreStrategy, processor.simpleComposer, processor.ocrSettings, processor.createDocumentInfo(),
            DefaultPdfOcrProcessor.PagesInput(listOf(Page(pageId)),
                PdfOcrProcessor.OcrEngineMode.GALLERO_OCR, PdfConfig.default())
        ).renderAndRecognize()

        // ocrResultToJson turns the finished run into JSON holding plainText and the URI of the
        // written PDF.
        val reply = ocrResultToJson(operation, null)
        assertEquals("GALLERO 2026", reply.getString("plainText"))
        assertTrue(String(file(reply.getString("pdfFileUri")).readBytes(), Charsets.ISO_8859_1).startsWith("%PDF-"))
    }
}
