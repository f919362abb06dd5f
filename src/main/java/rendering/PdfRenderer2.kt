package rendering

import android.graphics.Bitmap
import app.ocr.DefaultPdfOcrProcessor.RecognizerInput
import documents.Document
import io.gallero.ocr.model.OcrPage
import io.gallero.ocr.pdf.TldrPdfRenderer
import io.gallero.ocr.tesseract.GreyImage
import io.gallero.pdf.model.PdfConfig
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.persistence.DocumentStoreStrategy
import model.OcrLanguage
import ocr.OcrSettings
import processing.PageImages
import java.io.File

/**
 * Writes a document's PDF (`<document dir>/<pdfName>`) from its input pages and reads each page
 * with Tesseract ([TldrPdfRenderer]) in the given languages, from the blob store's OCR data
 * directory unless another is given. The PDF holds the page images; the text is returned, not
 * laid into the PDF.
 */
class PdfRenderer2(
    private val pageImages: PageImages,
    private val blobStoreStrategy: BlobStoreStrategy,
    private val documentStoreStrategy: DocumentStoreStrategy
) {

    /**
     * Starts the rendering; each [Rendering.hasNext] adds one page, [Rendering.close] writes the file.
     * No languages means English; a null [dataPath] is Tesseract's default data.
     */
    @Suppress("UNUSED_PARAMETER")
    fun render(
        document: Document, input: RecognizerInput, languages: Set<OcrLanguage>, ocrSettings: OcrSettings,
        dataPath: String? = blobStoreStrategy.ocrDataDirectory.path
    ): Rendering {
        documentStoreStrategy.ensureDocumentDirectory(document.id)
        // The name is stored on the document, so later renderings and readers find the same file.
        if (document.pdfName.isEmpty()) document.pdfName = document.id + ".pdf"
        val file = documentStoreStrategy.getDocumentFile(document.id, document.pdfName)
        // No languages gives an empty name, which falls back to English.
        val tesseractLanguages = OcrLanguage.tesseractLanguages(languages).ifEmpty { "eng" }
        val renderer = TldrPdfRenderer(dataPath, tesseractLanguages)
        // The render is begun before any page is added; without a PDF config on the input the
        // default one is used.
        renderer.beginRender(file.path, input.pdfConfig ?: PdfConfig.default())
        return Rendering(renderer, pageImages.of(input), file)
    }

    /**
     * One rendering: [hasNext] renders and reads the next page and says whether there was one;
     * [result] is the text read so far, page after page.
     */
    class Rendering internal constructor(
        private val renderer: TldrPdfRenderer,
        private val images: List<() -> Bitmap>,
        val pdfFile: File
    ) {
        private val read = ArrayList<OcrPage>()
        private var closed = false

        val pages: List<OcrPage> get() = read

        fun hasNext(): Boolean {
            // Once closed, or once every page is read, no more pages are added and the renderer is
            // not called again.
            if (closed || read.size == images.size) return false
            // The index of the next page is the number read so far, and each bitmap is made only
            // when its page's turn comes.
            read += renderer.addPageBitmap(images[read.size](), 0)
            return true
        }

        /**
         * Pages are parted by a blank line, e.g. "a" and "b" give "a\n\nb".
         */
        fun result(): String = read.joinToString("\n\n") { it.text }

        /** Writes the PDF with the pages rendered so far. */
        fun close() {
            // A second close does nothing, so the file is written once.
            if (closed) return
            closed = true
            renderer.endRender()
        }
    }

    /**
     * Turns a bitmap black and white at the Otsu threshold of its grey levels, as text recognition
     * wants it.
     */
    open class BitmapBinarizer {

        open fun binarize(bitmap: Bitmap): Bitmap {
            val grey = GreyImage.fromBitmap(bitmap)
            // Bytes are signed, so the mask gives the level 0..255, e.g. byte -1 is 255.
            val levels = IntArray(grey.pixels.size) { grey.pixels[it].toInt() and 0xFF }
            val histogram = IntArray(256)
            levels.forEach { histogram[it]++ }
            val threshold = otsu(histogram, levels.size)
            // Levels above the threshold turn white; levels at or below it turn black.
            val pixels = IntArray(levels.size) { if (levels[it] > threshold) WHITE else BLACK }
            return Bitmap.createBitmap(pixels, grey.width, grey.height, Bitmap.Config.ARGB_8888)
        }

        private fun otsu(histogram: IntArray, total: Int): Int {
            var sum = 0.0
            for (i in 0..255) sum += i.toDouble() * histogram[i]
            var sumBelow = 0.0
            var below = 0
            var best = 0.0
            // This stays when no split has pixels on both sides, e.g. an empty image or one of a
            // single grey level.
            var threshold = 127
            for (t in 0..255) {
                below += histogram[t]
                // No pixels at or below t yet, so there is no lower class to weigh.
                if (below == 0) continue
                val above = total - below
                // Every pixel is at or below t, so no later split has an upper class.
                if (above == 0) break
                sumBelow += t.toDouble() * histogram[t]
                val meanBelow = sumBelow / below
                val meanAbove = (sum - sumBelow) / above
                // Otsu's between-class variance in pixel counts, with the same best t as with
                // weights. For 50 pixels at 0 and 50 at 255, t = 0 gives 50 * 50 * 255².
                val between = below.toDouble() * above * (meanBelow - meanAbove) * (meanBelow - meanAbove)
                if (between > best) {
                    best = between
                    threshold = t
                }
            }
            return threshold
        }

        private companion object {
            /**
             * Opaque white and opaque black in ARGB.
             */
            const val WHITE = -0x1
            const val BLACK = -0x1000000
        }
    }
}
