package processing

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.ocr.DefaultPdfOcrProcessor
import io.gallero.sdk.docprocessing.compose.BitmapInput
import io.gallero.sdk.docprocessing.compose.PagesInput
import io.gallero.sdk.docprocessing.compose.PdfRendererInput
import io.gallero.sdk.docprocessing.compose.UrisInput
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageFileStorage.PageFileType
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import java.io.File
import java.io.IOException

/**
 * Reads the images of an OCR or PDF input, one at a time as each is asked for: a stored page gives
 * its document image, or its original image if it has none; a file is read through the
 * [FileIOProcessor] when it is encrypted.
 */
class PageImages(
    private val pageFileStorage: PageFileStorage,
    private val fileIOProcessor: FileIOProcessor
) {

    /**
     * Each image is read only when its function is called, so a caller that takes one page at a
     * time never holds every bitmap. A failure shows at that call, not here.
     */
    fun of(input: DefaultPdfOcrProcessor.RecognizerInput): List<() -> Bitmap> = when (input) {
        is DefaultPdfOcrProcessor.PagesInput -> pages(input.pages)
        is DefaultPdfOcrProcessor.UrisInput -> uris(input.uris, input.encryptedInput)
        is DefaultPdfOcrProcessor.BitmapInput -> listOf({ input.bitmap })
    }

    /**
     * The same mapping for the composers' input types; there the encryption flag is named
     * inputEncrypted.
     */
    fun of(input: PdfRendererInput): List<() -> Bitmap> = when (input) {
        is PagesInput -> pages(input.pages)
        is UrisInput -> uris(input.uris, input.inputEncrypted)
        is BitmapInput -> listOf({ input.bitmap })
    }

    private fun pages(pages: List<Page>): List<() -> Bitmap> = pages.map { page ->
        {
            // A page with neither a DOCUMENT nor an ORIGINAL image fails with an IOException,
            // never with null.
            pageFileStorage.getImage(page.pageId, PageFileType.DOCUMENT)
                ?: pageFileStorage.getImage(page.pageId, PageFileType.ORIGINAL)
                ?: throw IOException("Page ${page.pageId} has no image")
        }
    }

    private fun uris(uris: List<Uri>, encrypted: Boolean): List<() -> Bitmap> = uris.map { uri ->
        {
            // The URI's path is taken as a file path, whatever its scheme. A URI without a path,
            // or a file that can't be decoded, fails with an IOException.
            val file = File(uri.path ?: throw IOException("Not a file: $uri"))
            (if (encrypted) fileIOProcessor.readImage(file) else BitmapFactory.decodeFile(file.path))
                ?: throw IOException("Can't read image $file")
        }
    }
}
