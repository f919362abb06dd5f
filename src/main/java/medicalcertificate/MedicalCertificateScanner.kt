package medicalcertificate

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.RectF
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import io.gallero.ocr.tesseract.GreyImage
import io.gallero.ocr.tesseract.TextLineReader
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.process.CropOperation
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.process.RotateOperation
import model.MedicalCertificateResult

/**
 * Reads medical certificates (the German sick note form, "Arbeitsunfähigkeitsbescheinigung"),
 * from still pictures ([scan]) and finds them on preview frames ([detect], for auto-snapping).
 *
 * The form is found with the [ContourDetector] and straightened with the [ImageProcessor]; on the
 * upright form it reads, in this plain layout:
 * - the patient information in the top left box (the left 60 % of the form's upper 40 %), a block
 *   of lines: the health insurance first, then the name line `Surname, First name`, the birth date
 *   (the first date of the box) and the insurance number (a letter and nine digits);
 * - the dates in the lower 60 % of the form, in reading order: incapable of work since, incapable
 *   of work until, diagnosed on (each `dd.mm.yy` or `dd.mm.yyyy`, also with `-` or `/`);
 * - the barcode, of any format ZXing reads, wherever it stands on the form (top right on the form).
 *
 * Text is read with Tesseract (`deu+eng` from [tessDataPath], null: Debian's tessdata). It can't
 * read handwriting, nor the checkboxes or the diagnosis codes of the form.
 */
class MedicalCertificateScanner(
    private val contourDetector: ContourDetector,
    private val imageProcessor: ImageProcessor,
    private val tessDataPath: String? = null,
) {

    /**
     * Lazy, so the text reader is created at the first read and not on construction. singleLine is
     * off because the boxes hold several lines.
     */
    private val textReader by lazy { TextLineReader(tessDataPath, "deu+eng", singleLine = false) }

    /**
     * Reads the medical certificate in [image] (JPEG or another encoded picture) turned upright by
     * [orientation] (clockwise degrees). Returns null for an image that can't be decoded; else a
     * result that is successful when the form was found and at least one asked part was read (the
     * patient information or a date with [recognizePatientInfo], the barcode with
     * [recognizeBarcode]), or when nothing was asked. [returnCroppedDocument] keeps the
     * straightened form in the result.
     */
    @Synchronized
    fun scan(
        image: ByteArray,
        orientation: Int,
        returnCroppedDocument: Boolean = true,
        recognizePatientInfo: Boolean = true,
        recognizeBarcode: Boolean = true,
    ): MedicalCertificateResult? {
        // decodeByteArray gives null for data it can't decode, and that null is this method's null
        // result.
        val decoded = BitmapFactory.decodeByteArray(image, 0, image.size) ?: return null
        // floorMod maps -90 to 270 and 450 to 90, so the rotation only ever gets 0..359.
        val turns = Math.floorMod(orientation, 360)
        val upright = if (turns == 0) decoded else imageProcessor.processBitmap(decoded, RotateOperation(turns))
        // A form that isn't found gives an unsuccessful result with no polygon and no image.
        val polygon = findForm(upright).takeIf { it.isFound() }?.polygonF
            ?: return MedicalCertificateResult(success = false)
        val form = imageProcessor.processBitmap(upright, CropOperation(polygon))
        val grey = GreyImage.fromBitmap(form)
        var result = MedicalCertificateResult(
            success = false,
            croppedImage = form.takeIf { returnCroppedDocument },
            polygon = polygon,
        )
        if (recognizePatientInfo) {
            // The box is the left 60 % and the top 40 % of the form. On a 1000x700 form that is
            // 0,0 to 600,280.
            result = readPatientInfo(result, readText(grey, RectF(0f, 0f, 0.6f, 0.4f)))
            // The first three plausible dates fill since, until and diagnosed on in that order, so
            // a date that isn't read shifts the later ones up.
            val dates = DATE.findAll(readText(grey, RectF(0f, 0.4f, 1f, 1f))).mapNotNull { date(it) }.toList()
            result = result.copy(
                incapableOfWorkSince = dates.getOrNull(0),
                incapableOfWorkUntil = dates.getOrNull(1),
                diagnosedOn = dates.getOrNull(2),
            )
        }
        if (recognizeBarcode) result = result.copy(barcode = decodeBarcode(grey))
        val read = with(result) {
            // Only these fields make the result successful; the first name, the provider and the
            // later dates don't count.
            listOfNotNull(lastName, birthDate, insuranceNumber, incapableOfWorkSince, barcode).isNotEmpty()
        }
        // When nothing is asked, finding the form is enough for success.
        return result.copy(success = read || (!recognizePatientInfo && !recognizeBarcode))
    }

    /**
     * Finds the form on a preview frame (NV21, [width] x [height], as the sensor gives it) without
     * reading it: successful when the detector found the form well placed, with its [polygon]
     * in the frame's fractions.
     */
    fun detect(nv21: ByteArray, width: Int, height: Int): MedicalCertificateResult {
        // Reset and detection run under one lock, so no other caller can set a ratio or an area
        // between them.
        val detection = synchronized(contourDetector) {
            resetDetector()
            contourDetector.detect(nv21, width, height)
        }
        return MedicalCertificateResult(
            success = detection.isFound() && detection.status.name == "OK",
            polygon = detection.polygonF,
        )
    }

    private fun findForm(bitmap: Bitmap): DetectionResult = synchronized(contourDetector) {
        resetDetector()
        contourDetector.detect(bitmap)
    }

    /** The detector is shared: any ratio or area set elsewhere would hide forms. */
    private fun resetDetector() {
        contourDetector.setRequiredAspectRatios(emptyList())
        contourDetector.setRectOfInterest(RectF(0f, 0f, 1f, 1f))
    }

    /**
     * Four corners are required, because the crop needs them.
     */
    private fun DetectionResult.isFound() = polygonF.size == 4 && status.name.startsWith("OK")

    /** The text of [area] (fractions of [grey]). */
    private fun readText(grey: GreyImage, area: RectF): String {
        // Fractions are scaled to pixels and truncated: 0.6 of 833 px is 499.
        val part = grey.cropped(
            Rect(
                (area.left * grey.width).toInt(), (area.top * grey.height).toInt(),
                (area.right * grey.width).toInt(), (area.bottom * grey.height).toInt(),
            )
        )
        return textReader.read(part).text
    }

    private fun readPatientInfo(result: MedicalCertificateResult, text: String): MedicalCertificateResult {
        val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        // The first line with a comma but no date is taken as the name; a date line with a comma
        // is skipped.
        val nameLine = lines.indexOfFirst { ',' in it && !DATE.containsMatchIn(it) }
        // With limit 2, any further commas stay in the first name.
        val name = lines.getOrNull(nameLine)?.split(',', limit = 2)
        return result.copy(
            insuranceProvider = lines.firstOrNull()?.takeIf { nameLine > 0 },
            lastName = name?.get(0)?.trim()?.ifEmpty { null },
            firstName = name?.get(1)?.trim()?.ifEmpty { null },
            birthDate = DATE.findAll(text).mapNotNull { date(it) }.firstOrNull(),
            insuranceNumber = INSURANCE_NUMBER.find(text)?.value,
        )
    }

    /** `dd.MM.yyyy` for a plausible date (two-digit years are 20yy), else null. */
    private fun date(match: MatchResult): String? {
        // Each group holds only 1, 2 or 4 digits, so toInt can't fail.
        val (day, month, year) = match.destructured.toList().map { it.toInt() }
        if (day !in 1..31 || month !in 1..12) return null
        // 3.4.21 gives 03.04.2021, and 12.05.1987 stays as it is.
        return "%02d.%02d.%04d".format(day, month, if (year < 100) 2000 + year else year)
    }

    private fun decodeBarcode(grey: GreyImage): String? {
        val source = PlanarYUVLuminanceSource(grey.pixels, grey.width, grey.height, 0, 0, grey.width, grey.height, false)
        return try {
            // TRY_HARDER trades speed for finding a barcode anywhere on the form.
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: ReaderException) {
            null
        }
    }

    private companion object {
        /**
         * The lookarounds stop a date being cut out of a longer run of digits. Four-digit years
         * are tried before two-digit ones.
         */
        val DATE = Regex("""(?<!\d)(\d{1,2})[.\-/](\d{1,2})[.\-/](\d{4}|\d{2})(?!\d)""")
        /**
         * Matches a capital letter and nine digits as a whole word; lowercase or run-on text
         * doesn't match.
         */
        val INSURANCE_NUMBER = Regex("""\b[A-Z]\d{9}\b""")
    }
}
