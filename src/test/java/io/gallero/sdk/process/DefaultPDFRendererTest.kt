/*
 * Renders two stored pages into a PDF with DefaultPDFRenderer and checks the file's raw bytes, as
 * Android's PdfRenderer cannot run under Robolectric. All fields share one InternalPageStorage and
 * one DefaultFileIOProcessor, so the pages the helper adds are the ones the renderer reads. The
 * test verifies the header and trailer, that each xref offset lands on its object, the page tree,
 * the orientation chosen per page, that the JPEG streams decode to the right colours, and the
 * hex-encoded metadata.
 */
package io.gallero.sdk.process

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import io.gallero.pdf.model.PageDirection
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.pdf.model.PageSize
import io.gallero.pdf.model.PdfAttributes
import io.gallero.pdf.model.PdfConfig
import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.InternalPageStorage
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.persistence.PageStorageSettings
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DefaultPDFRendererTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val settings = PageStorageSettings()
    private val storage = InternalPageStorage(app, settings)
    private val io = DefaultFileIOProcessor()
    private val pages = PageFileStorage(PageStorageProcessor(ContourDetector(ContourDetector.Type.EDGE_BASED), storage, settings, ImageProcessor(ImageProcessor.Type.BASE), io), storage, io)
    private val documents = DocumentStoreStrategy(app, app.getSharedPreferences("test", 0))

    /**
     * Stores a solid-colour bitmap of the given size and wraps the returned page id in a Page.
     */
    private fun page(width: Int, height: Int, color: Int) =
        Page(pages.add(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }))

    @Test
    fun storedPagesGiveOnePdfPageEachSizedByTheConfig() {
        // Android's PdfRenderer (pdfium) does not run under Robolectric: the PDF is read from its bytes.
        val config = PdfConfig(PdfAttributes("Ann", "", "Scan", "", ""), PageSize.A4, PageDirection.AUTO)

        // PageDirection.AUTO leaves the orientation of each A4 page to the renderer, which the
        // MediaBox check below pins down per image.
        val file = DefaultPDFRenderer(pages, io, documents)
            .renderDocumentFromPages(listOf(page(200, 300, Color.RED), page(300, 200, Color.BLUE)), config)

        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets in the file,
        // which the xref and stream checks rely on.
        val pdf = String(file.readBytes(), Charsets.ISO_8859_1)
        // The file must sit under a "snapping_documents" path, start with the PDF 1.4 header and
        // end with the end-of-file marker and a newline.
        assertTrue(file.path.contains("snapping_documents") && pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n"))
        // Each xref entry points at its object.
        val xref = pdf.substring(pdf.lastIndexOf("xref\n0 ")).lines().drop(3).takeWhile { it.endsWith(" n ") }
        // drop(3) above skips the "xref" line, the "0 N" subsection line and the free entry for
        // object 0; entry i then names object i + 1, and its first ten digits are that object's
        // byte offset.
        xref.forEachIndexed { i, entry -> assertTrue(pdf.startsWith("${i + 1} 0 obj", entry.take(10).toInt())) }
        assertTrue(pdf.contains("/Type /Pages /Kids [") && pdf.contains("/Count 2 >>"))
        // Upright A4 for the upright image, landscape A4 for the wide one.
        val boxes = Regex("/Type /Page /Parent 2 0 R /MediaBox \\[0 0 ([\\d.]+) ([\\d.]+)]").findAll(pdf)
            .map { it.groupValues[1] + "x" + it.groupValues[2] }.toList()
        // A4 is 595 × 842 points, so the 200 × 300 page is upright and the 300 × 200 page is
        // landscape, in creation order.
        assertEquals(listOf("595.00x842.00", "842.00x595.00"), boxes)
        // The stored JPEGs went in as they are.
        val images = Regex("/Width (\\d+) /Height (\\d+) [^>]*/Length (\\d+) >>\nstream\n").findAll(pdf).map {
            // The stream data starts right after the match, which ends with "stream\n"; the
            // /Length value gives the byte count of the embedded JPEG.
            val start = it.range.last + 1
            val jpeg = file.readBytes().copyOfRange(start, start + it.groupValues[3].toInt())
            // The centre pixel of each decoded JPEG is kept to check the page colour.
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).let { image -> image.getPixel(image.width / 2, image.height / 2) }
        }.toList()
        assertEquals(2, images.size)
        assertTrue(Color.red(images[0]) > 200 && Color.blue(images[0]) < 60)
        assertTrue(Color.blue(images[1]) > 200 && Color.red(images[1]) < 60)
        // Metadata strings are UTF-16BE hex with the FEFF byte-order mark, four hex digits per
        // char: "Scan" is 0053 0063 0061 006E.
        assertTrue(pdf.contains("/Title <FEFF005300630061006E>"))
        assertTrue(pdf.contains("/Author <FEFF0041006E006E>"))
    }
}
