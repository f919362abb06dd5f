package textrecognition

import android.graphics.Rect
import io.gallero.ocr.FrameVoter
import io.gallero.ocr.tesseract.GreyImage
import io.gallero.ocr.tesseract.TextLineReader

/**
 * Reads one line of text in the finder of camera frames with Tesseract (Debian's `eng` data).
 *
 * Each frame's text goes through these steps:
 * 1. the OCR reads the finder as one line, with only the [setAllowedSymbols] characters (all when
 *    none are set), the finder scaled down to at most [setOcrResolutionLimit] pixels high;
 * 2. characters not allowed are dropped, then the [CleanRecognitionResultCallback] (if set) makes
 *    the text, else the text is trimmed;
 * 3. the pattern of [setValidator] must match: `#` stands for one digit, `?` for any one character,
 *    every other character for itself (letters without regard to case). Without
 *    [setShouldMatchSubstring] the whole text must match; with it the first part of the text that
 *    matches becomes the text. No pattern matches every text;
 * 4. the [ValidationCallback] (if set) must accept the text;
 * 5. the text is valid once [setMinimumNumberOfRequiredFramesWithEqualRecognitionResult] of the last
 *    [setMaximumNumberOfAccumulatedFrames] frames read the same valid text.
 */
class GenericTextRecognizer {

    private val reader = TextLineReader()
    private val voter = FrameVoter<String>(2, 3)

    @Volatile
    private var pattern: String? = null

    @Volatile
    private var validationCallback: ValidationCallback? = null

    @Volatile
    private var cleanCallback: CleanRecognitionResultCallback? = null

    @Volatile
    private var shouldMatchSubstring = false

    @Volatile
    private var allowedSymbols: Set<Char> = emptySet()

    /** With true, the pattern may match a part of the text, and that part becomes the text. */
    fun setShouldMatchSubstring(value: Boolean) {
        shouldMatchSubstring = value
    }

    /** The pattern (see the class) and the callback that a text must pass; null drops either. */
    fun setValidator(pattern: String?, callback: ValidationCallback?) {
        this.pattern = pattern
        validationCallback = callback
        // Votes made under the old pattern or callback must not count toward the new ones.
        voter.clear()
    }

    fun setCleanRecognitionResultCallback(callback: CleanRecognitionResultCallback?) {
        cleanCallback = callback
        // Texts cleaned the old way are dropped from the vote.
        voter.clear()
    }

    /** The only characters that the OCR may read; empty allows all. */
    fun setAllowedSymbols(symbols: Set<Char>) {
        allowedSymbols = symbols
        // An empty set gives no whitelist, so the OCR may read every character; {'A', '1'} gives
        // "A1".
        reader.whitelist = symbols.joinToString("").ifEmpty { null }
        voter.clear()
    }

    fun setMinimumNumberOfRequiredFramesWithEqualRecognitionResult(count: Int) {
        // Unlike the setters above, this keeps the votes already cast.
        voter.minEqualFrames = count
    }

    fun setMaximumNumberOfAccumulatedFrames(count: Int) {
        voter.maxAccumulatedFrames = count
    }

    /** The height in pixels above which the finder is scaled down before the OCR; 0 for none. */
    fun setOcrResolutionLimit(limit: Int) {
        reader.maxHeight = limit
    }

    /**
     * Reads the NV21 frame of [width] x [height], turned clockwise by [orientation] degrees, inside
     * [finderRect] (pixels of the turned frame; null: the whole frame). Null when nothing was read.
     */
    fun scanNv21(nv21: ByteArray, width: Int, height: Int, orientation: Int, finderRect: Rect?): GenericTextResult? {
        val finder = GreyImage.fromNv21(nv21, width, height).rotated(orientation).cropped(finderRect)
        val page = reader.read(finder)
        // Lines are joined by spaces, e.g. "AB\nCD" gives "AB CD".
        val rawText = page.text.lines().joinToString(" ").trim()
        // A frame with no text gives no result and casts no vote.
        if (rawText.isEmpty()) return null
        // Read once, so a set changed on another thread can't differ between the check and the
        // filter.
        val symbols = allowedSymbols
        val allowed = if (symbols.isEmpty()) rawText else rawText.filter { it in symbols }
        // The callback's output is not trimmed.
        val cleaned = cleanCallback?.process(allowed) ?: allowed.trim()
        val matched = match(cleaned)
        // Text the pattern doesn't match is still returned, but never as valid.
        val text = matched ?: cleaned
        // A vote is cast only when the pattern and the callback pass, and the frame is valid only
        // when the voted text is this one.
        val valid = matched != null && (validationCallback?.validate(text) ?: true) &&
            voter.add(text) == text
        // Word boxes are fractions of the finder; scaled and moved by its corner, a left of 0.5 in
        // a 200-pixel-wide finder at left 40 gives 140.
        val left = finderRect?.left ?: 0
        val top = finderRect?.top ?: 0
        val boxes = page.words.map {
            Rect(
                left + (it.boundingBox.left * finder.width).toInt(), top + (it.boundingBox.top * finder.height).toInt(),
                left + (it.boundingBox.right * finder.width).toInt(), top + (it.boundingBox.bottom * finder.height).toInt()
            )
        }
        // The mean of the words' confidences; 0 when no word was read.
        val confidence = if (page.words.isEmpty()) 0.0 else page.words.map { it.confidenceValue.toDouble() }.average()
        return GenericTextResult(text, rawText, confidence, valid, boxes)
    }

    /** The text (or, matching substrings, its first part) that the pattern matches; null for none. */
    private fun match(text: String): String? {
        // A null or empty pattern matches the whole text.
        val mask = pattern?.takeIf { it.isNotEmpty() } ?: return text
        // With "##", "AB12CD" tries starts 0..4 and gives "12"; a text shorter than the pattern
        // gives no starts and so null.
        val starts = if (shouldMatchSubstring) 0..text.length - mask.length else 0..0
        // A whole-text match needs equal lengths; this also keeps the index inside the text.
        if (!shouldMatchSubstring && text.length != mask.length) return null
        return starts.firstOrNull { start ->
            mask.indices.all { i ->
                val c = text[start + i]
                // '#' needs a digit, '?' takes any character, others compare without regard to
                // case.
                when (mask[i]) {
                    '#' -> c.isDigit()
                    '?' -> true
                    else -> c.equals(mask[i], ignoreCase = true)
                }
            }
        }?.let { text.substring(it, it + mask.length) }
    }
}
