package io.gallero.barcodescanner

import io.gallero.barcodescanner.model.BarCodeFormattedResult

/**
 * Recognises the document format of a barcode's text by the format's fixed header or layout:
 * AAMVA driver licences, IATA boarding passes, German medication plans, SEPA and Swiss QR payment
 * codes, GS1 element strings and vCards. Disability certificates and PDF417 ID cards have no
 * header to tell them by and are not recognised.
 */
class BarcodeDocumentParser {

    /**
     * Returns the recognised format, or null when the text is none of the known documents.
     */
    fun parseDocument(input: String): BarCodeFormattedResult? {
        // The first check that matches decides the format, so the order of the branches matters
        // when a text could pass two checks.
        val format = when {
            isAamva(input) -> "AAMVA"
            isBoardingPass(input) -> "BoardingPass"
            // trimStart lets leading whitespace through here and for vCards; the AAMVA check
            // allows none.
            input.trimStart().startsWith("<MP ") -> "DEMedicalPlan"
            isPaymentCode(input, "BCD", "SCT", 3) -> "SEPA"
            isPaymentCode(input, "SPC", "1", 2) -> "SwissQR"
            isGs1(input) -> "GS1"
            input.trimStart().startsWith("BEGIN:VCARD", ignoreCase = true) -> "VCard"
            else -> return null
        }
        return BarCodeFormattedResult(format)
    }

    /**
     * AAMVA header: "@", LF, RS, CR, then "ANSI " (or "AAMVA" in old cards).
     */
    private fun isAamva(input: String): Boolean =
        input.startsWith("@\n\u001e\r") &&
            (input.startsWith("ANSI ", 4) || input.startsWith("AAMVA", 4))

    /**
     * IATA BCBP: format code "M", 1 to 4 legs, a 20 character name, the e-ticket flag, a 7
     * character booking reference and the from, to and carrier codes; 60 characters at least.
     */
    private fun isBoardingPass(input: String): Boolean =
        input.length >= 60 &&
            input[0] == 'M' &&
            input[1] in '1'..'4' &&
            (input[22] == 'E' || input[22] == ' ') &&
            input.substring(30, 36).all { it in 'A'..'Z' }

    /**
     * EPC (SEPA) and Swiss QR codes are line based: a service tag in the first line and a fixed
     * value in a later one.
     */
    private fun isPaymentCode(input: String, tag: String, value: String, line: Int): Boolean {
        // lines() splits on LF, CR and CRLF, and trimming drops trailing spaces, so SEPA needs
        // "SCT" on the fourth line and Swiss QR needs "1" on the third.
        val lines = input.lines().map { it.trim() }
        // The size check keeps lines[line] in range for short texts.
        return lines.size > line && lines[0] == tag && lines[line] == value
    }

    /**
     * GS1 element strings: a GS1 symbology identifier, or application identifiers in brackets.
     */
    private fun isGs1(input: String): Boolean =
        GS1_PREFIXES.any { input.startsWith(it) } || GS1_BRACKETED.matches(input)

    private companion object {
        // Any text that starts with one of these identifiers counts as GS1, whatever follows.
        val GS1_PREFIXES = listOf("]C1", "]e0", "]d2", "]Q3", "]J1")
        // The whole text must be bracketed identifiers with values, e.g.
        // (01)12345678901231(10)ABC; an empty value fails because [^()]+ needs a character.
        val GS1_BRACKETED = Regex("""(\(\d{2,4}\)[^()]+)+""")
    }
}
