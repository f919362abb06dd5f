package io.gallero.pdf

import io.gallero.sdk.ui.camera.util.CameraImageUtils
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import db.NativeResourceHolder
import io.gallero.pdf.model.PageDirection
import io.gallero.pdf.model.PageSize
import io.gallero.pdf.model.PdfConfig
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Writes a PDF: one page per added image, the image drawn scaled to fit the page and centred.
 * Page size and direction come from the [PdfConfig] of [beginRender]; `orientation` turns an
 * image clockwise by that many degrees (rounded to a quarter turn).
 *
 * The PDF is written here in plain Kotlin, not with android.graphics.pdf.PdfDocument: images go in
 * as JPEG (JPEG input unchanged, other images encoded with quality [JPEG_QUALITY]), and all
 * [io.gallero.pdf.model.PdfAttributes] are kept in the PDF's Info dictionary (PdfDocument writes
 * none of them and re-encodes every image). PdfDocument also does nothing off a device.
 * [endRender] returns the PDF's bytes when [beginRender] had no file path; else it closes the file
 * and returns no bytes.
 *
 * @suppress
 */
class PdfRenderer : NativeResourceHolder() {
  /**
   * The handle from this call is handed by runDisposing to every private function below, and dtor
   * frees it: it names the render in progress.
   */
  override fun ctor(): Long = handles.incrementAndGet()
  override fun dtor(nativeImplPtr: Long) {
    renders.remove(nativeImplPtr)?.abandon()
  }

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

  private fun addPage(
    implPtr: Long,
    nv21: ByteArray?,
    width: Int,
    height: Int,
    orientation: Int
  ) = addPageBitmap(implPtr, CameraImageUtils.nv21ToBitmap(requireNotNull(nv21) { "No NV21 image" }, width, height), orientation)

  private fun addPageBitmap(
    implPtr: Long,
    bitmap: Bitmap?,
    orientation: Int
  ) {
    val jpeg = ByteArrayOutputStream()
    requireNotNull(bitmap) { "No bitmap" }.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg)
    addPageJPEG(implPtr, jpeg.toByteArray(), orientation)
  }

  /**
   * The image is placed as its EXIF orientation says.
   */
  private fun addPageImagePath(
    implPtr: Long,
    imagePath: String
  ) {
    addPageJPEG(implPtr, File(imagePath).readBytes(), exifRotationDegrees(imagePath))
  }

  /**
   * JPEG bytes go into the PDF unchanged; other encoded images (PNG, WebP) are decoded and
   * written as JPEG.
   */
  private fun addPageJPEG(
    implPtr: Long,
    jpeg: ByteArray?,
    orientation: Int
  ) {
    val bytes = requireNotNull(jpeg) { "No JPEG image" }
    val header = jpegHeader(bytes)
    if (header == null) {
      val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        ?: throw IllegalArgumentException("Not an image")
      return addPageBitmap(implPtr, bitmap, orientation)
    }
    render(implPtr).addImagePage(bytes, header, Math.floorMod(Math.round(orientation / 90f), 4))
  }

  private fun beginRender(
    implPtr: Long,
    pdfFilePath: String?,
    pdfConfig: PdfConfig
  ) {
    renders.put(implPtr, Render(pdfFilePath, pdfConfig))?.abandon()
  }

  private fun endRender(
    implPtr: Long
  ): ByteArray = render(implPtr).finish().also { renders.remove(implPtr) }

  private fun render(implPtr: Long): Render =
    renders[implPtr] ?: throw IllegalStateException("beginRender was not called")

  /**
   * Width, height and colour components of a JPEG image, read from its frame header.
   */
  private class JpegHeader(val width: Int, val height: Int, val components: Int)

  /**
   * One PDF being written. Objects 1, 2 and 3 (catalog, page tree, Info) are written last; each
   * page adds its image, its content stream and itself.
   */
  private class Render(private val path: String?, private val config: PdfConfig) {
    private val bytes = if (path == null) ByteArrayOutputStream() else null
    private val out: OutputStream = bytes ?: BufferedOutputStream(FileOutputStream(path!!))
    private var position = 0L
    private val offsets = mutableMapOf<Int, Long>()
    private val pageIds = mutableListOf<Int>()
    private var nextId = 4

    init {
      write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n")
    }

    fun addImagePage(jpeg: ByteArray, image: JpegHeader, quarterTurns: Int) {
      val turned = quarterTurns % 2 == 1
      val imageWidth = (if (turned) image.height else image.width).toFloat()
      val imageHeight = (if (turned) image.width else image.height).toFloat()
      var pageWidth = config.pageSize.width.toFloat()
      var pageHeight = config.pageSize.height.toFloat()
      if (config.pageSize == PageSize.CUSTOM) {
        pageWidth = imageWidth
        pageHeight = imageHeight
      } else if (config.pageDirection == PageDirection.LANDSCAPE ||
        config.pageDirection == PageDirection.AUTO && imageWidth > imageHeight) {
        pageWidth = pageHeight.also { pageHeight = pageWidth }
      }
      val scale = minOf(pageWidth / imageWidth, pageHeight / imageHeight)
      val w = imageWidth * scale
      val h = imageHeight * scale
      val x = (pageWidth - w) / 2
      val y = (pageHeight - h) / 2
      // Maps the image's unit square onto the drawn rect, turned clockwise.
      val matrix = when (quarterTurns) {
        1 -> listOf(0f, -h, w, 0f, x, y + h)
        2 -> listOf(-w, 0f, 0f, -h, x + w, y + h)
        3 -> listOf(0f, h, -w, 0f, x + w, y)
        else -> listOf(w, 0f, 0f, h, x, y)
      }
      val colorSpace = when (image.components) {
        1 -> "/DeviceGray"
        4 -> "/DeviceCMYK"
        else -> "/DeviceRGB"
      }
      val imageId = stream(
        "/Type /XObject /Subtype /Image /Width ${image.width} /Height ${image.height} " +
          "/ColorSpace $colorSpace /BitsPerComponent 8 /Filter /DCTDecode ", jpeg)
      val contentId = stream("", "q ${matrix.joinToString(" ") { number(it) }} cm /Im0 Do Q".toByteArray())
      pageIds += obj(nextId++, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${number(pageWidth)} " +
        "${number(pageHeight)}] /Resources << /XObject << /Im0 $imageId 0 R >> >> /Contents $contentId 0 R >>")
    }

    fun finish(): ByteArray {
      obj(1, "<< /Type /Catalog /Pages 2 0 R >>")
      obj(2, "<< /Type /Pages /Kids [${pageIds.joinToString(" ") { "$it 0 R" }}] /Count ${pageIds.size} >>")
      val attributes = config.pdfAttributes
      obj(3, listOf("Title" to attributes.title, "Author" to attributes.author, "Subject" to attributes.subject,
        "Keywords" to attributes.keywords, "Creator" to attributes.creator)
        .filter { it.second.isNotEmpty() }
        .joinToString(" ", "<< ", " >>") { (key, value) -> "/$key ${text(value)}" })
      val xref = position
      write("xref\n0 $nextId\n0000000000 65535 f \n")
      for (id in 1 until nextId) write(String.format(Locale.ROOT, "%010d 00000 n \n", offsets.getValue(id)))
      write("trailer\n<< /Size $nextId /Root 1 0 R /Info 3 0 R >>\nstartxref\n$xref\n%%EOF\n")
      out.close()
      return bytes?.toByteArray() ?: ByteArray(0)
    }

    /**
     * Closes the output of a render that is not finished and deletes its file.
     */
    fun abandon() {
      out.close()
      path?.let { File(it).delete() }
    }

    private fun obj(id: Int, dictionary: String): Int {
      offsets[id] = position
      write("$id 0 obj\n$dictionary\nendobj\n")
      return id
    }

    private fun stream(dictionary: String, data: ByteArray): Int {
      val id = nextId++
      offsets[id] = position
      write("$id 0 obj\n<< ${dictionary}/Length ${data.size} >>\nstream\n")
      write(data)
      write("\nendstream\nendobj\n")
      return id
    }

    private fun write(text: String) = write(text.toByteArray(Charsets.ISO_8859_1))

    private fun write(data: ByteArray) {
      out.write(data)
      position += data.size
    }
  }

  companion object {
    /**
     * The clockwise turn, in degrees, that the image file's EXIF orientation asks for.
     */
    internal fun exifRotationDegrees(imagePath: String) =
      when (ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
      }

    /** Quality of the JPEG images that the renderer encodes. */
    const val JPEG_QUALITY = 90

    private val handles = AtomicLong()
    private val renders = ConcurrentHashMap<Long, Render>()

    private fun number(value: Float): String = String.format(Locale.ROOT, "%.2f", value)

    /** A PDF text string: UTF-16BE with its byte order mark, in hex. */
    private fun text(value: String): String =
      "<FEFF" + value.toByteArray(Charsets.UTF_16BE).joinToString("") { String.format(Locale.ROOT, "%02X", it) } + ">"

    /**
     * @return the header of [jpeg]'s first frame, or null if [jpeg] is not a JPEG image
     */
    private fun jpegHeader(jpeg: ByteArray): JpegHeader? {
      fun byte(i: Int) = jpeg[i].toInt() and 0xFF
      if (jpeg.size < 4 || byte(0) != 0xFF || byte(1) != 0xD8) return null
      var i = 2
      while (i + 9 < jpeg.size && byte(i) == 0xFF) {
        val marker = byte(i + 1)
        if (marker in 0xC0..0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
          return JpegHeader(byte(i + 7) shl 8 or byte(i + 8), byte(i + 5) shl 8 or byte(i + 6), byte(i + 9))
        }
        i += 2 + (byte(i + 2) shl 8 or byte(i + 3))
      }
      return null
    }
  }
}
