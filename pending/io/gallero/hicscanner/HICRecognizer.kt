package io.gallero.hicscanner

import android.graphics.Bitmap
import android.graphics.Rect
import db.NativeResourceHolder
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult

/**
 * Wraps a native recognizer built from tessDataPath; every call passes the native pointer obtained
 * through runDisposing as its first argument.
 */
class HICRecognizer(
    private val tessDataPath: String,
) : NativeResourceHolder() {

    fun detectAndRecognizeFromNV21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        orientation: Int
    ): HealthInsuranceCardRecognitionResult =
        runDisposing { detectAndRecognize(it, nv21, width, height, orientation) }

    fun detectAndRecognizeInAreaFromNV21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        areaRect: Rect,
        orientation: Int
    ): HealthInsuranceCardRecognitionResult =
        runDisposing {
            // The Rect is unpacked into left, top, width and height, so a Rect(10, 20, 110, 220)
            // reaches native code as 10, 20, 100, 200.
            detectAndRecognizeInArea(
                it,
                nv21,
                width,
                height,
                areaRect.left,
                areaRect.top,
                areaRect.width(),
                areaRect.height(),
                orientation
            )
        }

    fun detectAndRecognizeFromJPEG(jpeg: ByteArray, orientation: Int): HealthInsuranceCardRecognitionResult =
        runDisposing { detectAndRecognizeJPEG(it, jpeg, orientation) }

    fun detectAndRecognizeFromBitmap(image: Bitmap, orientation: Int): HealthInsuranceCardRecognitionResult =
        runDisposing { detectAndRecognizeBitmap(it, image, orientation) }

    /**
     * Goes through runDisposing like the recognition calls, so cleanCache receives the same native
     * pointer.
     */
    fun clear(): Unit = runDisposing { cleanCache(it) }

    /**
     * Bridges the parameterless ctor required by NativeResourceHolder to the native ctor, which
     * needs the tessdata path.
     */
    override fun ctor(): Long = ctor(tessDataPath)

    private external fun ctor(tessDataPath: String): Long

    override external fun dtor(nativePtr: Long)

    private external fun detectAndRecognize(
        nativePtr: Long,
        nv21: ByteArray,
        width: Int,
        height: Int,
        orientation: Int
    ): HealthInsuranceCardRecognitionResult

    private external fun detectAndRecognizeInArea(
        nativePtr: Long,
        nv21: ByteArray,
        width: Int,
        height: Int,
        areaLeft: Int,
        areaTop: Int,
        areaWidth: Int,
        areaHeight: Int,
        orientation: Int
    ): HealthInsuranceCardRecognitionResult

    private external fun detectAndRecognizeJPEG(
        nativePtr: Long,
        jpeg: ByteArray,
        orientation: Int
    ): HealthInsuranceCardRecognitionResult

    private external fun detectAndRecognizeBitmap(
        nativePtr: Long,
        image: Bitmap,
        orientation: Int
    ): HealthInsuranceCardRecognitionResult


    private external fun cleanCache(nativePtr: Long)
}
