package licenseplate

import android.graphics.Rect
import io.gallero.ocr.FrameVoter
import io.gallero.ocr.tesseract.GreyImage
import io.gallero.ocr.tesseract.TextLineReader

/**
 * Reads a licence plate in the finder of camera frames. Each frame's finder area (the NV21 frame
 * with its blue made white, turned upright by its orientation and cut to the finder) is read as
 * one text line with Tesseract (Debian's `eng` data, letters, digits, `-` and space only, so that
 * the gaps between the plate's parts are kept), and the readings of the last
 * [setMaxAccumulatedFrames] frames are voted on: a plate is given once [setMinRequiredFrames] of
 * them read the same.
 *
 * The plate rule is the plainest one for German plates: a district code of 1-3 letters, 1-2
 * letters and 1-4 digits (no leading 0), at most 8 of these characters, then an optional E
 * (electric) or H (historic vehicle); district and letters are apart (space, hyphen or seal gap),
 * a leading "D" may be read too. The EU band, blue, is made white and so not read. Such a line
 * gives the country code "D" and the plate written as "B MW 1234E". Other countries' plates are
 * not read. Debian's Tesseract data has no plate font (FE-Schrift), so real plates read less well
 * than plainly drawn text; a gap as narrow as a word space may be read as none.
 */
class LicensePlateScanner {

    /** One frame's reading: the [text] read, and when it [isValid] the plate split by country. */
    data class Result(
        val text: String,
        val countryCode: String,
        val licensePlate: String,
        val isValid: Boolean,
    ) {
        fun hasPlate(): Boolean = isValid && licensePlate.isNotEmpty()
    }

    private val reader = TextLineReader().apply { whitelist = WHITELIST }
    private val voter = FrameVoter<String>(DEFAULT_MIN_FRAMES, DEFAULT_MAX_FRAMES)

    /**
     * Volatile, so a change made on another thread is seen by the next frame.
     */
    @Volatile
    private var scanningEnabled = true

    @Volatile
    private var scanStrategy = LicensePlateScanStrategy.LINE

    /** While disabled, frames are not read and [scanNv21] gives null. */
    fun setScanningEnabled(enabled: Boolean) {
        scanningEnabled = enabled
    }

    fun setMinRequiredFrames(frames: Int) {
        voter.minEqualFrames = frames
    }

    fun setMaxAccumulatedFrames(frames: Int) {
        voter.maxAccumulatedFrames = frames
    }

    fun setScanStrategy(strategy: LicensePlateScanStrategy) {
        scanStrategy = strategy
    }

    /** Forgets the readings of earlier frames, so the next plate is voted on afresh. */
    fun clearRecognitionQueue() = voter.clear()

    /**
     * Reads the plate in [finderRect] (pixels of the upright frame; the whole frame for null) of
     * an NV21 frame that [orientation] degrees clockwise turn upright.
     */
    fun scanNv21(nv21: ByteArray, width: Int, height: Int, orientation: Int, finderRect: Rect?): Result? {
        // Checked before any OCR, so a disabled scanner does no work and leaves the vote as it
        // was.
        if (!scanningEnabled) return null
        // The blue is whitened before turning, because greyWithoutBlue indexes the unturned NV21
        // layout.
        val line = reader.read(greyWithoutBlue(nv21, width, height).rotated(orientation).cropped(finderRect)).text
        // Runs of whitespace collapse to one space, so text keeps the single-space form that parse
        // matches.
        val text = line.trim().replace(Regex("\\s+"), " ")
        // A frame without a plate still votes, with an empty reading. That reading takes a place
        // among the last frames and pushes older readings out.
        val plate = parse(text) ?: return Result(text, "", "", false).also { voter.add("") }
        // The plate is reported as not valid until the vote gives a result.
        return if (voter.add(plate) != null) Result(text, GERMANY, plate, true) else Result(text, "", "", false)
    }

    /** The frame's grey image with its clearly blue pixels (Cb over [BLUE_CB], the EU band) made white. */
    private fun greyWithoutBlue(nv21: ByteArray, width: Int, height: Int): GreyImage {
        val grey = GreyImage.fromNv21(nv21, width, height)
        for (y in 0 until height) for (x in 0 until width) {
            // The interleaved V/U plane follows the width * height luma plane, with one V,U pair
            // per 2x2 block; + 1 picks U (Cb). For 640x480 at pixel (3, 5): 307200 + 2 * 640 + 2 +
            // 1 = 308483.
            val cb = nv21[width * height + y / 2 * width + x / 2 * 2 + 1].toInt() and 0xFF
            // -1 is the byte 0xFF, which is white.
            if (cb > BLUE_CB) grey.pixels[y * width + x] = -1
        }
        return grey
    }

    companion object {
        private const val DEFAULT_MIN_FRAMES = 2
        private const val DEFAULT_MAX_FRAMES = 3
        private const val GERMANY = "D"
        private const val WHITELIST = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789- "
        private const val BLUE_CB = 160
        /**
         * An optional leading "D ", then the district and the letters with exactly one space
         * between them. The number follows with an optional space before it, then an optional E or
         * H.
         */
        private val GERMAN_PLATE = Regex("^(?:D )?([A-Z]{1,3}) ([A-Z]{1,2}) ?([1-9][0-9]{0,3}) ?([EH]?)$")

        /** The German plate in [text] as "B MW 1234E", or null when [text] is none. */
        internal fun parse(text: String): String? {
            // Hyphens become spaces before matching, so "B-MW 1234" reads as B MW 1234.
            val groups = GERMAN_PLATE.find(text.uppercase().replace('-', ' ').replace(Regex("\\s+"), " ").trim())
                ?.destructured?.toList() ?: return null
            // Counts the letters and digits but not the separators. ABC DE 1234 makes 9 and is
            // refused.
            if (groups[0].length + groups[1].length + groups[2].length > 8) return null
            // The suffix is joined to the digits without a space, as in B MW 1234E.
            return "${groups[0]} ${groups[1]} ${groups[2]}${groups[3]}"
        }
    }
}

/** How the plate is found in the finder; the finder read as one text line is the one there is. */
enum class LicensePlateScanStrategy {
    LINE
}
