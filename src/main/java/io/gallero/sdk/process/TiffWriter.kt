package io.gallero.sdk.process

import android.graphics.Bitmap
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes images as one multi-page TIFF file: baseline TIFF 6.0, little endian, one uncompressed
 * 8-bit RGB strip per page, 72 dpi. Each page is laid out as its directory (IFD), the values that
 * don't fit an entry, then its pixels; each directory points to the next one.
 */
object TiffWriter {

    /** IFD entries per page. */
    private const val ENTRIES = 12

    /** Size of a page's directory and its out-of-entry values before the pixels. */
    private const val HEADER_SIZE = 2 + ENTRIES * 12 + 4 + 8 + 16

    /**
     * Writes the images that [pages] give, one page each in order, reading one at a time.
     *
     * @throws IOException if [pages] is empty or the file can't be written
     */
    @JvmStatic
    @Throws(IOException::class)
    fun write(pages: List<() -> Bitmap>, file: File) {
        // An empty list is rejected before the file is opened, so no empty file is left behind.
        if (pages.isEmpty()) throw IOException("A TIFF file needs at least one page")
        BufferedOutputStream(file.outputStream()).use { out ->
            out.write(byteArrayOf('I'.code.toByte(), 'I'.code.toByte(), 42, 0, 8, 0, 0, 0))
            var offset = 8L
            pages.forEachIndexed { index, page ->
                val image = page()
                // Computed as Long; width * height * 3 overflows Int above about 715 million
                // pixels.
                val pixelBytes = image.width.toLong() * image.height * 3
                // TIFF offsets must be even, so an odd pixel count gets one pad byte. A 3x3 page
                // at offset 8 gives 27 bytes and next = 8 + 174 + 27 + 1 = 210.
                val next = offset + HEADER_SIZE + pixelBytes + (pixelBytes and 1)
                // The last page's next offset is 0, which ends the directory chain.
                out.write(directory(image, offset, pixelBytes, if (index == pages.lastIndex) 0 else next))
                writePixels(image, out)
                if (pixelBytes and 1 == 1L) out.write(0)
                offset = next
            }
        }
    }

    private fun directory(image: Bitmap, offset: Long, pixelBytes: Long, next: Long): ByteArray {
        // The out-of-entry values start right after the count, the 12 entries and the next offset:
        // offset + 150.
        val values = offset + 2 + ENTRIES * 12 + 4
        val buffer = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
        fun entry(tag: Int, type: Int, value: Long, count: Int = 1) {
            buffer.putShort(tag.toShort()).putShort(type.toShort()).putInt(count)
            // A single SHORT is left-justified in the 4-byte value field and padded with 0.
            if (type == SHORT && count == 1) buffer.putShort(value.toShort()).putShort(0) else buffer.putInt(value.toInt())
        }
        buffer.putShort(ENTRIES.toShort())
        entry(256, LONG, image.width.toLong())
        entry(257, LONG, image.height.toLong())
        // Three BitsPerSample values don't fit the field, so the entry points to them.
        entry(258, SHORT, values, 3)
        // TIFF codes: compression 1 is none, photometric 2 is RGB, and resolution unit 296 = 2 is
        // inch.
        entry(259, SHORT, 1)
        entry(262, SHORT, 2)
        entry(273, LONG, offset + HEADER_SIZE)
        entry(277, SHORT, 3)
        // RowsPerStrip equals the height, so the whole page is one strip.
        entry(278, LONG, image.height.toLong())
        entry(279, LONG, pixelBytes)
        entry(282, RATIONAL, values + 8)
        entry(283, RATIONAL, values + 16)
        entry(296, SHORT, 2)
        // Offsets are 32-bit in TIFF, so the whole file has to stay below 4 GiB.
        buffer.putInt(next.toInt())
        // Written in the order the entries point to them: bits per sample plus padding at values,
        // then the x and y resolution of 72/1.
        buffer.putShort(8).putShort(8).putShort(8).putShort(0)
        buffer.putInt(72).putInt(1).putInt(72).putInt(1)
        return buffer.array()
    }

    private fun writePixels(image: Bitmap, out: BufferedOutputStream) {
        val row = IntArray(image.width)
        val bytes = ByteArray(image.width * 3)
        for (y in 0 until image.height) {
            image.getPixels(row, 0, image.width, 0, y, image.width, 1)
            row.forEachIndexed { x, color ->
                bytes[x * 3] = (color shr 16).toByte()
                bytes[x * 3 + 1] = (color shr 8).toByte()
                bytes[x * 3 + 2] = color.toByte()
            }
            out.write(bytes)
        }
    }

    private const val SHORT = 3
    private const val LONG = 4
    private const val RATIONAL = 5
}
