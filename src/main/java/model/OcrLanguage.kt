package model

/**
 * A language that Tesseract reads: [value] is its ISO 639-1 code, [ocrBlobLanguageTag] the name of
 * its data file (`<tag>.traineddata`) in the OCR data directory, also the name Tesseract loads it by.
 */
enum class OcrLanguage(val value: String, val ocrBlobLanguageTag: String) {
    ENGLISH("en", "eng"),
    GERMAN("de", "deu"),
    FRENCH("fr", "fra"),
    SPANISH("es", "spa"),
    ITALIAN("it", "ita"),
    PORTUGUESE("pt", "por"),
    DUTCH("nl", "nld"),
    POLISH("pl", "pol"),
    CZECH("cs", "ces"),
    DANISH("da", "dan"),
    SWEDISH("sv", "swe"),
    NORWEGIAN("no", "nor"),
    FINNISH("fi", "fin"),
    TURKISH("tr", "tur"),
    RUSSIAN("ru", "rus");

    /**
     * tesseractLanguages sorts the tags, so a set always gives the same string whatever its order:
     * {ENGLISH, GERMAN} gives deu+eng.
     */
    companion object {

        /**
         * The language named by its ISO code, its data file tag or its entry name, in any case
         * ("de", "deu", "GERMAN"); null for a name that is none of these.
         */
        @JvmStatic
        fun fromValue(value: String?): OcrLanguage? {
            // A null name gives null, and spaces around the name are ignored, so " de " finds
            // GERMAN.
            val name = value?.trim() ?: return null
            // ISO codes have two letters, tags three and entry names more, so no two entries share
            // a form and the first match is the only one.
            return entries.firstOrNull {
                it.value.equals(name, true) || it.ocrBlobLanguageTag.equals(name, true) || it.name.equals(name, true)
            }
        }

        /** The language whose data file is `<tag>.traineddata`, or null. */
        @JvmStatic
        fun fromBlobTag(tag: String): OcrLanguage? = entries.firstOrNull { it.ocrBlobLanguageTag == tag }

        /** Tesseract's form of a language set, e.g. `deu+eng`; empty for no languages. */
        @JvmStatic
        fun tesseractLanguages(languages: Collection<OcrLanguage>): String =
            languages.map { it.ocrBlobLanguageTag }.sorted().joinToString("+")
    }
}
