package io.gallero.sdk.process

import android.graphics.Bitmap
import io.gallero.sdk.process.model.DocumentQualityResult

/**
 * Grades the quality of document images (sharpness and contrast), e.g. to ask for a new picture
 * when a page is blurred. Images whose longer side exceeds [analyzerImageSizeLimit] are scaled down
 * before they are analysed.
 */
class DocumentQualityAnalyzer {

    /**
     * All work is done by the native analyzer; this class only forwards calls and the size limit.
     */
    private val analyzer = NativeDocumentQualityAnalyzer()

    /**
     * Setting the limit changes it on the shared native analyzer, so it applies to every later
     * call.
     */
    var analyzerImageSizeLimit: Int
        get() = analyzer.analyzerImageSizeLimit
        set(value) {
            analyzer.analyzerImageSizeLimit = value
        }

    fun analyzeInBitmap(image: Bitmap, orientation: Int = 0): DocumentQualityResult =
        analyzer.analyzeInBitmap(image, orientation)

    /**
     * orientation defaults to 0 in every entry point; width and height must match the buffer's
     * pixel size.
     */
    fun analyzeInNV21(nv21: ByteArray, width: Int, height: Int, orientation: Int = 0): DocumentQualityResult =
        analyzer.analyze(nv21, width, height, orientation)

    fun analyzeInJPEG(jpeg: ByteArray, width: Int, height: Int, orientation: Int = 0): DocumentQualityResult =
        analyzer.analyzeInJPEG(jpeg, width, height, orientation)

    fun analyzeInBGR(bgr: ByteArray, width: Int, height: Int, orientation: Int = 0): DocumentQualityResult =
        analyzer.analyzeInBGR(bgr, width, height, orientation)
}
