package io.gallero.ocr.pdf

import android.graphics.Bitmap
import db.NativeResourceHolder
import io.gallero.ocr.model.OcrPage
import io.gallero.pdf.model.PdfConfig

/**
 * @suppress
 */
class TldrPdfRenderer : NativeResourceHolder() {
  /**
   * Creates the native instance whose handle runDisposing passes to each private call below; dtor
   * releases that same handle.
   */
  external override fun ctor(): Long
  external override fun dtor(nativeImplPtr: Long)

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
   * With no file path, null is passed on to the native side, and endRender gives the PDF back as
   * bytes.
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
   * These private externals take the native handle as their first argument, so they are reached
   * only through the public wrappers.
   */
  private external fun addPage(
    implPtr: Long,
    nv21: ByteArray?,
    width: Int,
    height: Int,
    orientation: Int
  ): OcrPage

  private external fun addPageBitmap(
    implPtr: Long,
    bitmap: Bitmap?,
    orientation: Int
  ): OcrPage

  private external fun addPageImagePath(
    implPtr: Long,
    imagePath: String
  ): OcrPage

  private external fun addPageJPEG(
    implPtr: Long,
    jpeg: ByteArray?,
    orientation: Int
  ): OcrPage

  private external fun beginRender(
    implPtr: Long,
    pdfFilePath: String?,
    pdfConfig: PdfConfig
  )

  private external fun endRender(
    implPtr: Long
  ): ByteArray

}
