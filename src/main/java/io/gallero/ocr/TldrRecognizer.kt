package io.gallero.ocr

import android.graphics.Bitmap
import android.graphics.Rect

import db.NativeResourceHolder

import io.gallero.ocr.model.OcrPage

/**
 * Kotlin wrapper over a native text recognizer; each public method hands the native handle from
 * runDisposing to the matching external function.
 */
class TldrRecognizer : NativeResourceHolder() {

    override external fun ctor(): Long
    override external fun dtor(nativeImplPtr: Long)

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

    private external fun recognizeBitmap(nativeImplPtr: Long, bitmap: Bitmap, orientation: Int): OcrPage
    /**
     * The native parameter is named rotation here but receives the public orientation argument
     * unchanged.
     */
    private external fun recognize(nativeImplPtr: Long, nv21: ByteArray, width: Int, height: Int, rotation: Int): OcrPage
    private external fun recognizeJPEG(nativeImplPtr: Long, jpegBytes: ByteArray, orientation: Int): OcrPage
    /**
     * The order left, top, width, height must match the native side, since all four are plain ints
     * and a swap would not fail to compile.
     */
    private external fun recognizeInAreaNV21(nativeImplPtr: Long, nv21: ByteArray, width: Int, height: Int, rotation: Int, leftArea: Int, topArea: Int, widthArea: Int, heightArea: Int): OcrPage
    private external fun recognizeInAreaJPEG(nativeImplPtr: Long, jpegBytes: ByteArray, orientation: Int, leftArea: Int, topArea: Int, widthArea: Int, heightArea: Int): OcrPage
    private external fun recognizeBGR(nativeImplPtr: Long, bgr: ByteArray, width: Int, height: Int, rotation: Int): OcrPage
}
