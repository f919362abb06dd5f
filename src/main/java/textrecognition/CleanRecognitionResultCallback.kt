package textrecognition

/**
 * Turns the text that the [GenericTextRecognizer] read into the text that it validates and hands
 * on, e.g. dropping characters that the OCR adds.
 */
fun interface CleanRecognitionResultCallback {
    /**
     * The result replaces trimming, so it must trim the text itself if that is wanted.
     */
    fun process(rawText: String): String
}
