/*
 * Each frame is turned upright, cropped to the finder, read by the line reader and cleaned. The
 * text is then searched for a 17-character window with a valid check digit, which is voted on
 * across frames. The voter and reader settings are shared by all frames and change only through
 * setConfiguration.
 */
package io.gallero.vin

import android.graphics.Rect
import io.gallero.ocr.FrameVoter
import io.gallero.ocr.tesseract.GreyImage
import io.gallero.ocr.tesseract.TextLineReader

/**
 * Reads a vehicle identification number (ISO 3779: 17 characters, digits and capital letters
 * without I, O and Q) in the finder of camera frames, as one text line with Tesseract (Debian's
 * `eng` data; there is no model for the stamped or printed VIN fonts).
 *
 * The OCR reads only the VIN characters; spaces are dropped and O, Q, I read anyway become 0, 0, 1.
 * A VIN is [Result.validationSuccessful] when it is well formed, its check digit (position 9) holds,
 * and enough frames read it the same way (see [NativeVinScannerConfig]). The check digit is the one
 * of North-American VINs, so other VINs without it are read but never validated.
 */
class NativeVinScanner {

    /** One frame's reading: the 17 characters read (or all read), the OCR's confidence (0..1), the validation. */
    class Result(val rawString: String, val confidenceValue: Double, val validationSuccessful: Boolean)

    private val reader = TextLineReader().apply { whitelist = VIN_CHARACTERS }
    /**
     * Starts with its own settings until setConfiguration replaces them.
     */
    private val voter = FrameVoter<String>(2, 3)

    fun setConfiguration(configuration: NativeVinScannerConfig) {
        voter.minEqualFrames = configuration.minEqualFrames
        voter.maxAccumulatedFrames = configuration.maxAccumulatedFrames
        reader.maxHeight = configuration.maxHeight
    }

    /**
     * Reads the NV21 frame of [width] x [height], turned clockwise by [orientation] degrees, inside
     * [finderRect] (pixels of the turned frame; null: the whole frame). Null when nothing was read.
     */
    fun scanNv21(nv21: ByteArray, width: Int, height: Int, orientation: Int, finderRect: Rect?): Result? {
        val page = reader.read(GreyImage.fromNv21(nv21, width, height).rotated(orientation).cropped(finderRect))
        // Uppercasing first lets lowercase o, q and i be mapped too.
        val read = page.text.uppercase().filterNot { it.isWhitespace() }
            .replace('O', '0').replace('Q', '0').replace('I', '1')
        if (read.isEmpty()) return null
        // Slides a 17-character window over the read text and keeps the first one with a valid
        // check digit: 19 characters give 3 windows, and fewer than 17 give none.
        val vin = read.windowed(VIN_LENGTH).firstOrNull { isValidVin(it) }
        // Averages the words' confidences; no words gives 0.
        val confidence = if (page.words.isEmpty()) 0.0 else page.words.map { it.confidenceValue.toDouble() }.average()
        // Only frames with a valid window vote, and a frame is valid only when the voter returns
        // this same VIN.
        val valid = vin != null && voter.add(vin) == vin
        // Without a valid window, the whole cleaned text is returned unvalidated.
        return Result(vin ?: read, confidence, valid)
    }

    companion object {
        private const val VIN_LENGTH = 17
        private const val VIN_CHARACTERS = "0123456789ABCDEFGHJKLMNPRSTUVWXYZ"
        /**
         * Position 9 has weight 0, so the check digit does not count in its own sum.
         */
        private val WEIGHTS = intArrayOf(8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2)

        private val LETTER_VALUES = "ABCDEFGHJKLMNPRSTUVWXYZ".zip("12345678123457923456789").toMap()

        /** The value of a VIN character in the check digit sum (letters by ISO 3779's table). */
        private fun value(c: Char): Int = if (c.isDigit()) c - '0' else LETTER_VALUES.getValue(c) - '0'

        /**
         * Whether [vin] is 17 VIN characters whose check digit (position 9) is the weighted sum of
         * the characters' values mod 11, 10 written as X.
         */
        @JvmStatic
        fun isValidVin(vin: String): Boolean {
            // Seventeen 1s pass: the weights add up to 89, 89 mod 11 is 1, and position 9 holds 1.
            if (vin.length != VIN_LENGTH || vin.any { it !in VIN_CHARACTERS }) return false
            val sum = vin.indices.sumOf { value(vin[it]) * WEIGHTS[it] } % 11
            return vin[8] == if (sum == 10) 'X' else '0' + sum
        }
    }
}
