package io.gallero.mrzscanner

import android.graphics.Bitmap
import android.graphics.Rect

import db.NativeResourceHolder

import io.gallero.mrzscanner.model.MRZGenericDocument

/**
 * Kotlin wrapper over a native recognizer; ctor and dtor are the JNI hooks NativeResourceHolder
 * calls, and every public method forwards the native handle it supplies to runDisposing.
 */
class MRZRecognizer : NativeResourceHolder() {

    override external fun ctor(): Long
    override external fun dtor(nativeImplPtr: Long)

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

    private external fun recognize(nativeImplPtr: Long, nv21: ByteArray, width: Int, height: Int, orientation: Int): MRZGenericDocument
    /**
     * The area is passed as four plain ints rather than a Rect, so the native signature must keep
     * this exact argument order.
     */
    private external fun recognizeInAreaNV21(nativeImplPtr: Long, nv21: ByteArray, width: Int, height: Int, orientation: Int,
                                             leftArea: Int, topArea: Int, widthArea: Int, heightArea: Int, detectMRZ: Boolean): MRZGenericDocument
    private external fun recognizeInAreaJPEG(nativeImplPtr: Long, jpegBytes: ByteArray, width: Int, height: Int, orientation: Int,
                                             leftArea: Int, topArea: Int, widthArea: Int, heightArea: Int, detectMRZ: Boolean): MRZGenericDocument
    private external fun recognizeBGR(nativeImplPtr: Long, bgr: ByteArray, width: Int, height: Int, orientation: Int): MRZGenericDocument
    private external fun recognizeBitmap(nativeImplPtr: Long, bitmap: Bitmap, orientation: Int): MRZGenericDocument
    private external fun recognizeJPEG(nativeImplPtr: Long, jpegBytes: ByteArray, width: Int, height: Int, orientation: Int): MRZGenericDocument
    private external fun parseStringNative(nativeImplPtr: Long, mrz: String): MRZGenericDocument
}
