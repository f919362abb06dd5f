package io.gallero.sdk.process

import android.graphics.Bitmap

import db.NativeResourceHolder

import io.gallero.sdk.process.model.DocumentQualityResult

/**
 * The native instance is created in ctor and released through dtor; every analyse call goes
 * through runDisposing with the instance pointer.
 */
internal class NativeDocumentQualityAnalyzer : NativeResourceHolder() {

    override external fun dtor(coreInstancePtr: Long)

    /**
     * Each new native instance gets the current size limit, so a value set earlier survives
     * recreation.
     */
    override fun ctor() = ctorNative().also {
        setAnalyzerImageSizeLimit(it, analyzerImageSizeLimit)
    }

    private external fun ctorNative(): Long

    private external fun analyzeNv21(coreInstancePtr: Long, nv21: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityResult

    private external fun analyzeJPEG(
        coreInstancePtr: Long,
        jpeg: ByteArray,
        width: Int,
        height: Int,
        orientation: Int
    ): DocumentQualityResult

    private external fun analyzeBitmap(
        coreInstancePtr: Long,
        bitmap: Bitmap,
        orientation: Int
    ): DocumentQualityResult

    private external fun analyzeBGR(coreInstancePtr: Long, nv21: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityResult

    /**
     * Default limit is 2500. The setter pushes the value to the live native instance before
     * storing it, so the field and native state match after a successful set.
     */
    var analyzerImageSizeLimit = 2500
        set(value) {
            runDisposing { setAnalyzerImageSizeLimit(it, value) }
            field = value
        }

    private external fun setAnalyzerImageSizeLimit(coreInstancePtr: Long, analyzerImageSizeLimit: Int)

    fun analyze(nv21: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityResult = runDisposing {
        analyzeNv21(it, nv21, width, height, orientation)
    }

    fun analyzeInJPEG(jpeg: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityResult = runDisposing {
        analyzeJPEG(it, jpeg, width, height, orientation)
    }

    fun analyzeInBGR(bgr: ByteArray, width: Int, height: Int, orientation: Int): DocumentQualityResult = runDisposing {
        analyzeBGR(it, bgr, width, height, orientation)
    }

    fun analyzeInBitmap(bitmap: Bitmap, orientation: Int): DocumentQualityResult = runDisposing {
        analyzeBitmap(it, bitmap, orientation)
    }
}
