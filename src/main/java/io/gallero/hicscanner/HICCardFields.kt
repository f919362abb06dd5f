/*
 * Turns OCR text lines of a card back into typed readings and a detection status. read walks the
 * lines once from top to bottom, tracking the field number and any bare number still waiting for
 * its value. It hands each value to field for its type and check, and keeps the first reading of
 * each type; status then judges the collected readings.
 */
package io.gallero.hicscanner

import io.gallero.hicscanner.model.HealthInsuranceCardDetectionStatus
import io.gallero.hicscanner.model.HealthInsuranceCardField
import io.gallero.hicscanner.model.HealthInsuranceCardFieldType
import io.gallero.hicscanner.model.HealthInsuranceCardFieldType.*
import io.gallero.ocr.model.OcrResultBlock

/**
 * The field rules of the back of a European health insurance card, over the text lines read from it.
 *
 * A numbered field is a line that starts with its number 3-9 followed by `.`, `,`, `:`, `)` or a
 * space, and its value is the rest of that line, or, when the rest is empty (the number stands with
 * its label above the value), the next line that starts no field. The card prints the fields in
 * order, so when all seven numbered lines are there they are taken as 3-9 from top to bottom
 * whatever digits were read (OCR takes a 5 for a 9 now and then). Field 7 holds the institution
 * number and, after an optional `-`, the institution name. The country code is a line of two capital
 * letters. Labels printed on the same line as a value are not told apart from it.
 *
 * Checks: names hold a letter; dates are real dates written dd/mm/yyyy (or with `.`); the
 * institution and card numbers are digits only; the personal identification number is letters and
 * digits; the country is one of the card's countries (EU, EEA, Switzerland, the United Kingdom).
 */
internal object HICCardFields {

    /** One field read: its value, the confidence of its line, and whether it passed its check. */
    class Reading(val type: HealthInsuranceCardFieldType, val value: String, val confidence: Double, val valid: Boolean) {
        fun toField() = HealthInsuranceCardField(type, value, confidence)
    }

    /** The numbered fields 3-9 as read; a card is detected when all of them are there. */
    val NUMBERED_FIELDS = listOf(SURNAME, GIVEN_NAME, DATE_OF_BIRTH, PERSONAL_IDENTIFICATION_NUMBER,
        INSTITUTION_NUMBER, INSTITUTION_NAME, CARD_NUMBER, CARD_EXPIRATION_DATE)

    private val COUNTRIES = setOf("AT", "BE", "BG", "CH", "CY", "CZ", "DE", "DK", "EE", "EL", "ES", "FI", "FR", "GR",
        "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK", "UK")

    private val NUMBERED = Regex("""^([3-9])(?:\s*[.,:)]\s*|\s+)(.*)$""")
    private val COUNTRY_LINE = Regex("""^[A-Z]{2}$""")
    private val INSTITUTION = Regex("""^([0-9A-Za-z]*)\s*[-–]?\s*(.*)$""")
    private val DATE = Regex("""^(\d{2})[/.](\d{2})[/.](\d{4})$""")

    /** The fields found in [lines] (top to bottom), each once (the first reading counts). */
    fun read(lines: List<OcrResultBlock>): List<Reading> {
        val found = LinkedHashMap<HealthInsuranceCardFieldType, Reading>()
        var pending: Int? = null
        // Whitespace runs become single spaces, so the patterns see one-line text and field 8 only
        // needs plain spaces removed.
        val texts = lines.map { it.text.trim().replace(Regex("\\s+"), " ") }
        // Exactly seven numbered lines switch to counting by position: read digits 3,4,5,6,7,8,5
        // become fields 3 to 9.
        val inOrder = texts.count { NUMBERED.containsMatchIn(it) } == 7
        // Starts below 3 because each numbered line bumps it before use, so the first numbered
        // line counts as 3.
        var position = 2
        for ((text, line) in texts.zip(lines)) {
            val confidence = line.confidenceValue.toDouble()
            val numbered = NUMBERED.find(text)?.also { position++ }
            val (number, value) = when {
                numbered != null -> (if (inOrder) position else numbered.groupValues[1].toInt()) to numbered.groupValues[2]
                // Because this test comes before the country test, a two-capital line under a bare
                // number is taken as that field's value.
                pending != null -> pending to text
                COUNTRY_LINE.matches(text) -> {
                    found.putIfAbsent(COUNTRY, Reading(COUNTRY, text, confidence, text in COUNTRIES))
                    continue
                }
                else -> continue
            }
            // A bare number waits for the next value; a blank line leaves it waiting, and any line
            // with a value ends the wait.
            pending = if (value.isEmpty()) number else null
            // putIfAbsent keeps the first reading even when it failed its check and a later line
            // would pass.
            if (value.isNotEmpty()) field(number, value, confidence).forEach { found.putIfAbsent(it.type, it) }
        }
        return found.values.toList()
    }

    private fun field(number: Int, value: String, confidence: Double): List<Reading> = when (number) {
        3 -> listOf(name(SURNAME, value, confidence))
        4 -> listOf(name(GIVEN_NAME, value, confidence))
        5 -> listOf(Reading(DATE_OF_BIRTH, value, confidence, isDate(value)))
        6 -> listOf(Reading(PERSONAL_IDENTIFICATION_NUMBER, value, confidence, value.all { it.isLetterOrDigit() }))
        7 -> {
            // The pattern matches any one-line text, so find never returns null: "108018007 AOK"
            // splits into 108018007 and AOK, while "-108018007 AOK" leaves the number empty.
            val parts = INSTITUTION.find(value)!!.groupValues
            listOf(digits(INSTITUTION_NUMBER, parts[1], confidence), name(INSTITUTION_NAME, parts[2], confidence))
        }
        // Spaces inside the card number are dropped before the digits check.
        8 -> listOf(digits(CARD_NUMBER, value.replace(" ", ""), confidence))
        else -> listOf(Reading(CARD_EXPIRATION_DATE, value, confidence, isDate(value)))
    }

    private fun name(type: HealthInsuranceCardFieldType, value: String, confidence: Double) =
        Reading(type, value, confidence, value.any { it.isLetter() })

    private fun digits(type: HealthInsuranceCardFieldType, value: String, confidence: Double) =
        Reading(type, value, confidence, value.isNotEmpty() && value.all { it in '0'..'9' })

    /** dd/mm/yyyy naming a day of the calendar. */
    fun isDate(value: String): Boolean {
        // Anything not shaped dd/mm/yyyy with / or . returns false before the numbers are looked
        // at.
        val (day, month, year) = DATE.find(value)?.destructured?.toList()?.map { it.toInt() } ?: return false
        if (month !in 1..12 || year == 0) return false
        // Gregorian leap rule: 2024 and 2000 are leap years, 1900 and 2023 are not, so 29/02/2023
        // fails.
        val leap = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)
        val days = when (month) { 2 -> if (leap) 29 else 28; 4, 6, 9, 11 -> 30; else -> 31 }
        return day in 1..days
    }

    /** SUCCESS, INCOMPLETE_VALIDATION or FAILED_DETECTION for [readings] (see the class comment). */
    fun status(readings: Collection<Reading>): HealthInsuranceCardDetectionStatus {
        val types = readings.map { it.type }
        return when {
            // Missing any of the eight numbered types fails detection, whatever else was read.
            !types.containsAll(NUMBERED_FIELDS) -> HealthInsuranceCardDetectionStatus.FAILED_DETECTION
            // The country reading counts in the all-valid test too, so a code outside the set
            // keeps the card at INCOMPLETE_VALIDATION.
            COUNTRY in types && readings.all { it.valid } -> HealthInsuranceCardDetectionStatus.SUCCESS
            else -> HealthInsuranceCardDetectionStatus.INCOMPLETE_VALIDATION
        }
    }
}
