package textrecognition

import android.graphics.Rect

/**
 * What the [GenericTextRecognizer] read in one frame's finder: [rawText] as the OCR gave it, [text]
 * after the allowed symbols, the clean-up callback and the pattern, the OCR's [confidence] (0..1),
 * whether the text [isValid] (it matched the pattern, passed the validation callback and read the
 * same in enough frames), and the boxes of the words in pixels of the upright frame.
 */
data class GenericTextResult(
    val text: String,
    val rawText: String,
    val confidence: Double,
    val isValid: Boolean,
    val wordBoxes: List<Rect>,
)
