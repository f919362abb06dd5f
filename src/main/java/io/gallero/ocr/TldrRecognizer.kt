package io.gallero.ocr

import android.graphics.Bitmap
import android.graphics.Rect

import db.NativeResourceHolder

import io.gallero.ocr.model.OcrPage
import io.gallero.ocr.tesseract.GreyImage
import io.gallero.ocr.tesseract.TesseractEngine

/**
 * Kotlin wrapper over a native text recognizer; each public method hands the native handle from
 * runDisposing to the matching private function.
 *
 * The engine is Tesseract (libtesseract through JNA): the handle is a Tesseract instance that reads
 * [languages] (Tesseract's form, e.g. `eng` or `deu+eng`) from [dataPath], the directory holding the
 * `.traineddata` files (the blob store's OCR data directory); with no data path Tesseract's default
 * one is used. Images are turned to grey and clockwise by `orientation` degrees (a quarter turn at a time).
 */
class TldrRecognizer @JvmOverloads constructor(
    private val dataPath: String? = null,
    private val languages: String = DEFAULT_LANGUAGES
) : NativeResourceHolder() {

    override fun ctor(): Long = TesseractEngine.create(dataPath, languages)
    override fun dtor(nativeImplPtr: Long) = TesseractEngine.destroy(nativeImplPtr)

    /**
     * Perform text recognition on provided Bitmap.
     * @param bitmap Bitmap with no specific format for recognition.
     * @param orientation Image rotation.
     * @return recognition result.
     */
    fun recognizeBitmap(bitmap: Bitmap, orientation: Int): OcrPage =
        runDisposing { recognizeBitmap(it, bitmap, orientation) }

    /**
     * Perform text recognition on provided NV21 buffer.
     * @param nv21 NV21 buffer data array.
     * @param width Image width.
     * @param height Image height.
     * @param orientation Image rotation.
     * @return recognition result.
     */
    fun recognize(nv21: ByteArray, width: Int, height: Int, orientation: Int): OcrPage =
        runDisposing { recognize(it, nv21, width, height, orientation) }

    /**
     * Perform text recognition on provided NV21 buffer.
     * @param nv21 NV21 buffer data array.
     * @param width Image width.
     * @param height Image height.
     * @param orientation Image rotation.
     * @param areaRect [Rect] area where OCR recognition should be performed
     * @return recognition result.
     */
    fun recognizeInAreaNV21(nv21: ByteArray, width: Int, height: Int, orientation: Int, areaRect: Rect): OcrPage {
        // Rect is flattened to left, top, width and height; Rect(0, 0, 640, 120) becomes 0, 0,
        // 640, 120, and a Rect with right below left yields a negative width.
        return runDisposing { recognizeInAreaNV21(it, nv21, width, height, orientation, areaRect.left, areaRect.top, areaRect.width(), areaRect.height()) }
    }

    /**
     * Perform text recognition on provided JPEG byte array.
     * @param jpegBytes JPEG byte array.
     * @param orientation Image rotation.
     * @return recognition result.
     */
    fun recognizeJPEG(jpegBytes: ByteArray, orientation: Int): OcrPage = runDisposing {
        // The JPEG variants take no width or height, unlike the NV21 and BGR ones, so the size
        // must come from the encoded data itself.
        recognizeJPEG(it, jpegBytes, orientation)
    }

    /**
     * Perform text recognition on provided JPEG byte array.
     * @param jpegBytes JPEG byte array.
     * @param orientation Image rotation.
     * @param areaRect [Rect] area where OCR recognition should be performed
     * @return recognition result.
     */
    fun recognizeInAreaJPEG(jpegBytes: ByteArray, orientation: Int, areaRect: Rect): OcrPage {
        return runDisposing { recognizeInAreaJPEG(it, jpegBytes, orientation, areaRect.left, areaRect.top, areaRect.width(), areaRect.height()) }
    }

    /**
     * Perform text recognition on provided BGR buffer.
     * @param bgr BGR format buffer data array.
     * @param width Image width.
     * @param height Image height.
     * @param orientation Image rotation.
     * @return recognition result.
     */
    fun recognizeBGR(bgr: ByteArray, width: Int, height: Int, orientation: Int): OcrPage = runDisposing {
        recognizeBGR(it, bgr, width, height, orientation)
    }

    private fun recognizeBitmap(nativeImplPtr: Long, bitmap: Bitmap, orientation: Int): OcrPage =
        TesseractEngine.recognize(nativeImplPtr, GreyImage.fromBitmap(bitmap).rotated(orientation))
    private fun recognize(nativeImplPtr: Long, nv21: ByteArray, width: Int, height: Int, orientation: Int): OcrPage =
        TesseractEngine.recognize(nativeImplPtr, GreyImage.fromNv21(nv21, width, height).rotated(orientation))
    private fun recognizeJPEG(nativeImplPtr: Long, jpegBytes: ByteArray, orientation: Int): OcrPage =
        TesseractEngine.recognize(nativeImplPtr, GreyImage.fromJpeg(jpegBytes).rotated(orientation))
    /**
     * The area is taken in the turned image's coordinates, as the result's boxes are.
     */
    private fun recognizeInAreaNV21(nativeImplPtr: Long, nv21: ByteArray, width: Int, height: Int, orientation: Int, leftArea: Int, topArea: Int, widthArea: Int, heightArea: Int): OcrPage =
        TesseractEngine.recognize(nativeImplPtr, GreyImage.fromNv21(nv21, width, height).rotated(orientation),
            Rect(leftArea, topArea, leftArea + widthArea, topArea + heightArea))
    private fun recognizeInAreaJPEG(nativeImplPtr: Long, jpegBytes: ByteArray, orientation: Int, leftArea: Int, topArea: Int, widthArea: Int, heightArea: Int): OcrPage =
        TesseractEngine.recognize(nativeImplPtr, GreyImage.fromJpeg(jpegBytes).rotated(orientation),
            Rect(leftArea, topArea, leftArea + widthArea, topArea + heightArea))
    private fun recognizeBGR(nativeImplPtr: Long, bgr: ByteArray, width: Int, height: Int, orientation: Int): OcrPage =
        TesseractEngine.recognize(nativeImplPtr, GreyImage.fromBgr(bgr, width, height).rotated(orientation))

    companion object {
        /** The languages of a recognizer made without any: English. */
        const val DEFAULT_LANGUAGES = "eng"
    }
}
