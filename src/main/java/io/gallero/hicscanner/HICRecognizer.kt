package io.gallero.hicscanner

import android.graphics.Bitmap
import android.graphics.Rect
import db.NativeResourceHolder
import io.gallero.hicscanner.model.HealthInsuranceCardDetectionStatus
import io.gallero.hicscanner.model.HealthInsuranceCardFieldType
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.ocr.tesseract.GreyImage
import io.gallero.ocr.tesseract.TextLineReader
import java.io.File

/**
 * Wraps a reader built from tessDataPath; every call passes the handle obtained through
 * runDisposing as its first argument.
 *
 * The recognizer reads the back of the card as a block of text lines with Tesseract (German and
 * English, `deu+eng`, from [tessDataPath] when it holds both, else from Debian's data), the image
 * turned clockwise by the orientation and cut to the area where one is given, and finds the fields
 * by the rules of [HICCardFields]. Between frames it keeps the fields that passed their checks: a
 * frame's field that fails its check is replaced by the kept one, so a card read in parts over
 * several frames comes out whole; [clear] drops them. The handle only marks the open reader.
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
            // reaches detectAndRecognizeInArea as 10, 20, 100, 200.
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
     * Bridges the parameterless ctor required by NativeResourceHolder to the private ctor, which
     * needs the tessdata path.
     */
    override fun ctor(): Long = ctor(tessDataPath)

    private var reader: TextLineReader? = null
    private val kept = LinkedHashMap<HealthInsuranceCardFieldType, HICCardFields.Reading>()

    private fun ctor(tessDataPath: String): Long {
        val hasData = LANGUAGES.split('+').all { File(tessDataPath, "$it.traineddata").length() > 0 }
        reader = TextLineReader(tessDataPath.takeIf { hasData }, LANGUAGES, singleLine = false)
        kept.clear()
        return 1L
    }

    override fun dtor(nativePtr: Long) {
        reader?.close()
        reader = null
    }

    private fun recognize(image: GreyImage): HealthInsuranceCardRecognitionResult {
        val read = HICCardFields.read(reader!!.read(image).lines)
        if (read.none { it.type in HICCardFields.NUMBERED_FIELDS }) {
            return HealthInsuranceCardRecognitionResult(read.map { it.toField() }, HealthInsuranceCardDetectionStatus.FAILED_DETECTION)
        }
        val merged = read.map { fresh ->
            if (fresh.valid) fresh.also { kept[it.type] = it } else kept[fresh.type] ?: fresh
        } + kept.filterKeys { key -> read.none { it.type == key } }.values
        return HealthInsuranceCardRecognitionResult(merged.map { it.toField() }, HICCardFields.status(merged))
    }

    private fun detectAndRecognize(
        nativePtr: Long,
        nv21: ByteArray,
        width: Int,
        height: Int,
        orientation: Int
    ): HealthInsuranceCardRecognitionResult = recognize(GreyImage.fromNv21(nv21, width, height).rotated(orientation))

    /** The area is taken in the turned image's coordinates, as the frame's finder is. */
    private fun detectAndRecognizeInArea(
        nativePtr: Long,
        nv21: ByteArray,
        width: Int,
        height: Int,
        areaLeft: Int,
        areaTop: Int,
        areaWidth: Int,
        areaHeight: Int,
        orientation: Int
    ): HealthInsuranceCardRecognitionResult = recognize(GreyImage.fromNv21(nv21, width, height).rotated(orientation)
        .cropped(Rect(areaLeft, areaTop, areaLeft + areaWidth, areaTop + areaHeight)))

    private fun detectAndRecognizeJPEG(
        nativePtr: Long,
        jpeg: ByteArray,
        orientation: Int
    ): HealthInsuranceCardRecognitionResult = recognize(GreyImage.fromJpeg(jpeg).rotated(orientation))

    private fun detectAndRecognizeBitmap(
        nativePtr: Long,
        image: Bitmap,
        orientation: Int
    ): HealthInsuranceCardRecognitionResult = recognize(GreyImage.fromBitmap(image).rotated(orientation))


    private fun cleanCache(nativePtr: Long) = kept.clear()

    private companion object {
        const val LANGUAGES = "deu+eng"
    }
}
