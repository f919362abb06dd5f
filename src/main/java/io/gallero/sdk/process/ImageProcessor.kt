/*
 * Wraps a core image processor behind one lock and routes every operation request to it. Each
 * public entry point wraps a single operation in a list and ends in processWithCoreProcessor. That
 * method creates the core processor on first use and rejects SENSITIVE_BINARIZATION filters unless
 * the type is ML_BASED. It then runs a lambda that serializes the operations to JSON with the
 * configured Gson and passes that JSON to the core method for the input format. dispose clears the
 * core processor, so the next call builds a new one.
 */
package io.gallero.sdk.process

import android.graphics.Bitmap
import android.graphics.PointF

import com.google.gson.GsonBuilder

import io.gallero.sdk.core.processor.ImageProcessorConfiguration
import io.gallero.sdk.exceptions.imageprocessing.ImageProcessorInitialisationException
import io.gallero.sdk.process.adapter.ImageFilterTuneTypeAdapter
import io.gallero.sdk.process.adapter.ImageFilterTypeAdapter
import io.gallero.sdk.process.adapter.PointFAdapter

import logging.LoggerFactory

/**
 * Common bridge class for image processing.
 * This bridge delegates all operations to the native core library.
 */
class ImageProcessor(val type: Type) {

  /**
   * ML_BASED triggers ImageProcessorConfiguration initialization when the processor is constructed
   * and allows SENSITIVE_BINARIZATION filters; BASE rejects them.
   */
  enum class Type {
    BASE,
    ML_BASED
  }

  init {
    if (type == Type.ML_BASED) {
      ImageProcessorConfiguration.Companion.initialize()
    }
  }

  /**
   * Created lazily in processWithCoreProcessor and cleared by dispose; it is read and written only
   * while holding lock.
   */
  private var coreProcessor: io.gallero.sdk.core.processor.ImageProcessor? = null
  private val lock = Any()
  /**
   * The core processor receives this Gson's JSON, so PointF, ImageFilterTuneType and
   * ImageFilterType values appear in the form their adapters write.
   */
  private var gson = GsonBuilder()
      .registerTypeAdapter(PointF::class.java, PointFAdapter())
      .registerTypeAdapter(ImageFilterTuneType::class.java, ImageFilterTuneTypeAdapter())
      .registerTypeAdapter(ImageFilterType::class.java, ImageFilterTypeAdapter())
      .create()

  /**
   * The lambda runs with the core processor as its receiver inside the lock, so calls through this
   * method on one instance run one at a time.
   */
  fun processWithCoreProcessor(
      operations: List<Operation>,
      process: io.gallero.sdk.core.processor.ImageProcessor.(List<Operation>) -> Bitmap
  ): Bitmap =
      synchronized(lock) {
        // The core processor is created before the filter check, so a call that is rejected below
        // still leaves one stored.
        val cp = coreProcessor ?: io.gallero.sdk.core.processor.ImageProcessor().also {
          coreProcessor = it
        }
        // The error is logged and then thrown as ImageProcessorInitialisationException, and the
        // core processor is not invoked.
        if (containsMlOnlyFilter(operations)) {
          LoggerFactory.getLogger().e(
              "ImageProcessor", "${ImageFilterType.SENSITIVE_BINARIZATION.name} filter available only with ML_BASED image processor." +
              " Set the GalleroSDK GalleroSDKInitializer.imageProcessorType to ML_BASED to enable it")
          throw ImageProcessorInitialisationException(
              "${ImageFilterType.SENSITIVE_BINARIZATION.name} filter available only with ML_BASED image processor." +
              " Set the GalleroSDK GalleroSDKInitializer.imageProcessorType to ML_BASED to enable it")
        }
        cp.process(operations)
      }

  /**
   * Returns false at once for ML_BASED and false for an empty list; otherwise returns true on the
   * first FilterOperation whose filterType is SENSITIVE_BINARIZATION.
   */
  fun containsMlOnlyFilter(operations: List<Operation>): Boolean {
    if (type != Type.ML_BASED) {
      for (operation in operations) {
        if (operation is FilterOperation) {
          if (operation.filterType == ImageFilterType.SENSITIVE_BINARIZATION) {
            return true
          }
        }
      }
    }
    return false
  }

  /**
   * Waits for any running processing to release the lock before dropping the core processor.
   */
  fun dispose() {
    synchronized(lock) {
      coreProcessor = null
    }
  }

  fun process(image: Bitmap, operations: List<Operation>): Bitmap =
      processBitmap(image, operations)

  fun processBitmap(image: Bitmap, operation: Operation): Bitmap =
      processBitmap(image, listOf(operation))

  /**
   * Inside the lambda, it is the operations list, serialized to JSON anew on every call.
   */
  fun processBitmap(image: Bitmap, operations: List<Operation>): Bitmap =
      processWithCoreProcessor(operations) { processBitmap(image, gson.toJson(it)) }

  /**
   * Processes a JPEG byte array and returns a [Bitmap] with the specified operation applied.
   * @param jpeg a JPEG byte array
   * @param operation an [Operation] implementation
   * @return [Bitmap] with the applied operations
   */
  fun processJpeg(jpeg: ByteArray, operation: Operation): Bitmap =
      processJpeg(jpeg, listOf(operation))

  /**
   * Processes a JPEG byte array and returns a [Bitmap] with the specified operations applied.
   * @param jpeg a JPEG byte array
   * @param operations some [Operation] implementations
   * @return [Bitmap] with the applied operations
   */
  fun processJpeg(jpeg: ByteArray, operations: List<Operation>): Bitmap =
      processWithCoreProcessor(operations) { processJpeg(jpeg, gson.toJson(it)) }

  /**
   * The NV21 frame takes the same path as the other formats, with width and height passed to the
   * core processor unchanged.
   */
  fun processNv21(nv21: ByteArray, width: Int, height: Int, operation: Operation): Bitmap =
      processNv21(nv21, width, height, listOf(operation))

  fun processNv21(nv21: ByteArray, width: Int, height: Int, operations: List<Operation>): Bitmap =
      processWithCoreProcessor(operations) { processNv21(nv21, width, height, gson.toJson(it)) }

  /**
   * Integer codes for tune types; they are not in declaration order, since VIBRANCE is 4 and
   * BLACK_POINT is 5.
   */
  abstract class FilterTuneType {
    companion object {
      const val IMAGE_TUNE_BRIGHTNESS = 0
      const val IMAGE_TUNE_CONTRAST = 1
      const val IMAGE_TUNE_SATURATION_BALANCE_LOWER_OFFSET = 2
      const val IMAGE_TUNE_SATURATION_BALANCE_UPPER_OFFSET = 3
      const val IMAGE_TUNE_BLACK_POINT = 5
      const val IMAGE_TUNE_VIBRANCE = 4
      const val IMAGE_TUNE_WHITE_POINT = 6
      const val IMAGE_TUNE_SATURATION = 7
      const val IMAGE_TUNE_TINT = 8
      const val IMAGE_TUNE_TEMPERATURE = 9
      const val IMAGE_TUNE_SHADOW = 10
      const val IMAGE_TUNE_HIGHLIGHTS = 11
      const val IMAGE_TUNE_SPECIAL_CONTRAST = 12
      const val IMAGE_TUNE_WHITE_POINT_ZERO_BASED = 13
      const val IMAGE_TUNE_BLACK_POINT_ZERO_BASED = 14
      const val IMAGE_TUNE_CONTRAST_ZERO_BASED = 15
      const val IMAGE_TUNE_COMBINED_WHITE_BLACK_POINT = 16
      const val IMAGE_TUNE_COMBINED_SATURATION_ZERO_BASED = 17
    }
  }
}
