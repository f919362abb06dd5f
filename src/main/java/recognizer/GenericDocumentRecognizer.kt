package recognizer

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.genericdocument.entity.CommonFieldType
import io.gallero.genericdocument.entity.Field
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.genericdocument.entity.RootDocumentType
import io.gallero.genericdocument.entity.ValidationStatus
import io.gallero.mrzscanner.MrzParser
import io.gallero.mrzscanner.model.MRZGenericDocument
import io.gallero.ocr.model.OcrResultBlock
import io.gallero.ocr.tesseract.GreyImage
import io.gallero.ocr.tesseract.TextLineReader
import io.gallero.sdk.core.contourdetector.ContourDetector
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Reads German identity documents from camera frames or pictures: the passport's data page, the ID
 * card's front and back and the driving licence's front and back.
 *
 * Each image is turned upright and cut to the finder, the card is found with a [ContourDetector]
 * (the whole image when none is found) and its sharpness measured (the variance of the Laplacian
 * of the card scaled to [SHARPNESS_WIDTH] pixels wide); a card under the accepted sharpness score
 * gives no document. The card's text is read with Tesseract (Debian's `deu` data, the card scaled to at most
 * 640 pixels high). A
 * machine-readable zone (lines of `A-Z0-9<`, read again with only those characters) makes the page
 * a passport (TD3, 2 x 44) or an ID card back (TD1, 3 x 30), whose MRZ, parsed and checked by
 * the MRZ engine's parser, is the child document `MRZ`. Without one, the printed titles tell the fronts apart
 * (`PERSONALAUSWEIS`/`IDENTITY CARD`, `FÜHRERSCHEIN`/`DRIVING LICENCE`) and the licence categories
 * (AM, A1, B, BE, C1, ...) the licence back. Printed fields are read after their labels (ID card:
 * `Name`, `Vornamen`, `Geburtstag`, ...; licence: the numbers `1.` to `9.`), on the label's line or
 * the next; dates (dd.mm.yyyy) are validated. Photo and signature come from fixed areas of the card.
 * Fields are named `<Type>.<Name>` (`DeIdCardFront.Surname`, `DePassport.MRZ.DocumentNumber`).
 */
class GenericDocumentRecognizer internal constructor(dataPath: String?) {

    /**
     * Gives a null data path to both text readers.
     */
    constructor() : this(null)

    private val contourDetector = ContourDetector(ContourDetector.Type.EDGE_BASED)
    /**
     * Two readers: deu for the printed text, scaled to at most READ_HEIGHT, and eng for the MRZ
     * re-read, limited to MRZ_CHARS.
     */
    private val reader = TextLineReader(dataPath, "deu", singleLine = false).apply { maxHeight = READ_HEIGHT }
    private val mrzReader = TextLineReader(dataPath, "eng", singleLine = false).apply { whitelist = MRZ_CHARS }

    /**
     * The score is 0 until one is set. These fields are volatile because setters may run on
     * another thread while a frame is read; each frame sees the latest values.
     */
    @Volatile
    private var acceptedSharpnessScore = 0f

    @Volatile
    private var acceptedTypes: Set<RootDocumentType> = DOCUMENT_TYPES

    @Volatile
    private var excludedFieldTypes: Set<String> = emptySet()

    /** Cards whose sharpness score is under [score] give no document. */
    fun setAcceptedSharpnessScore(score: Float) {
        acceptedSharpnessScore = score
    }

    /** Only documents of these types are returned (all five when the list is empty). */
    fun setAcceptedDocumentTypes(types: List<RootDocumentType>) {
        // An empty list means every type, not none.
        acceptedTypes = if (types.isEmpty()) DOCUMENT_TYPES else types.toSet()
    }

    /** Fields whose normalized name (or name) is in [types] are left out of the documents. */
    fun setExcludedFieldTypes(types: Set<String>) {
        // Kept as a copy, so later changes to the caller's set don't reach here.
        excludedFieldTypes = types.toSet()
    }

    /** Forgets the card positions of earlier frames. */
    fun clear() {
        contourDetector.resetPolygonHistory()
    }

    /** Reads an NV21 frame turned by [orientation] degrees and cut to [finderRect] (upright pixels). */
    @JvmOverloads
    fun recognize(nv21: ByteArray, width: Int, height: Int, orientation: Int, finderRect: Rect? = null) =
        recognize(GreyImage.fromNv21(nv21, width, height).rotated(orientation).cropped(finderRect))

    /** Reads an upright picture. */
    fun recognize(bitmap: Bitmap) = recognize(GreyImage.fromBitmap(bitmap))

    /**
     * Synchronized because every call shares the detector's polygon history and the two readers.
     */
    @Synchronized
    internal fun recognize(image: GreyImage): GenericDocumentRecognitionResult {
        // Images under 16 pixels on either side give NoDocument before detection or OCR.
        if (image.width < 16 || image.height < 16) return GenericDocumentRecognitionResult(GenericDocumentRecognitionResult.Status.NoDocument, null)
        val card = findCard(image)
        if (sharpness(card) < acceptedSharpnessScore) {
            return GenericDocumentRecognitionResult(GenericDocumentRecognitionResult.Status.TooBlurry, null)
        }
        // The reader's boxes are fractions of the card and are turned into card pixels, so MRZ
        // areas can be cut from the card. Example: left 0.5 on a 600-pixel-wide card gives 300.
        val lines = reader.read(card).lines.map {
            val box = it.boundingBox
            Line(it.text.trim(), it.confidenceValue,
                Rect((box.left * card.width).toInt(), (box.top * card.height).toInt(), (box.right * card.width).toInt(), (box.bottom * card.height).toInt()))
        }
            .filter { it.text.isNotEmpty() }
        // The MRZ reading is tried first, and the printed titles only when it gives no document. A
        // document whose type is not accepted gives NoDocument, not another reading, and excluded
        // fields are removed last.
        val document = (readMrzDocument(card, lines) ?: readPrintedDocument(card, lines))
            ?.takeIf { doc -> acceptedTypes.any { it.type == doc.type } }
            ?.let { exclude(it) }
        return GenericDocumentRecognitionResult(
            if (document != null) GenericDocumentRecognitionResult.Status.Success else GenericDocumentRecognitionResult.Status.NoDocument,
            document
        )
    }

    /**
     * folded is computed once per line and used for all title, label and pattern matching.
     */
    private class Line(val text: String, val confidence: Float, val box: Rect) {
        val folded = fold(text)
    }

    /** The card's bounding box when the contour detector finds one, else the whole image. */
    private fun findCard(image: GreyImage): GreyImage {
        val result = contourDetector.detect(toBitmap(image))
        // A failed detection, or a shape other than four corners, keeps the whole image.
        if (!result.status.name.startsWith("OK") || result.polygon.size != 4) return image
        val xs = result.polygon.map { it.x }
        val ys = result.polygon.map { it.y }
        val box = Rect(xs.min(), ys.min(), xs.max(), ys.max())
        // A box no more than a quarter of the image on either side is ignored. Example: on
        // 1280×720 the box must be over 320×180.
        return if (box.width() > image.width / 4 && box.height() > image.height / 4) image.cropped(box) else image
    }

    private fun readMrzDocument(card: GreyImage, lines: List<Line>): GenericDocument? {
        // MRZ candidates are lines with at least two '<' or '«' and at least 25 characters once
        // spaces are removed.
        val mrzLines = lines.filter { it.text.count { c -> c == '<' || c == '«' } >= 2 && it.text.replace(" ", "").length >= 25 }
        if (mrzLines.size < 2) return null
        // The box around all candidates, grown by 8 pixels on each side, is re-read with only MRZ
        // characters.
        val area = Rect(mrzLines[0].box).apply { mrzLines.forEach { union(it.box) }; inset(-8, -8) }
        val reread = mrzReader.read(card.cropped(area)).lines
            .map { Line(it.text.replace(" ", "").trim(), it.confidenceValue, it.boundingBoxWithImageSize) }
            .filter { it.text.length >= 25 }
        // The re-read is used only when it again gives at least two lines; otherwise the first
        // reading is used, with spaces removed.
        val read = if (reread.size >= 2) reread else mrzLines.map { Line(it.text.replace(" ", ""), it.confidence, it.box) }
        val rows = if (read.size >= 3) read.take(3) else read.take(2)
        // Row length: three rows give 30; two rows all under 40 characters give 36; otherwise 44.
        val lineLength = when {
            rows.size == 3 -> 30
            rows.all { it.text.length < 40 } -> 36
            else -> 44
        }
        // Rows are cut or padded with '<' to that length, so a row read 42 long becomes 44 with
        // two '<' added.
        val text = rows.joinToString("\n") { it.text.take(lineLength).padEnd(lineLength, '<') }
        val confidence = rows.map { it.confidence.toDouble() }.average().toFloat()
        val mrz = MrzParser.parse(text, confidence)
        // Only passport and ID card MRZs make a document. Any other type gives null here, and the
        // printed reading is tried instead.
        val rootType = when (mrz.documentType) {
            MRZGenericDocument.MRZDocumentType.Passport -> RootDocumentType.DePassport
            MRZGenericDocument.MRZDocumentType.IDCard -> RootDocumentType.DeIdCardBack
            else -> return null
        }
        val mrzDocument = mrz.document ?: return null
        val root = rootType.name
        // Each field is renamed under the root, e.g. DePassport.MRZ.DocumentNumber. A field that
        // passed its check gets confidence 1; the others get the rows' average.
        val mrzFields = mrzDocument.fields.map { field ->
            field.copy(
                type = field.type.copy(normalizedName = "$root.MRZ.${field.type.name}"),
                value = field.value?.copy(confidence = if (field.validationStatus == ValidationStatus.Valid) 1f else confidence)
            )
        }
        val mrzChild = GenericDocument(GenericDocument.Type("MRZ", "$root.MRZ"), mrzFields, confidence = mrzDocument.confidence)
        val printed = readLabels(root, lines, if (rootType == RootDocumentType.DePassport) ID_FRONT_LABELS else ID_BACK_LABELS)
        val images = imageFields(root, card, if (rootType == RootDocumentType.DePassport) PASSPORT_AREAS else emptyMap())
        // The root takes the MRZ's confidence.
        return GenericDocument(rootType.type, printed + images, listOf(mrzChild), mrzChild.confidence)
    }

    private fun readPrintedDocument(card: GreyImage, lines: List<Line>): GenericDocument? {
        val text = lines.joinToString("\n") { it.folded }
        val rootType = when {
            // The ID front is tested first, so a text with both kinds of title counts as an ID
            // card front.
            ID_TITLES.any { it in text } -> RootDocumentType.DeIdCardFront
            LICENCE_TITLES.any { it in text } -> RootDocumentType.DeDriverLicenseFront
            // Without a title, four or more distinct categories make a licence back.
            LICENCE_CATEGORIES.count { c -> lines.any { hasCategory(it, c) } } >= 4 ->
                RootDocumentType.DeDriverLicenseBack
            else -> return null
        }
        val root = rootType.name
        val fields = when (rootType) {
            // The document number is a letter from the shown set followed by eight letters or
            // digits, with at least one digit, so a nine-letter word is never taken. The access
            // number is six digits with no digit or dot on either side.
            RootDocumentType.DeIdCardFront -> readLabels(root, lines, ID_FRONT_LABELS) + listOfNotNull(
                find(root, "DocumentNumber", CommonFieldType.DocumentNumber, lines, Regex("\\b[CFGHJKLMNPRTVWXYZ][CFGHJKLMNPRTVWXYZ0-9]{8}\\b"), needsDigit = true),
                find(root, "CardAccessNumber", null, lines, Regex("(?<![0-9.])[0-9]{6}(?![0-9.])"))
            ) + imageFields(root, card, ID_FRONT_AREAS)
            RootDocumentType.DeDriverLicenseFront -> readLabels(root, lines, LICENCE_FRONT_LABELS) + imageFields(root, card, LICENCE_FRONT_AREAS)
            else -> {
                val categoryLines = lines.filter { line -> LICENCE_CATEGORIES.any { hasCategory(line, it) } }
                // Categories are listed once each, in LICENCE_CATEGORIES order, however often they
                // are read. categoryLines is never empty here, because a back needs at least four
                // categories.
                val categories = LICENCE_CATEGORIES.filter { c -> categoryLines.any { hasCategory(it, c) } }
                listOf(textField(root, "LicenseCategories", null, categories.joinToString(" "),
                    categoryLines.map { it.confidence }.average().toFloat(), ValidationStatus.None))
            }
        }
        // Photo and signature fields carry no text confidence and are left out. Without text
        // fields the confidence is 0.
        val confidences = fields.filter { it.image == null }.mapNotNull { it.value?.confidence?.toDouble() }
        return GenericDocument(rootType.type, fields, confidence = if (confidences.isEmpty()) 0.0 else confidences.average())
    }

    /** Whether [line] holds the licence category [code] as a word (I or L read for the 1 of A1, C1E, D1 mended). */
    private fun hasCategory(line: Line, code: String) =
        Regex("(^|[^A-Z0-9])$code([^A-Z0-9]|$)").containsMatchIn(line.folded.replace(CATEGORY_ONE) { it.groupValues[1] + "1" })

    private class Label(val name: String, val commonType: CommonFieldType?, val labels: List<String>, val isDate: Boolean = false)

    /**
     * The fields of [specs] found after their labels: the rest of the label's line, else the next
     * line (when that is no label itself).
     */
    private fun readLabels(root: String, lines: List<Line>, specs: List<Label>): List<Field> {
        // A line matches the spec of the longest label it starts with, when no letter follows that
        // label. Example: "NAME AT BIRTH" wins over "NAME", and "NAMEN" matches neither.
        fun match(line: Line) = specs.flatMap { spec -> spec.labels.map { spec to it } }
            .filter { (_, label) -> line.folded.startsWith(label) && line.folded.getOrNull(label.length)?.isLetter() != true }
            .maxByOrNull { it.second.length }?.first
        val found = LinkedHashMap<String, Field>()
        lines.forEachIndexed { i, line ->
            val spec = match(line) ?: return@forEachIndexed
            // The first line found for a field wins.
            if (spec.name in found) return@forEachIndexed
            var rest = line.text
            // Every label of the spec at the start is stripped, together with its separators, so
            // "Name / Surname / Nom: X" leaves "X".
            while (true) {
                val foldedRest = fold(rest).trimStart(' ', '/', ':', ',')
                val label = spec.labels.filter { foldedRest.startsWith(it) }.maxByOrNull { it.length } ?: break
                rest = rest.trimStart(' ', '/', ':', ',').substring(label.length)
            }
            rest = rest.trimStart(' ', '/', ':', ',').trim()
            var valueLine = line
            if (rest.isEmpty()) {
                // With nothing left on the line, the next line holds the value, unless that line
                // is a label itself; then the field is not read.
                valueLine = lines.getOrNull(i + 1)?.takeIf { match(it) == null } ?: return@forEachIndexed
                rest = valueLine.text
            }
            // A date field is marked Valid or Invalid but is kept either way.
            val status = if (!spec.isDate) ValidationStatus.None
                else if (isDate(rest)) ValidationStatus.Valid else ValidationStatus.Invalid
            found[spec.name] = textField(root, spec.name, spec.commonType, rest, valueLine.confidence, status)
        }
        return found.values.toList()
    }

    private fun find(root: String, name: String, commonType: CommonFieldType?, lines: List<Line>, pattern: Regex, needsDigit: Boolean = false): Field? {
        for (line in lines) {
            // The first line with a match wins. With needsDigit, matches without a digit are
            // skipped, and later matches on the same line are still tried.
            val match = pattern.findAll(line.folded).firstOrNull { !needsDigit || it.value.any(Char::isDigit) } ?: continue
            return textField(root, name, commonType, match.value, line.confidence, ValidationStatus.None)
        }
        return null
    }

    private fun textField(root: String, name: String, commonType: CommonFieldType?, text: String, confidence: Float, status: ValidationStatus) =
        Field(Field.Type(name, "$root.$name", commonType), Field.OcrResult(text, confidence), null, status)

    /** Photo and signature cut from fixed areas of the card (fractions of its width and height). */
    private fun imageFields(root: String, card: GreyImage, areas: Map<CommonFieldType, FloatArray>) = areas.map { (type, f) ->
        val rect = Rect((f[0] * card.width).toInt(), (f[1] * card.height).toInt(), (f[2] * card.width).toInt(), (f[3] * card.height).toInt())
        // Example: 0.03, 0.25, 0.33, 0.90 on a 1000×600 card gives Rect(30, 150, 330, 540).
        Field(Field.Type(type.name, "$root.${type.name}", type), null, toBitmap(card.cropped(rect)))
    }

    /**
     * Applied to the children as well, so an MRZ field can be left out by its full name, e.g.
     * DePassport.MRZ.DocumentNumber, or by its plain name wherever it appears.
     */
    private fun exclude(document: GenericDocument): GenericDocument = document.copy(
        fields = document.fields.filter { it.type.normalizedName !in excludedFieldTypes && it.type.name !in excludedFieldTypes },
        children = document.children.map { exclude(it) }
    )

    companion object {
        /** The width, in pixels, to which a card is scaled before its sharpness is measured. */
        const val SHARPNESS_WIDTH = 640

        /** Cards taller than this (pixels) are scaled down to it before their text is read. */
        private const val READ_HEIGHT = 640

        private const val MRZ_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789<"

        private val DOCUMENT_TYPES = setOf(
            RootDocumentType.DePassport, RootDocumentType.DeIdCardFront, RootDocumentType.DeIdCardBack,
            RootDocumentType.DeDriverLicenseFront, RootDocumentType.DeDriverLicenseBack
        )

        private val ID_TITLES = listOf("PERSONALAUSWEIS", "IDENTITY CARD", "CARTE D'IDENTITE")
        private val LICENCE_TITLES = listOf("FUHRERSCHEIN", "DRIVING LICENCE", "PERMIS DE CONDUIRE")
        // An A, C or D followed by I, L or |, standing alone or before an E, is read as the 1:
        // "CIE" becomes "C1E" and "AL" becomes "A1".
        private val CATEGORY_ONE = Regex("(?<![A-Z0-9])([ACD])[IL|](?=E?(?![A-Z0-9]))")
        private val LICENCE_CATEGORIES = listOf("AM", "A1", "A2", "B1", "BE", "C1", "C1E", "CE", "D1", "D1E", "DE")

        private val ID_FRONT_LABELS = listOf(
            Label("Surname", CommonFieldType.Surname, listOf("NAME", "SURNAME", "NOM")),
            Label("BirthName", null, listOf("GEBURTSNAME", "NAME AT BIRTH", "NOM DE NAISSANCE")),
            Label("GivenNames", CommonFieldType.GivenNames, listOf("VORNAMEN", "GIVEN NAMES", "PRENOMS")),
            Label("BirthDate", CommonFieldType.BirthDate, listOf("GEBURTSTAG", "GEBURTSDATUM", "DATE OF BIRTH", "DATE DE NAISSANCE"), isDate = true),
            Label("Nationality", CommonFieldType.Nationality, listOf("STAATSANGEHORIGKEIT", "NATIONALITY", "NATIONALITE")),
            Label("BirthPlace", null, listOf("GEBURTSORT", "PLACE OF BIRTH", "LIEU DE NAISSANCE")),
            Label("ExpiryDate", CommonFieldType.ExpiryDate, listOf("GULTIG BIS", "DATE OF EXPIRY", "DATE D'EXPIRATION"), isDate = true),
        )
        private val ID_BACK_LABELS = listOf(
            Label("Address", null, listOf("ANSCHRIFT", "ADDRESS", "ADRESSE")),
            Label("Height", null, listOf("GROSSE", "HEIGHT", "TAILLE")),
            Label("EyeColor", null, listOf("AUGENFARBE", "COLOUR OF EYES", "COULEUR DES YEUX")),
            Label("IssuingAuthority", CommonFieldType.IssuingAuthority, listOf("BEHORDE", "AUTHORITY", "AUTORITE")),
            Label("IssueDate", null, listOf("DATUM", "DATE OF ISSUE", "DATE DE DELIVRANCE"), isDate = true),
        )
        private val LICENCE_FRONT_LABELS = listOf(
            Label("Surname", CommonFieldType.Surname, listOf("1.")),
            Label("GivenNames", CommonFieldType.GivenNames, listOf("2.")),
            Label("BirthDateAndPlace", null, listOf("3.")),
            Label("IssueDate", null, listOf("4A."), isDate = true),
            Label("ExpiryDate", CommonFieldType.ExpiryDate, listOf("4B."), isDate = true),
            Label("IssuingAuthority", CommonFieldType.IssuingAuthority, listOf("4C.")),
            Label("LicenseNumber", CommonFieldType.DocumentNumber, listOf("5.")),
            Label("LicenseCategories", null, listOf("9.")),
        )

        private val ID_FRONT_AREAS = mapOf(
            CommonFieldType.Photo to floatArrayOf(0.03f, 0.25f, 0.33f, 0.90f),
            CommonFieldType.Signature to floatArrayOf(0.35f, 0.78f, 0.75f, 0.97f),
        )
        private val PASSPORT_AREAS = mapOf(CommonFieldType.Photo to floatArrayOf(0.03f, 0.20f, 0.33f, 0.72f))
        private val LICENCE_FRONT_AREAS = mapOf(
            CommonFieldType.Photo to floatArrayOf(0.03f, 0.25f, 0.31f, 0.85f),
            CommonFieldType.Signature to floatArrayOf(0.33f, 0.78f, 0.75f, 0.97f),
        )

        /** Upper case with umlauts and ß folded to one plain letter each, so the length stays. */
        private fun fold(text: String) = text.uppercase(Locale.GERMAN).map {
            // Umlauts become plain letters because labels and titles are written without them,
            // e.g. STAATSANGEHORIGKEIT.
            when (it) { 'Ä' -> 'A'; 'Ö' -> 'O'; 'Ü' -> 'U'; 'ß', 'ẞ' -> 'S'; else -> it }
        }.joinToString("")

        // Both a strict parse and the two-two-four digit shape are required: the parse alone
        // accepts "1.2.2020", and the shape alone accepts "31.02.2020". Spaces inside the text are
        // ignored.
        private fun isDate(text: String): Boolean = runCatching {
            SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).apply { isLenient = false }.parse(text.trim().replace(" ", ""))
        }.getOrNull() != null && Regex("\\d{2}\\.\\d{2}\\.\\d{4}").matches(text.trim().replace(" ", ""))

        /**
         * The variance of the 4-neighbour Laplacian of [image] scaled to [SHARPNESS_WIDTH] pixels
         * wide: high for crisp edges, low for a blurred picture.
         */
        internal fun sharpness(image: GreyImage): Double {
            // Every card is measured at the same width: a 1280-wide card is halved, and a 320-wide
            // one is doubled.
            val img = image.scaled(SHARPNESS_WIDTH / image.width.toFloat())
            val w = img.width
            val p = img.pixels
            var sum = 0.0
            var sumSq = 0.0
            var n = 0
            // Border pixels are skipped because each Laplacian needs all four neighbours.
            for (y in 1 until img.height - 1) for (x in 1 until w - 1) {
                val i = y * w + x
                // Pixels are unsigned bytes, hence the & 0xFF. Example: a pixel of 100 among four
                // neighbours of 120 gives 80.
                val l = (p[i - 1].toInt() and 0xFF) + (p[i + 1].toInt() and 0xFF) + (p[i - w].toInt() and 0xFF) +
                    (p[i + w].toInt() and 0xFF) - 4 * (p[i].toInt() and 0xFF)
                sum += l
                sumSq += l.toDouble() * l
                n++
            }
            // An image under 3 pixels on either side has no inner pixel and scores 0.
            if (n == 0) return 0.0
            val mean = sum / n
            // The variance, as the mean of the squares minus the square of the mean.
            return sumSq / n - mean * mean
        }

        private fun toBitmap(image: GreyImage): Bitmap {
            // An empty cut still gives a 1×1 bitmap, because createBitmap rejects a zero size.
            if (image.width == 0 || image.height == 0) return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            val argb = IntArray(image.width * image.height) {
                // The grey value goes into red, green and blue, with full alpha.
                val g = image.pixels[it].toInt() and 0xFF
                (0xFF shl 24) or (g shl 16) or (g shl 8) or g
            }
            return Bitmap.createBitmap(argb, image.width, image.height, Bitmap.Config.ARGB_8888)
        }
    }
}
