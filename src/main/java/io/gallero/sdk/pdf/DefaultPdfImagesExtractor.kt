/*
 * Renders each page of a PDF to a bitmap with the platform PdfRenderer, writes each bitmap to
 * outputDir through the FileIOProcessor, and returns the file Uris in page order. imageUrlsFromPdf
 * runs the loop and uses calculatePageSize, renderBitmap and calculateFileName for each page.
 * Cancellation is checked before each page and once more after the renderer is closed. If the work
 * was cancelled, the files already written are deleted and OperationCancelledException is thrown.
 * IOExceptions from opening or rendering are rethrown as PdfImportException.
 */
package io.gallero.sdk.pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import io.gallero.sdk.exceptions.OperationCancelledException
import io.gallero.sdk.exceptions.docprocessing.PdfImportException
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import utils.CancellationChecker
import utils.ProgressListener
import java.io.File
import java.io.IOException
import java.util.Locale

@Suppress("DEPRECATION")
open class DefaultPdfImagesExtractor(
        val fileIOProcessor: FileIOProcessor
) : PdfImagesExtractor {

    open fun imageUrlsFromPdf(
            pdfFile: File,
            outputDir: File,
            prefix: String,
            compression: Bitmap.CompressFormat,
            quality: Int,
            scaling: Float,
            bitmapConfig: Bitmap.Config,
            cancelCallback: CancellationChecker?,
            progressCallback: ProgressListener?
    ): List<Uri> {
        val imageUrls = mutableListOf<Uri>()

        try {
            val descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
            // If the PdfRenderer constructor fails, the descriptor is closed here because the
            // renderer that would close it was never created.
            val renderer = try {
                PdfRenderer(descriptor)
            } catch (exception: IOException) {
                descriptor.close()
                throw exception
            }
            try {
                for (pageNumber in 0 until renderer.pageCount) {
                    // Breaking out of the loop, rather than throwing, lets the finally block close
                    // the renderer. The check after the try then deletes the partial output.
                    if (cancelCallback?.isCancelled == true) {
                        break
                    }
                    val page = renderer.openPage(pageNumber)
                    val imageFile = try {
                        val pageSize = calculatePageSize(scaling, page)
                        val pageBitmap = renderBitmap(pageSize.first, pageSize.second, bitmapConfig, page)

                        val file = writeBitmapIntoFile(
                                fileIOProcessor, prefix, pageNumber, compression, outputDir, pageBitmap, quality
                        )
                        // The bitmap is recycled only after the write succeeds. The page is closed
                        // in the finally block whether rendering succeeds or fails.
                        pageBitmap.recycle()
                        file
                    } finally {
                        page.close()
                    }

                    imageUrls.add(Uri.fromFile(imageFile))
                    // The progress index is zero-based, so a 3-page PDF reports (0,3), (1,3) and
                    // (2,3).
                    progressCallback?.onProgress(pageNumber, renderer.pageCount)
                }
            } finally {
                renderer.close()
            }
        } catch (exception: IOException) {
            throw PdfImportException(exception.message ?: "Error while converting pdf to images")
        }

        // This second check also catches a cancellation that arrives while the last page is being
        // rendered, after the loop has ended normally.
        if (cancelCallback?.isCancelled == true) {
            imageUrls.forEach { url -> File(url.path.toString()).delete() }
            imageUrls.clear()
            throw OperationCancelledException()
        }

        return imageUrls
    }

    private fun writeBitmapIntoFile(
            fileIOProcessor: FileIOProcessor,
            filePrefix: String,
            pageNumber: Int,
            compressFormat: Bitmap.CompressFormat,
            outputDir: File,
            pageBitmap: Bitmap,
            quality: Int
    ): File {
        // The file number is one-based: page index 0 with prefix "doc" and JPEG gives
        // "doc_1.jpeg".
        val pageFile = outputDir.resolve(calculateFileName(filePrefix, pageNumber + 1, compressFormat))
        fileIOProcessor.writeImage(pageBitmap, compressFormat, quality, pageFile)
        return pageFile
    }

    fun renderBitmap(width: Int, height: Int, bitmapConfig: Bitmap.Config, page: PdfRenderer.Page): Bitmap {
        val pageBitmap = Bitmap.createBitmap(width, height, bitmapConfig)
        // The bitmap is filled with white before rendering, so transparent areas of the page come
        // out white instead of clear.
        pageBitmap.eraseColor(Color.WHITE)
        page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        return pageBitmap
    }

    fun calculatePageSize(scaling: Float, page: PdfRenderer.Page): Pair<Int, Int> {
        // Scaling truncates toward zero: a 595-point width at scale 1.5 gives 892.5, which becomes
        // 892. A result of 0 makes Bitmap.createBitmap throw IllegalArgumentException, which is
        // not an IOException and is not wrapped.
        val width = (page.width * scaling).toInt()
        val height = (page.height * scaling).toInt()
        return Pair(width, height)
    }

    fun calculateFileName(prefix: String, pageNumber: Int, format: Bitmap.CompressFormat): String {
        // The extension is the lowercased enum name, so JPEG gives "jpeg", PNG gives "png" and
        // WEBP gives "webp".
        val ext = format.name.lowercase(Locale.getDefault())
        return "${prefix}_${pageNumber}.${ext}"
    }

}
