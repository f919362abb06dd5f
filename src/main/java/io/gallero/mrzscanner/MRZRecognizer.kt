package io.gallero.mrzscanner

import android.graphics.Bitmap
import android.graphics.Rect

import db.NativeResourceHolder

import io.gallero.mrzscanner.model.MRZGenericDocument
import io.gallero.ocr.tesseract.GreyImage
import io.gallero.ocr.tesseract.TextLineReader

/**
 * ctor and dtor are the hooks NativeResourceHolder calls, and every public method forwards the
 * handle it supplies to runDisposing.
 *
 * The engine: the image is turned to grey, turned clockwise by the orientation and cut to the area,
 * its text lines are read by Tesseract ([TextLineReader], English data from the default data path,
 * a block of lines, only `A-Z0-9<`), the two or three neighbouring lines that parse as an MRZ are
 * taken and parsed by [MrzParser] (its KDoc names the layouts, check digits and mends). Debian's
 * data has no OCR-B model, so the OCR-B font of real documents reads less surely than plain fonts;
 * the check digits and the screen's vote over frames make up for part of it. The handle stands for
 * the reader this instance keeps.
 */
class MRZRecognizer : NativeResourceHolder() {

    private var reader: TextLineReader? = null

    override fun ctor(): Long {
        reader = TextLineReader(singleLine = false).apply { whitelist = MRZ_ALPHABET; minHeight = MIN_HEIGHT }
        return 1L
    }

    override fun dtor(nativeImplPtr: Long) {
        reader?.close()
        reader = null
    }

    /**
     * Reads [image] and parses its MRZ: with [detectMRZ] the neighbouring two or three lines that
     * parse with all checks holding (else the best of them), without it all the lines read.
     */
    private fun read(image: GreyImage, detectMRZ: Boolean = true): MRZGenericDocument {
        val lines = reader!!.read(image).lines.filter { it.text.count { c -> !c.isWhitespace() } >= MIN_LINE_LENGTH }
        fun parse(from: Int, count: Int) = lines.subList(from, from + count).let { window ->
            MrzParser.parse(window.joinToString("\n") { it.text }, window.map { it.confidenceValue }.average().toFloat())
        }
        if (!detectMRZ || lines.size < 2) return parse(0, lines.size)
        val candidates = (3 downTo 2).flatMap { n -> (lines.size - n downTo 0).map { parse(it, n) } }
        return candidates.firstOrNull { it.recognitionSuccessful }
            ?: candidates.maxByOrNull { it.document?.confidence ?: 0.0 }!!
    }

    /**
     * Recognizes MRZ in provided YUV NV21 buffer.
     * @param nv21 NV21 buffer data array.
     * @param width Image width.
     * @param height Image height.
     * @param orientation Image rotation.
     */
    fun recognizeMRZ(nv21: ByteArray, width: Int, height: Int, orientation: Int): MRZGenericDocument =
        runDisposing { recognize(it, nv21, width, height, orientation) }

    fun recognizeInAreaNV21(
        nv21: ByteArray, width: Int, height: Int, orientation: Int, areaRect: Rect, detectMRZ: Boolean
    ): MRZGenericDocument {
        // Android Rect width() and height() are right minus left and bottom minus top, so Rect(10,
        // 20, 110, 70) is sent as left 10, top 20, width 100, height 50; an inverted Rect gives
        // negative sizes.
        return runDisposing {
            recognizeInAreaNV21(it, nv21, width, height, orientation, areaRect.left, areaRect.top, areaRect.width(), areaRect.height(), detectMRZ)
        }
    }

    /**
     * Unlike the TldrRecognizer JPEG calls, this one also passes width and height alongside the
     * encoded bytes.
     */
    fun recognizeMRZInAreaJPEG(
        jpegBytes: ByteArray, width: Int, height: Int, orientation: Int, areaRect: Rect, detectMRZ: Boolean
    ): MRZGenericDocument {
        return runDisposing {
            recognizeInAreaJPEG(it, jpegBytes, width, height, orientation, areaRect.left, areaRect.top, areaRect.width(), areaRect.height(), detectMRZ)
        }
    }

    fun recognizeMRZBGR(bgr: ByteArray, width: Int, height: Int, orientation: Int): MRZGenericDocument =
        runDisposing { recognizeBGR(it, bgr, width, height, orientation) }

    fun recognizeMRZBitmap(bitmap: Bitmap, orientation: Int): MRZGenericDocument =
        runDisposing { recognizeBitmap(it, bitmap, orientation) }

    fun recognizeMRZJPEG(jpegBytes: ByteArray, width: Int, height: Int, orientation: Int): MRZGenericDocument =
        runDisposing { recognizeJPEG(it, jpegBytes, width, height, orientation) }

    /**
     * Parses an MRZ text already read elsewhere, so no image buffer, size or rotation is involved.
     */
    fun parseMRZString(mrzString: String): MRZGenericDocument = runDisposing { parseStringNative(it, mrzString) }

    private fun recognize(nativeImplPtr: Long, nv21: ByteArray, width: Int, height: Int, orientation: Int): MRZGenericDocument =
        read(GreyImage.fromNv21(nv21, width, height).rotated(orientation))
    /**
     * The area is passed as four plain ints rather than a Rect.
     */
    private fun recognizeInAreaNV21(nativeImplPtr: Long, nv21: ByteArray, width: Int, height: Int, orientation: Int,
                                             leftArea: Int, topArea: Int, widthArea: Int, heightArea: Int, detectMRZ: Boolean): MRZGenericDocument =
        read(GreyImage.fromNv21(nv21, width, height).rotated(orientation)
            .cropped(Rect(leftArea, topArea, leftArea + widthArea, topArea + heightArea)), detectMRZ)
    private fun recognizeInAreaJPEG(nativeImplPtr: Long, jpegBytes: ByteArray, width: Int, height: Int, orientation: Int,
                                             leftArea: Int, topArea: Int, widthArea: Int, heightArea: Int, detectMRZ: Boolean): MRZGenericDocument =
        read(GreyImage.fromJpeg(jpegBytes).rotated(orientation)
            .cropped(Rect(leftArea, topArea, leftArea + widthArea, topArea + heightArea)), detectMRZ)
    private fun recognizeBGR(nativeImplPtr: Long, bgr: ByteArray, width: Int, height: Int, orientation: Int): MRZGenericDocument =
        read(GreyImage.fromBgr(bgr, width, height).rotated(orientation))
    private fun recognizeBitmap(nativeImplPtr: Long, bitmap: Bitmap, orientation: Int): MRZGenericDocument =
        read(GreyImage.fromBitmap(bitmap).rotated(orientation))
    private fun recognizeJPEG(nativeImplPtr: Long, jpegBytes: ByteArray, width: Int, height: Int, orientation: Int): MRZGenericDocument =
        read(GreyImage.fromJpeg(jpegBytes).rotated(orientation))
    private fun parseStringNative(nativeImplPtr: Long, mrz: String): MRZGenericDocument = MrzParser.parse(mrz)

    private companion object {
        /** The characters of an MRZ. */
        const val MRZ_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789<"
        /** The shortest MRZ line (the Swiss driving licence's first). */
        const val MIN_LINE_LENGTH = 8
        /** Images lower than this are scaled up before reading. */
        const val MIN_HEIGHT = 60
    }
}
