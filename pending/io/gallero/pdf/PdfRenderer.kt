package io.gallero.pdf

import android.graphics.Bitmap
import db.NativeResourceHolder
import io.gallero.pdf.model.PdfConfig

/**
 * @suppress
 */
class PdfRenderer : NativeResourceHolder() {
  /**
   * The native handle from this call is handed by runDisposing to every private external below,
   * and dtor frees it.
   */
  external override fun ctor(): Long
  external override fun dtor(nativeImplPtr: Long)

  /**
   * This does the same as TldrPdfRenderer.addPage but returns no OCR page.
   */
  fun addPage(
    nv21: ByteArray?,
    width: Int,
    height: Int,
    orientation: Int
  ) = runDisposing { addPage(it, nv21, width, height, orientation) }

  fun addPageBitmap(
    bitmap: Bitmap?,
    orientation: Int
  ) = runDisposing { addPageBitmap(it, bitmap, orientation) }

  fun addPageImagePath(
    imagePath: String
  ) = runDisposing { addPageImagePath(it, imagePath) }

  fun addPageJPEG(
    jpeg: ByteArray?,
    orientation: Int
  ) = runDisposing { addPageJPEG(it, jpeg, orientation) }

  /**
   * A null path is forwarded when no file path is given, and endRender then returns the PDF bytes.
   */
  fun beginRender(
    pdfConfig: PdfConfig
  ) = runDisposing { beginRender(it, null, pdfConfig) }

  fun beginRender(
    pdfFilePath: String,
    pdfConfig: PdfConfig
  ) = runDisposing { beginRender(it, pdfFilePath, pdfConfig) }

  /**
   * Finishes the render started by beginRender, covering the pages added since then.
   */
  fun endRender(): ByteArray = runDisposing { endRender(it) }

  private external fun addPage(
    implPtr: Long,
    nv21: ByteArray?,
    width: Int,
    height: Int,
    orientation: Int
  )

  private external fun addPageBitmap(
    implPtr: Long,
    bitmap: Bitmap?,
    orientation: Int
  )

  private external fun addPageImagePath(
    implPtr: Long,
    imagePath: String
  )

  private external fun addPageJPEG(
    implPtr: Long,
    jpeg: ByteArray?,
    orientation: Int
  )

  private external fun beginRender(
    implPtr: Long,
    pdfFilePath: String?,
    pdfConfig: PdfConfig
  )

  private external fun endRender(
    implPtr: Long
  ): ByteArray

}
