package textrecognition

/**
 * Decides whether a text that the [GenericTextRecognizer] read (and that matched its pattern, if
 * it has one) is valid.
 */
fun interface ValidationCallback {
    /**
     * Called only for texts that matched the pattern, before frame voting.
     */
    fun validate(text: String): Boolean
}
