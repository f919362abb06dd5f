package io.gallero.ocr.pdf

import android.graphics.Bitmap
import db.NativeResourceHolder
import io.gallero.ocr.model.OcrPage
import io.gallero.ocr.tesseract.GreyImage
import io.gallero.ocr.tesseract.TesseractEngine
import io.gallero.pdf.PdfRenderer
import io.gallero.pdf.model.PdfConfig

/**
 * Writes a PDF of the added page images through [PdfRenderer] and reads each page with Tesseract
 * ([languages] from [dataPath], as in [io.gallero.ocr.TldrRecognizer]). The PDF holds the images only:
 * the recognised text is returned per page, not laid into the PDF as a text layer.
 *
 * @suppress
 */
class TldrPdfRenderer @JvmOverloads constructor(
  private val dataPath: String? = null,
  private val languages: String = "eng"
) : NativeResourceHolder() {

  private val pdf = PdfRenderer()

  /**
   * Creates the native instance whose handle runDisposing passes to each private call below; dtor
   * releases that same handle.
   */
  override fun ctor(): Long = TesseractEngine.create(dataPath, languages)
  override fun dtor(nativeImplPtr: Long) = TesseractEngine.destroy(nativeImplPtr)

  /**
   * Unlike PdfRenderer, each add call returns the OCR result of the page it added. The nv21 buffer
   * is read with the given width and height.
   */
  fun addPage(
    nv21: ByteArray?,
    width: Int,
    height: Int,
    orientation: Int
  ): OcrPage = runDisposing { addPage(it, nv21, width, height, orientation) }

  fun addPageBitmap(
    bitmap: Bitmap?,
    orientation: Int
  ): OcrPage = runDisposing { addPageBitmap(it, bitmap, orientation) }

  fun addPageImagePath(
    imagePath: String
  ): OcrPage = runDisposing { addPageImagePath(it, imagePath) }

  fun addPageJPEG(
    jpeg: ByteArray?,
    orientation: Int
  ): OcrPage = runDisposing { addPageJPEG(it, jpeg, orientation) }

  /**
   * With no file path, endRender gives the PDF back as bytes.
   */
  fun beginRender(
    pdfConfig: PdfConfig
  ) = runDisposing { beginRender(it, null, pdfConfig) }

  fun beginRender(
    pdfFilePath: String,
    pdfConfig: PdfConfig
  ) = runDisposing { beginRender(it, pdfFilePath, pdfConfig) }

  /**
   * The pages added between beginRender and this call are what get rendered.
   */
  fun endRender(): ByteArray = runDisposing { endRender(it) }

  /**
   * These private functions take the native handle as their first argument, so they are reached
   * only through the public wrappers.
   */
  private fun addPage(
    implPtr: Long,
    nv21: ByteArray?,
    width: Int,
    height: Int,
    orientation: Int
  ): OcrPage {
    requireNotNull(nv21) { "No NV21 image" }
    pdf.addPage(nv21, width, height, orientation)
    return TesseractEngine.recognize(implPtr, GreyImage.fromNv21(nv21, width, height).rotated(orientation))
  }

  private fun addPageBitmap(
    implPtr: Long,
    bitmap: Bitmap?,
    orientation: Int
  ): OcrPage {
    requireNotNull(bitmap) { "No bitmap" }
    pdf.addPageBitmap(bitmap, orientation)
    return TesseractEngine.recognize(implPtr, GreyImage.fromBitmap(bitmap).rotated(orientation))
  }

  private fun addPageImagePath(
    implPtr: Long,
    imagePath: String
  ): OcrPage {
    pdf.addPageImagePath(imagePath)
    // Read the way the PDF places it: turned as its EXIF orientation says.
    val orientation = PdfRenderer.exifRotationDegrees(imagePath)
    return TesseractEngine.recognize(implPtr, GreyImage.fromFile(imagePath).rotated(orientation))
  }

  private fun addPageJPEG(
    implPtr: Long,
    jpeg: ByteArray?,
    orientation: Int
  ): OcrPage {
    requireNotNull(jpeg) { "No JPEG image" }
    pdf.addPageJPEG(jpeg, orientation)
    return TesseractEngine.recognize(implPtr, GreyImage.fromJpeg(jpeg).rotated(orientation))
  }

  @Suppress("UNUSED_PARAMETER")
  private fun beginRender(
    implPtr: Long,
    pdfFilePath: String?,
    pdfConfig: PdfConfig
  ) {
    if (pdfFilePath == null) pdf.beginRender(pdfConfig) else pdf.beginRender(pdfFilePath, pdfConfig)
  }

  @Suppress("UNUSED_PARAMETER")
  private fun endRender(
    implPtr: Long
  ): ByteArray = pdf.endRender()

}
