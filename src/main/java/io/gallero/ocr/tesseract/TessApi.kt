package io.gallero.ocr.tesseract

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer
import java.nio.ByteBuffer

/**
 * The few calls of Tesseract's C API (`tesseract/capi.h`) that the OCR engine uses, bound through
 * JNA to the served libtesseract (Debian libtesseract5).
 */
@Suppress("FunctionName")
internal interface TessApi : Library {
    fun TessBaseAPICreate(): Pointer?
    fun TessBaseAPIInit3(handle: Pointer, datapath: String?, language: String): Int
    fun TessBaseAPISetPageSegMode(handle: Pointer, mode: Int)
    fun TessBaseAPISetVariable(handle: Pointer, name: String, value: String): Int
    /**
     * With one byte per pixel and rows without padding, callers pass the width as bytesPerLine.
     */
    fun TessBaseAPISetImage(handle: Pointer, imagedata: ByteBuffer, width: Int, height: Int, bytesPerPixel: Int, bytesPerLine: Int)
    fun TessBaseAPISetSourceResolution(handle: Pointer, ppi: Int)
    fun TessBaseAPISetRectangle(handle: Pointer, left: Int, top: Int, width: Int, height: Int)
    fun TessBaseAPIRecognize(handle: Pointer, monitor: Pointer?): Int
    fun TessBaseAPIGetUTF8Text(handle: Pointer): Pointer?
    fun TessBaseAPIGetIterator(handle: Pointer): Pointer?
    fun TessBaseAPIClear(handle: Pointer)
    fun TessBaseAPIEnd(handle: Pointer)
    fun TessBaseAPIDelete(handle: Pointer)
    fun TessDeleteText(text: Pointer)

    fun TessResultIteratorGetPageIterator(iterator: Pointer): Pointer
    fun TessResultIteratorGetUTF8Text(iterator: Pointer, level: Int): Pointer?
    fun TessResultIteratorConfidence(iterator: Pointer, level: Int): Float
    fun TessResultIteratorDelete(iterator: Pointer)
    fun TessPageIteratorBegin(iterator: Pointer)
    /**
     * Nonzero while there is another element at this level.
     */
    fun TessPageIteratorNext(iterator: Pointer, level: Int): Int
    /**
     * Returns 0 when there is no element at this level, which blocks() skips.
     */
    fun TessPageIteratorBoundingBox(iterator: Pointer, level: Int, left: IntArray, top: IntArray, right: IntArray, bottom: IntArray): Int

    companion object {
        /**
         * The values of Tesseract's PageIteratorLevel, where RIL_BLOCK is 0.
         */
        const val RIL_PARA = 1
        const val RIL_TEXTLINE = 2
        const val RIL_WORD = 3

        /** PSM_AUTO: page segmentation without orientation and script detection. */
        const val PSM_AUTO = 3

        /** PSM_SINGLE_BLOCK: one uniform block of text lines. */
        const val PSM_SINGLE_BLOCK = 6

        /** PSM_SINGLE_LINE: the image is one text line. */
        const val PSM_SINGLE_LINE = 7

        /**
         * libtesseract.so (libtesseract-dev), else Debian's versioned libtesseract.so.5.
         */
        val INSTANCE: TessApi by lazy {
            try {
                // The unversioned name resolves only where the development symlink is installed;
                // the versioned name is the fallback. An error from the second load propagates.
                Native.load("tesseract", TessApi::class.java)
            } catch (e: UnsatisfiedLinkError) {
                Native.load("libtesseract.so.5", TessApi::class.java)
            }
        }
    }
}
