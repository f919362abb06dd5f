package io.gallero.sdk.process

import android.net.Uri
import io.gallero.pdf.PdfRenderer
import io.gallero.pdf.model.PdfConfig
import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageFileStorage.PageFileType
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import java.io.File
import java.util.UUID

/**
 * Renders pages of the page store, or image files, into a new PDF file of the document store
 * (`snapping_documents/<id>/<id>.pdf`) through [PdfRenderer], one page per image.
 *
 * @param pageFileStorage where the pages' images are
 * @param fileIOProcessor reads the images, decrypting them when file encryption is on
 * @param documentStoreStrategy where the PDF file goes
 */
class DefaultPDFRenderer(
    private val pageFileStorage: PageFileStorage,
    private val fileIOProcessor: FileIOProcessor,
    private val documentStoreStrategy: DocumentStoreStrategy
) : PDFRenderer {

    /**
     * Each page gives its document image, or its original image if it has no document image.
     */
    override fun renderDocumentFromPages(pages: List<Page>, pdfConfig: PdfConfig): File =
        render(pdfConfig, pages.map { page ->
            {
                // path!! throws NullPointerException for a URI without a path.
                val document = File(pageFileStorage.getImageURI(page.pageId, PageFileType.DOCUMENT).path!!)
                // Pages without a document image fall back to the original. If that is missing
                // too, read throws.
                val image = if (document.isFile) document
                else File(pageFileStorage.getImageURI(page.pageId, PageFileType.ORIGINAL).path!!)
                fileIOProcessor.read(image)
            }
        })

    /**
     * Each image is wrapped in a lambda, so nothing is read until render adds its page.
     */
    override fun renderDocumentFromImages(imageFileUris: List<Uri>, sourceFilesEncrypted: Boolean, pdfConfig: PdfConfig): File =
        render(pdfConfig, imageFileUris.map { uri ->
            {
                val image = File(uri.path!!)
                // Plain sources bypass the processor; with encryption on, read would try to
                // decrypt them and fail.
                if (sourceFilesEncrypted) fileIOProcessor.read(image) else image.readBytes()
            }
        })

    /**
     * Reads one image at a time, as its page is added.
     */
    private fun render(pdfConfig: PdfConfig, images: List<() -> ByteArray>): File {
        // A random id gives every PDF its own directory and file name, so renders never overwrite
        // each other.
        val id = UUID.randomUUID().toString()
        documentStoreStrategy.ensureDocumentDirectory(id)
        val file = documentStoreStrategy.getDocumentFile(id, "$id.pdf")
        val renderer = PdfRenderer()
        renderer.beginRender(file.path, pdfConfig)
        // Only one image's bytes are loaded at a time; an exception from a read leaves render at
        // once.
        images.forEach { renderer.addPageJPEG(it(), 0) }
        renderer.endRender()
        return file
    }
}
