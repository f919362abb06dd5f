/*
 * Turns a JSON array of image operations into typed operation objects and runs them one after
 * another on a bitmap, each step taking the previous step's output. The input can be a Bitmap,
 * JPEG bytes decoded by BitmapFactory, or an NV21 camera frame converted first, and all three
 * paths end in processBitmap. The whole array is parsed before any pixel work, so a malformed
 * entry fails before the image is touched.
 */
package io.gallero.sdk.core.processor

import io.gallero.sdk.ui.camera.util.CameraImageUtils
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import io.gallero.sdk.exceptions.imageprocessing.ImageProcessorInitialisationException
import io.gallero.sdk.process.CropOperation
import io.gallero.sdk.process.FilterOperation
import io.gallero.sdk.process.ImageFilterTuneType
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.process.Operation
import io.gallero.sdk.process.OperationType
import io.gallero.sdk.process.ResizeOperation
import io.gallero.sdk.process.RotateOperation
import io.gallero.sdk.process.adapter.ImageFilterTuneTypeAdapter
import io.gallero.sdk.process.adapter.ImageFilterTypeAdapter
import io.gallero.sdk.process.adapter.PointFAdapter

/**
 * The core image processor: reads a JSON array of operations (each object names its kind as
 * "operation", see [OperationType]) and applies them in order to an image, through [BitmapOperations].
 */
class ImageProcessor {

    /**
     * Used only to read the filterType value and the polygon list; the numeric fields are read
     * straight from the JSON tree.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(PointF::class.java, PointFAdapter())
        .registerTypeAdapter(ImageFilterTuneType::class.java, ImageFilterTuneTypeAdapter())
        .registerTypeAdapter(ImageFilterType::class.java, ImageFilterTypeAdapter())
        .create()

    /**
     * The input image goes to the first operation and each result to the next; an empty array
     * returns the input bitmap unchanged.
     */
    fun processBitmap(image: Bitmap, operations: String): Bitmap =
        parse(operations).fold(image) { bitmap, operation -> apply(bitmap, operation) }

    fun processJpeg(jpeg: ByteArray, operations: String): Bitmap {
        val image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
            ?: throw IllegalArgumentException("The bytes are not an image")
        return processBitmap(image, operations)
    }

    fun processNv21(nv21: ByteArray, width: Int, height: Int, operations: String): Bitmap =
        processBitmap(CameraImageUtils.nv21ToBitmap(nv21, width, height), operations)

    /**
     * Each element must be an object whose "operation" string matches an OperationType name
     * exactly; valueOf throws IllegalArgumentException for an unknown or differently cased name.
     */
    private fun parse(json: String): List<Operation> = JsonParser.parseString(json).asJsonArray.map {
        val operation = it.asJsonObject
        when (OperationType.valueOf(operation.get("operation").asString)) {
            OperationType.RESIZE -> ResizeOperation(operation.get("maxSize").asInt)
            OperationType.ROTATE -> RotateOperation(operation.get("degrees").asInt)
            OperationType.FILTER -> FilterOperation(gson.fromJson(operation.get("filterType"), ImageFilterType::class.java))
            OperationType.CROP -> CropOperation(polygon(operation))
        }
    }

    private fun polygon(operation: JsonObject): List<PointF> =
        gson.fromJson(operation.get("polygon"), object : TypeToken<List<PointF>>() {}.type)

    private fun apply(image: Bitmap, operation: Operation): Bitmap = when (operation) {
        is ResizeOperation -> BitmapOperations.resize(image, operation.maxSize)
        is RotateOperation -> BitmapOperations.rotate(image, operation.degrees)
        is CropOperation -> BitmapOperations.crop(image, operation.polygon)
        is FilterOperation -> {
            // Only SENSITIVE_BINARIZATION depends on initialisation; NONE passes through even
            // before initialize() has been called.
            if (operation.filterType == ImageFilterType.SENSITIVE_BINARIZATION && !ImageProcessorConfiguration.isInitialized) {
                throw ImageProcessorInitialisationException(
                    "${operation.filterType.name} filter needs ImageProcessorConfiguration.initialize()")
            }
            BitmapOperations.filter(image, operation.filterType)
        }
    }
}
