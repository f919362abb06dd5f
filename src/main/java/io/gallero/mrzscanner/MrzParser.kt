package io.gallero.mrzscanner

import io.gallero.genericdocument.entity.CommonFieldType
import io.gallero.genericdocument.entity.Field
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.genericdocument.entity.RootDocumentType
import io.gallero.genericdocument.entity.ValidationStatus
import io.gallero.mrzscanner.model.MRZGenericDocument
import io.gallero.mrzscanner.model.MRZGenericDocument.MRZDocumentType

/**
 * Parses a machine readable zone (ICAO 9303) into an [MRZGenericDocument]; the engine of
 * [MRZRecognizer.parseMRZString], also called by the other recognizers with the MRZ text they read.
 *
 * Layouts, chosen by the number and length of the lines:
 * - TD1 (ID card, 3 lines of 30), TD2 (ID card, 2 of 36), TD3 (passport, 2 of 44);
 * - MRV-A and MRV-B (visa, document code `V`, 2 lines of 44 or 36, without composite digit);
 * - the crew member certificate (document code `AC`, any of the ID card layouts);
 * - the Swiss driving licence (3 lines: 9, 30, 30). Its layout is not in ICAO 9303; taken here:
 *   line 1 the document number (6) and the language code (1), line 2 the document code (2), the
 *   issuing state (3) and optional data, line 3 the names. It has no check digits.
 *
 * Check digits: weights 7, 3, 1 repeating; digits count their value, A-Z 10..35, `<` 0; the sum
 * modulo 10 (a `<` in a check digit's place counts 0). Before the checks, letters read in digit-only
 * places (dates, check digits) become the digits they look like and digits in letter-only places
 * (codes, states, names) the letters; an alphanumeric field (document number, optional data) whose
 * check fails is tried again with one look-alike character swapped.
 *
 * The document is of type [RootDocumentType.MRZ] with the fields DocumentType, IssuingAuthority,
 * Surname, GivenNames, DocumentNumber, Nationality, BirthDate, Sex, ExpiryDate (dates as `YYMMDD`),
 * OptionalData1, OptionalData2 (when not empty) and, for the Swiss licence, LanguageCode; fields
 * under a check digit are [ValidationStatus.Valid] or [ValidationStatus.Invalid], others
 * [ValidationStatus.None]. [MRZGenericDocument.recognitionSuccessful] is true when a layout was
 * found and every check digit, the composite one included, holds.
 */
internal object MrzParser {

    /**
     * These tables are not inverses: several letters map to 0, and 4 maps to A while A never maps
     * back, so a change to one does not carry over to the other.
     */
    private val TO_DIGIT = mapOf('O' to '0', 'Q' to '0', 'D' to '0', 'U' to '0', 'I' to '1', 'L' to '1',
        'Z' to '2', 'S' to '5', 'G' to '6', 'T' to '7', 'B' to '8')
    private val TO_LETTER = mapOf('0' to 'O', '1' to 'I', '2' to 'Z', '4' to 'A', '5' to 'S', '6' to 'G',
        '7' to 'T', '8' to 'B')

    /** The value of one MRZ character in a check digit sum. */
    private fun value(c: Char) = when (c) {
        in '0'..'9' -> c - '0'
        in 'A'..'Z' -> c - 'A' + 10
        else -> 0
    }

    /** The check digit of [data]: weights 7, 3, 1, sum modulo 10. */
    fun checkDigit(data: CharSequence): Int = data.indices.sumOf { value(data[it]) * intArrayOf(7, 3, 1)[it % 3] } % 10

    /** Whether [digit] is the check digit of [data] (`<` standing for 0). */
    fun checks(data: CharSequence, digit: Char) = (if (digit == '<') 0 else digit - '0') == checkDigit(data)

    /** Parses [text] (the MRZ lines, one per line); [confidence] is given to every field read. */
    fun parse(text: String, confidence: Float = 1f): MRZGenericDocument {
        // Blank lines are dropped after cleaning, so stray empty lines do not change the line
        // count that picks the layout.
        val lines = text.lines().map(::clean).filter { it.isNotEmpty() }
        // Only the undefined result carries these raw lines; a parsed result carries the mended,
        // padded lines.
        val raw = lines.joinToString("\n")
        val reading = Reading(confidence)
        val type = when {
            // A short first line marks the Swiss licence (9 characters, up to 12 accepted); this
            // test must come before TD1, which also has three lines.
            lines.size == 3 && lines[0].length <= 12 -> reading.swiss(lines)
            lines.size == 3 -> reading.td1(lines)
            // Lines of 40 or more are read as the 44 layout, shorter ones as 36; setLines then
            // cuts or pads to that length.
            lines.size == 2 -> reading.twoLines(lines, if (lines.maxOf { it.length } >= 40) 44 else 36)
            else -> return MRZGenericDocument(false, MRZDocumentType.Undefined, raw, null)
        }
        // The confidence is the share of checks that held, e.g. 5 checks with 1 failed give 0.8;
        // with no checks (Swiss licence) it is 1.0.
        val document = GenericDocument(RootDocumentType.MRZ.type, reading.fields, emptyList(),
            if (reading.checks == 0) 1.0 else (reading.checks - reading.failed) / reading.checks.toDouble())
        // layoutOk is set false only by swiss, so for ICAO layouts success rests on the check
        // digits alone.
        return MRZGenericDocument(reading.failed == 0 && reading.layoutOk, type, reading.lines.joinToString("\n"), document)
    }

    /** Upper case, no spaces, anything outside `A-Z0-9<` read as `<`. */
    private fun clean(line: String) = line.uppercase().filterNot { it.isWhitespace() }
        .map { if (it in 'A'..'Z' || it in '0'..'9') it else '<' }.joinToString("")

    private fun documentType(code: String) = when {
        // AC has to be tested first; every code that is not AC and starts with neither P nor V
        // counts as an ID card.
        code == "AC" -> MRZDocumentType.CrewMemberCertificate
        code.startsWith("P") -> MRZDocumentType.Passport
        code.startsWith("V") -> MRZDocumentType.Visa
        else -> MRZDocumentType.IDCard
    }

    /** One parse: the lines being mended, the fields found and the count of (failed) checks. */
    private class Reading(val confidence: Float) {
        val fields = ArrayList<Field>()
        var lines: List<StringBuilder> = emptyList()
        var checks = 0
        var failed = 0
        var layoutOk = true

        /**
         * Cutting or padding each line with `<` to its layout length keeps every fixed offset
         * below in range.
         */
        fun setLines(input: List<String>, vararg lengths: Int) {
            lines = input.mapIndexed { i, l -> StringBuilder(l.take(lengths[i]).padEnd(lengths[i], '<')) }
        }

        private fun map(line: Int, range: IntRange, table: Map<Char, Char>) {
            // Characters absent from the table stay as they are; the change is made in place in
            // the line.
            for (i in range) table[lines[line][i]]?.let { lines[line].setCharAt(i, it) }
        }

        fun digits(line: Int, range: IntRange) = map(line, range, TO_DIGIT)
        fun letters(line: Int, range: IntRange) = map(line, range, TO_LETTER)

        /** Mends the alphanumeric [range] by one look-alike swap when that makes its check hold. */
        fun mendByCheck(line: Int, range: IntRange, digitAt: Int) {
            val l = lines[line]
            // The check digit should already be mapped to a digit by the caller, since the swap is
            // judged against it.
            if (checks(l.substring(range), l[digitAt])) return
            for (i in range) {
                // A digit look-alike is tried before a letter look-alike, left to right; the first
                // single swap that makes the check hold is kept, and none is kept if no swap does.
                val swap = TO_DIGIT[l[i]] ?: TO_LETTER[l[i]] ?: continue
                val tried = StringBuilder(l.substring(range)).apply { setCharAt(i - range.first, swap) }
                if (checks(tried, l[digitAt])) {
                    l.setCharAt(i, swap)
                    return
                }
            }
        }

        /** Counts one check; its validation status. */
        fun check(data: CharSequence, digit: Char): ValidationStatus {
            // Every call counts, so checking the same field twice would count it twice.
            checks++
            if (checks(data, digit)) return ValidationStatus.Valid
            failed++
            return ValidationStatus.Invalid
        }

        /** A date check that also needs a month 01-12 and a day 01-31. */
        fun checkDate(date: String, digit: Char): ValidationStatus {
            val status = check(date, digit)
            // toInt runs only after all characters are known to be digits; e.g. "991332" fails for
            // month 13.
            val plausible = date.all { it.isDigit() } && date.substring(2, 4).toInt() in 1..12 && date.substring(4, 6).toInt() in 1..31
            // A failed check digit was already counted by check, so each date adds at most one
            // failure.
            if (status == ValidationStatus.Valid && !plausible) failed++
            return if (plausible) status else ValidationStatus.Invalid
        }

        fun add(name: String, text: String, commonType: CommonFieldType? = null, status: ValidationStatus = ValidationStatus.None) {
            // E.g. "MRZ.Surname".
            val normalized = "${RootDocumentType.MRZ.name}.$name"
            fields += Field(Field.Type(name, normalized, commonType), Field.OcrResult(text, confidence), null, status)
        }

        fun addOptional(name: String, text: String, status: ValidationStatus = ValidationStatus.None) {
            // Empty optional data adds no field, so the number of fields varies between documents.
            if (text.isNotEmpty()) add(name, text, null, status)
        }

        fun addNames(names: String) {
            // Trailing filler goes first; the split is at the first `<<`. E.g.
            // "MUSTER<<ANNA<MARIA<<<" gives Surname "MUSTER" and GivenNames "ANNA MARIA"; without
            // `<<` the given names are empty.
            val parts = names.trimEnd('<').split("<<", limit = 2)
            add("Surname", parts[0].replace('<', ' ').trim(), CommonFieldType.Surname)
            add("GivenNames", parts.getOrElse(1) { "" }.replace('<', ' ').trim(), CommonFieldType.GivenNames)
        }

        /**
         * E.g. "D<<" gives "D" and "AB<CD" gives "AB CD".
         */
        private fun filler(s: CharSequence) = s.toString().trim('<').replace('<', ' ')

        /** Code, issuing state and names of a two-line layout's first line, or TD1's first two fields. */
        fun head(line: Int): String {
            letters(line, 0..4)
            val code = lines[line].substring(0, 2)
            // A code such as "P<" is stored as "P".
            add("DocumentType", code.trimEnd('<'))
            add("IssuingAuthority", filler(lines[line].substring(2, 5)), CommonFieldType.IssuingAuthority)
            return code
        }

        /** Birth date, sex, expiry date and nationality at their places in [line]. */
        fun personal(line: Int, birth: Int, nationality: Int) {
            // Birth date and check digit sit at birth..birth+6, sex at birth+7 (not mapped),
            // expiry date and check digit at birth+8..birth+14.
            digits(line, birth..birth + 6)
            digits(line, birth + 8..birth + 14)
            letters(line, nationality..nationality + 2)
            val l = lines[line]
            add("Nationality", filler(l.substring(nationality, nationality + 3)), CommonFieldType.Nationality)
            add("BirthDate", l.substring(birth, birth + 6), CommonFieldType.BirthDate, checkDate(l.substring(birth, birth + 6), l[birth + 6]))
            add("Sex", filler(l.substring(birth + 7, birth + 8)), CommonFieldType.Sex)
            add("ExpiryDate", l.substring(birth + 8, birth + 14), CommonFieldType.ExpiryDate,
                checkDate(l.substring(birth + 8, birth + 14), l[birth + 14]))
        }

        /** TD2, TD3, MRV-A and MRV-B: [length] 36 or 44. */
        fun twoLines(input: List<String>, length: Int): MRZDocumentType {
            setLines(input, length, length)
            // The names run from position 5 to the end of line one; head then maps the code and
            // the issuing state.
            letters(0, 5 until length)
            val code = head(0)
            addNames(lines[0].substring(5))
            val visa = code.startsWith("V")
            val l = lines[1]
            // The check digit must be a digit before mendByCheck compares against it.
            digits(1, 9..9)
            mendByCheck(1, 0..8, 9)
            add("DocumentNumber", filler(l.substring(0, 9)), CommonFieldType.DocumentNumber, check(l.substring(0, 9), l[9]))
            personal(1, 13, 10)
            // Only TD3 has optional data with its own check digit at 42.
            if (length == 44 && !visa) {
                digits(1, 42..43)
                mendByCheck(1, 28..41, 42)
                addOptional("OptionalData1", filler(l.substring(28, 42)), check(l.substring(28, 42), l[42]))
            } else {
                // A visa has no composite digit, so its optional data runs to the end of the line.
                addOptional("OptionalData1", filler(l.substring(28, if (visa) length else length - 1)))
            }
            if (!visa) {
                digits(1, length - 1 until length)
                // Composite over the number and its check (0-9), the birth date and its check
                // (13-19), and the expiry date, its check and the optional data (21 up to the last
                // character). For 44 this takes in the optional data's own check at 42.
                check(l.substring(0, 10) + l.substring(13, 20) + l.substring(21, length - 1), l[length - 1])
            }
            return documentType(code)
        }

        /** TD1: the document number (with its long form running into the optional data), dates, names. */
        fun td1(input: List<String>): MRZDocumentType {
            setLines(input, 30, 30, 30)
            val code = head(0)
            val l1 = lines[0]
            var number = l1.substring(5, 14)
            var digit = l1[14]
            var optional = l1.substring(15, 30)
            // A long document number runs into the optional data up to its first `<`, and the last
            // character before it is the check digit. E.g. optional "7349<<<…" adds "734" to the
            // number, with check digit 9 and empty optional data.
            if (digit == '<' && optional[0] != '<') {
                val rest = optional.substringBefore('<')
                number += rest.dropLast(1)
                // Only the check digit of the long form is mapped; its number gets no look-alike
                // swap.
                digit = TO_DIGIT[rest.last()] ?: rest.last()
                optional = optional.substring(rest.length)
            } else {
                digits(0, 14..14)
                mendByCheck(0, 5..13, 14)
                // The line has been mended in place, so the number and its digit are read again.
                number = l1.substring(5, 14)
                digit = l1[14]
            }
            add("DocumentNumber", filler(number), CommonFieldType.DocumentNumber, check(number, digit))
            addOptional("OptionalData1", filler(optional))
            personal(1, 0, 15)
            // OptionalData2 (positions 18-28) has no check digit of its own, only the composite
            // one.
            addOptional("OptionalData2", filler(lines[1].substring(18, 29)))
            digits(1, 29..29)
            val l2 = lines[1]
            // The composite uses the fixed positions whether or not the number took the long form.
            check(l1.substring(5, 30) + l2.substring(0, 7) + l2.substring(8, 15) + l2.substring(18, 29), l2[29])
            letters(2, 0..29)
            addNames(lines[2].toString())
            return documentType(code)
        }

        /** The Swiss driving licence (see [MrzParser]); read when its lines have their shape. */
        fun swiss(input: List<String>): MRZDocumentType {
            setLines(input, 9, 30, 30)
            letters(0, 0..2)
            digits(0, 3..5)
            letters(0, 6..6)
            letters(1, 0..4)
            letters(2, 0..29)
            val l1 = lines[0]
            val l2 = lines[1]
            add("DocumentNumber", l1.substring(0, 6), CommonFieldType.DocumentNumber)
            add("LanguageCode", filler(l1.substring(6, 7)))
            add("DocumentType", l2.substring(0, 2))
            add("IssuingAuthority", filler(l2.substring(2, 5)), CommonFieldType.IssuingAuthority)
            addOptional("OptionalData1", filler(l2.substring(5)))
            addNames(lines[2].toString())
            // With no check digits, these shapes and a non-empty surname are the only test of
            // success; addNames above always adds the Surname field.
            layoutOk = Regex("[A-Z]{3}[0-9]{3}[A-Z]").matches(l1.substring(0, 7)) && Regex("[A-Z]{5}").matches(l2.substring(0, 5)) &&
                fields.first { it.type.name == "Surname" }.value?.text?.isNotEmpty() == true
            return MRZDocumentType.SwissDriverLicense
        }
    }
}
