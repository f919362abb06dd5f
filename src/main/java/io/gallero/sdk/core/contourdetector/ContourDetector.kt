/*
 * Runs document-contour detection through an engine that lives in ContourDetectorEngines and is
 * reached by a Long handle from the NativeResourceHolder base. Each public detect overload turns
 * its input into a Bitmap or passes NV21 bytes straight on, then calls the engine inside
 * runDisposing with that handle. Each setter first records its value in the private Config, then
 * pushes it to the engine. configureNative replays the whole Config through applyConfig, so the
 * engine ends up with the last value of every setting.
 */
package io.gallero.sdk.core.contourdetector

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import db.NativeResourceHolder
import io.gallero.sdk.AspectRatio
import java.io.IOException

/**
 * The type is fixed at construction and is read only by ctor, which turns it into the useMlBased
 * flag.
 */
class ContourDetector(private val contourDetectorType: Type) : NativeResourceHolder() {

    /**
     * Holds the latest value of every setting so applyConfig can send them all to a handle; it
     * starts from the defaults in Config.
     */
    private var config: Config = Config()

    /**
     * A new engine in [ContourDetectorEngines]; its id is the handle. No trained model exists, so [Type.ML_BASED]
     * runs the same edge-based [ContourDetectorEngine] as [Type.EDGE_BASED].
     */
    @Suppress("LongParameterList", "UNUSED_PARAMETER")
    private fun ctor(
        useMlBased: Boolean,
    ): Long = ContourDetectorEngines.create()

    /**
     * Looks up the engine by handle and gives it the raw NV21 frame, with width and height
     * describing that frame.
     */
    private fun detectNV21(
        ptr: Long,
        nv21: ByteArray,
        width: Int,
        height: Int,
    ): DetectionResult = ContourDetectorEngines[ptr].detectNV21(nv21, width, height)

    /**
     * Finds the document in [bitmap]; corners of the result run top-left, top-right, bottom-right, bottom-left
     * (see [ContourDetectorEngine] for the scores and statuses).
     */
    fun detect(ptr: Long, bitmap: Bitmap): DetectionResult = ContourDetectorEngines[ptr].detect(bitmap)

    private fun resetPolygonHistory(ptr: Long) = ContourDetectorEngines[ptr].resetPolygonHistory()

    private fun setAcceptedSizeScore(ptr: Long, acceptedSizeScore: Double) {
        ContourDetectorEngines[ptr].acceptedSizeScore = acceptedSizeScore
    }
    private fun setAcceptedAngleScore(ptr: Long, acceptedAngleScore: Double) {
        ContourDetectorEngines[ptr].acceptedAngleScore = acceptedAngleScore
    }
    private fun setRectOfInterest(
        ptr: Long,
        left: Double,
        top: Double,
        width: Double,
        height: Double,
    ) {
        // Packs the values as left, top, width, height, so the engine gets a size rather than
        // right and bottom; the default RectF(0, 0, 1, 1) becomes [0, 0, 1, 1].
        ContourDetectorEngines[ptr].rectOfInterest = doubleArrayOf(left, top, width, height)
    }
    private fun setRequiredAspectRatios(ptr: Long, aspectRatios: List<PageAspectRatio>) {
        // toList gives the engine its own list object rather than the caller's.
        ContourDetectorEngines[ptr].requiredAspectRatios = aspectRatios.toList()
    }

    /**
     * A zero handle makes check throw IllegalStateException.
     */
    override fun ctor() =
        ctor(useMlBased = contourDetectorType == Type.ML_BASED).also {
            check(it != 0L) { "Failed to create native resources." }
        }

    /**
     * Releasing by handle removes the engine from ContourDetectorEngines.
     */
    override fun dtor(ptr: Long) = ContourDetectorEngines.release(ptr)

    override fun configureNative(ptr: Long) {
        applyConfig(ptr)
    }

    /**
     * Sends the size score, angle score, aspect ratios and rect of interest to the engine, in that
     * order.
     */
    private fun applyConfig(ptr: Long) {
        setAcceptedSizeScore(ptr, config.acceptedSizeScore)
        setAcceptedAngleScore(ptr, config.acceptedAngleScore)
        setRequiredAspectRatios(ptr, config.requiredAspectRatios)
        with(config.rectOfInterest) {
            setRectOfInterest(
                ptr,
                left.toDouble(),
                top.toDouble(),
                width().toDouble(),
                config.rectOfInterest.height().toDouble(),
            )
        }
    }

    /**
     * Every public method is synchronized on this instance, so config updates and engine calls
     * from different threads do not interleave.
     */
    @Synchronized
    fun detect(bitmap: Bitmap) =
        runDisposing { ptr: Long ->
            detect(ptr, bitmap)
        }

    @Synchronized
    fun detect(fileName: String): DetectionResult {
        return runDisposing { ptr: Long ->
            val bitmap = createBitmapFromEncodedFile(fileName)
            val result = detect(ptr, bitmap)
            // This overload decoded the bitmap itself and recycles it once the result is built;
            // the Bitmap overload never recycles the caller's bitmap.
            bitmap.recycle()
            result
        }
    }

    @Synchronized
    fun detect(data: ByteArray): DetectionResult {
        return runDisposing { ptr: Long ->
            val bitmap = createBitmapFromEncodedData(data)
            val result = detect(ptr, bitmap)
            bitmap.recycle()
            result
        }
    }

    @Synchronized
    fun detect(nv21: ByteArray, width: Int, height: Int) =
        runDisposing { ptr: Long ->
            detectNV21(ptr, nv21, width, height)
        }

    @Synchronized
    fun resetPolygonHistory() = runDisposing { ptr: Long ->
        resetPolygonHistory(ptr)
    }

    @Synchronized
    fun setAcceptedAngleScore(acceptedAngleScore: Double) {
        // Config is updated before the engine call, so a later applyConfig repeats this value.
        config = config.copy(acceptedAngleScore = acceptedAngleScore)
        runDisposing { ptr: Long ->
            setAcceptedAngleScore(ptr, acceptedAngleScore)
        }
    }

    @Synchronized
    fun setAcceptedSizeScore(acceptedSizeScore: Double) {
        config = config.copy(acceptedSizeScore = acceptedSizeScore)
        runDisposing { ptr: Long ->
            setAcceptedSizeScore(ptr, acceptedSizeScore)
        }
    }

    @Synchronized
    fun setRectOfInterest(rectOfInterest: RectF) {
        config = config.copy(rectOfInterest = rectOfInterest)
        runDisposing { ptr: Long ->
            setRectOfInterest(
                ptr,
                rectOfInterest.left.toDouble(),
                rectOfInterest.top.toDouble(),
                rectOfInterest.width().toDouble(),
                rectOfInterest.height().toDouble(),
            )
        }
    }

    @Synchronized
    fun setRequiredAspectRatios(requiredPageAspectRatios: List<AspectRatio>) {
        // Converts each AspectRatio to PageAspectRatio by width and height; the same conversion
        // runs again below for the engine, giving an equal list.
        val aspectRatios =
            requiredPageAspectRatios.map { aspect ->
                PageAspectRatio(aspect.width, aspect.height)
            }
        config = config.copy(requiredAspectRatios = aspectRatios)
        runDisposing { ptr: Long ->
            setRequiredAspectRatios(
                ptr,
                requiredPageAspectRatios.map { aspect ->
                    PageAspectRatio(aspect.width, aspect.height)
                },
            )
        }
    }

    /**
     * The settings builder defaults to ML_BASED, and ctor maps only ML_BASED to useMlBased = true.
     */
    enum class Type {
        EDGE_BASED,
        ML_BASED,
    }

    /**
     * The defaults are a size score of 80, an angle score of 75, no required aspect ratios and a
     * rect of interest covering the unit square from 0 to 1.
     */
    private data class Config(
        val acceptedSizeScore: Double = 80.0,
        val acceptedAngleScore: Double = 75.0,
        val requiredAspectRatios: List<PageAspectRatio> = emptyList(),
        val rectOfInterest: RectF = RectF(0f, 0f, 1f, 1f),
    )

    companion object {
        /**
         * Create bitmap for processing
         *
         * @param data
         * @return Bitmap
         */
        @JvmStatic
        @SuppressWarnings("EmptyFunctionBlock", "MagicNumber")
        fun createBitmapFromEncodedData(data: ByteArray): Bitmap {
            // Decodes to 32-bit ARGB_8888 with dithering off.
            val bitmapOptions = BitmapFactory.Options()
            bitmapOptions.inDither = false
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
            // decodeByteArray returns null for undecodable data; as with the file variant this
            // becomes an IOException instead of a null bitmap.
            return BitmapFactory.decodeByteArray(data, 0, data.size, bitmapOptions)
                ?: throw IOException("Can't open Bitmap")
        }

        /**
         * Create bitmap for processing
         *
         * @param fileName
         * @return Bitmap
         * @throws IOException
         */
        @JvmStatic
        @SuppressWarnings("EmptyFunctionBlock", "MagicNumber")
        fun createBitmapFromEncodedFile(fileName: String?): Bitmap {
            val bitmapOptions = BitmapFactory.Options()
            bitmapOptions.inDither = false
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
            // decodeFile returns null when the file is missing or can't be decoded, and that null
            // becomes an IOException.
            return BitmapFactory.decodeFile(fileName, bitmapOptions)
                ?: throw IOException("Can't open Bitmap")
        }
    }
}
