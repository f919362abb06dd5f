package check

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import checkstandard.CheckStandard
import io.gallero.ocr.tesseract.GreyImage
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.process.CropOperation
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.ui.camera.util.CameraImageUtils

/**
 * Recognizes checks (cheques): finds the check in the picture with the [ContourDetector] and
 * straightens it with the [ImageProcessor] (the whole picture when no outline is found), reads the
 * E-13B code line along its bottom, and splits it into the fields of the [CheckStandard]s accepted.
 *
 * Glyphs: the 14 E-13B characters (digits 0-9 and the symbols ⑆ transit, ⑈ on-us, ⑇ amount,
 * ⑉ dash) as templates on the E-13B grid of 7 x 9 squares of 0.013 in ([GLYPHS]; drawn after the
 * E-13B shapes, not the standard's exact outlines), matched cell by cell against each glyph of the
 * line. The line is the lowest band of ink in the bottom third of the check; glyphs are the column
 * runs of ink in it (parts less than 1.6 squares apart belong to one glyph). CMC-7 is not read.
 *
 * Fields ([CheckStandard.USA], ANSI X9.13): the 9 digits between the two transit symbols are the
 * routing number, accepted only when its ABA checksum 3(d1+d4+d7) + 7(d2+d5+d8) + (d3+d6+d9) is a
 * multiple of 10; after it the on-us field: the account number ends with an on-us symbol and the
 * digits after that symbol are the check number, unless the line begins with an auxiliary on-us
 * field (between on-us symbols), which then holds the check number; the digits between two amount
 * symbols are the amount. A line that can't be read, or one of no accepted standard, gives a
 * result that is not [CheckResult.success].
 */
class CheckRecognizer(
    private val contourDetector: ContourDetector,
    private val imageProcessor: ImageProcessor,
) {

    /**
     * Volatile, so a change applies to the next result even while frames are recognized on another
     * thread.
     */
    @Volatile
    private var acceptedCheckStandards: List<CheckStandard> = CheckStandard.entries

    /** The standards whose checks are accepted; others give an unsuccessful result. */
    fun setAcceptedCheckStandards(standards: List<CheckStandard>) {
        // Copied, so later changes to the caller's list leave the accepted set alone.
        acceptedCheckStandards = standards.toList()
    }

    /** Recognizes a snapped JPEG picture, turned clockwise by [orientation] degrees to stand upright. */
    fun recognizeJpeg(jpeg: ByteArray, orientation: Int): CheckResult {
        // An undecodable JPEG gives an unsuccessful result, not an exception.
        val bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size) ?: return CheckResult(false)
        return recognizeBitmap(bitmap, orientation)
    }

    /** Recognizes a camera frame (NV21 of [width] x [height]), turned by [orientation] degrees. */
    fun recognizeNv21(nv21: ByteArray, width: Int, height: Int, orientation: Int): CheckResult =
        recognizeBitmap(CameraImageUtils.nv21ToBitmap(nv21, width, height), orientation)

    fun recognizeBitmap(image: Bitmap, orientation: Int = 0): CheckResult {
        val upright = rotate(image, orientation)
        // Only a four-corner outline is used for cropping; anything else means the whole upright
        // picture.
        val polygon = contourDetector.detect(upright).polygonF.takeIf { it.size == 4 } ?: emptyList()
        val cropped = if (polygon.isEmpty()) upright else imageProcessor.processBitmap(upright, CropOperation(polygon))
        // A check is wider than high: a standing crop is read both ways round, a lying one as is
        // and upside down.
        val turns = if (cropped.height > cropped.width) listOf(90, 270) else listOf(0, 180)
        var check = cropped
        var line: String? = null
        for (turn in turns) {
            val turned = rotate(cropped, turn)
            val read = readCodeLine(GreyImage.fromBitmap(turned)) ?: continue
            val parsed = parse(read) != null
            // The first readable line is kept as a fallback. A line that parses replaces it and
            // ends the search.
            if (line == null || parsed) { check = turned; line = read }
            if (parsed) break
        }
        val fields = line?.let { parse(it) }
        // A line that parses but belongs to a standard that is not accepted still returns the line
        // and the crop, marked unsuccessful.
        return if (fields == null || fields.standard !in acceptedCheckStandards) {
            CheckResult(false, codeLine = line ?: "", polygon = polygon, croppedImage = check)
        } else {
            CheckResult(
                true, fields.standard, line!!, fields.routing, fields.account, fields.checkNumber,
                fields.amount, polygon, check
            )
        }
    }

    private class Fields(val standard: CheckStandard, val routing: String, val account: String, val checkNumber: String?, val amount: String?)

    /**
     * floorMod makes -90 and 270 alike and skips every multiple of 360, including -360.
     */
    private fun rotate(bitmap: Bitmap, degrees: Int): Bitmap =
        if (Math.floorMod(degrees, 360) == 0) bitmap
        else Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)

    /** Splits [line] into the US fields; null when it is not a US code line or the checksum fails. */
    private fun parse(line: String): Fields? {
        val first = line.indexOf(TRANSIT)
        // The second search starts after the first symbol, so one lone symbol never counts twice.
        val second = line.indexOf(TRANSIT, first + 1)
        if (first < 0 || second < 0) return null
        val routing = line.substring(first + 1, second)
        // Exactly nine digits must lie between the transit symbols, and they must pass the
        // checksum.
        if (!routing.matches(Regex("\\d{9}")) || !abaChecksumPasses(routing)) return null
        // The auxiliary on-us field lies before the first transit symbol, and its digits take
        // precedence as the check number.
        val aux = Regex("$ON_US(\\d+)$ON_US").find(line.substring(0, first))?.groupValues?.get(1)
        var rest = line.substring(second + 1)
        val amount = Regex("$AMOUNT(\\d+)$AMOUNT").find(rest)?.groupValues?.get(1)
        // The amount is taken first, then cut off so that its digits never join the account.
        if (rest.contains(AMOUNT)) rest = rest.substring(0, rest.indexOf(AMOUNT))
        // Dash symbols become '-', which the account pattern allows after its first digit.
        val parts = rest.replace(DASH, '-').split(ON_US)
        // Everything before the last on-us symbol is the account, joined so that inner on-us
        // symbols drop out. For example, 1234⑈567 gives account 1234 and check number 567.
        val account = (if (parts.size > 1) parts.dropLast(1) else parts).joinToString("")
        val trailing = if (parts.size > 1) parts.last().takeIf { it.isNotEmpty() } else null
        // An empty account, or one not starting with a digit, rejects the line.
        if (!account.matches(Regex("\\d[\\d-]*"))) return null
        return Fields(CheckStandard.USA, routing, account, aux ?: trailing, amount)
    }

    /**
     * Finds the code line in the bottom third of [check] and reads its glyphs; null when there is
     * no line or a glyph matches no template.
     */
    private fun readCodeLine(check: GreyImage): String? {
        val x0 = check.width * 2 / 100
        val x1 = check.width - x0
        val y0 = check.height * 2 / 3
        // Search area: 2% margins left and right, from two thirds down to 3% above the bottom. For
        // example, 1000 x 600 gives x 20..980 and y 400..582.
        val y1 = check.height - check.height * 3 / 100
        // Too small to hold a band of nine rows or a usable width.
        if (x1 - x0 < 20 || y1 - y0 < 9) return null
        val threshold = otsu(check, x0, x1, y0, y1) ?: return null
        // Pixels strictly darker than the threshold are ink.
        val ink = { x: Int, y: Int -> (check.pixels[y * check.width + x].toInt() and 0xFF) < threshold }
        // Rows with some ink, but not the dark edges of a crop that runs across the whole width.
        val inkRow = BooleanArray(y1 - y0) { r ->
            val n = (x0 until x1).count { ink(it, y0 + r) }
            // Rows inked across 60% or more of the width count as blank.
            n > 0 && n < (x1 - x0) * 6 / 10
        }
        var bottom = inkRow.indexOfLast { it }
        if (bottom < 0) return null
        var top = bottom
        // Climbs from the lowest inked row to the top of the band, bridging gaps of a single blank
        // row.
        while (top > 0 && (inkRow[top - 1] || (top > 1 && inkRow[top - 2]))) top--
        val height = bottom - top + 1
        // A band under nine rows can't give each grid row one pixel.
        if (height < 9) return null
        top += y0
        bottom += y0
        // Nine grid squares fill the band, e.g. 27 rows give 3-pixel squares.
        val unit = height / 9f
        val inkColumn = BooleanArray(x1 - x0) { c -> (top..bottom).any { ink(x0 + c, it) } }
        // Column runs of ink, joined across gaps narrower than 1.6 squares.
        val glyphs = mutableListOf<IntArray>()
        var c = 0
        while (c < inkColumn.size) {
            if (!inkColumn[c]) { c++; continue }
            var end = c
            while (end < inkColumn.size && inkColumn[end]) end++
            val last = glyphs.lastOrNull()
            // A run starting less than 1.6 squares after the last one's end extends it. With
            // 3-pixel squares, a 4-pixel gap joins and a 5-pixel gap splits.
            if (last != null && c - last[1] < 1.6f * unit) last[1] = end else glyphs.add(intArrayOf(c, end))
            c = end
        }
        val text = StringBuilder()
        for ((a, b) in glyphs.map { it[0] + x0 to it[1] + x0 }) {
            var best = '?'
            // Starting at MAX_COST means only a glyph costing under 0.2 can win.
            var bestCost = MAX_COST
            for ((char, rows) in GLYPHS) {
                val cost = matchCost(rows, a, b, top, height, unit, ink)
                if (cost < bestCost) { best = char; bestCost = cost }
            }
            // One unmatched glyph voids the whole line.
            if (best == '?') return null
            text.append(best)
        }
        return text.toString()
    }

    /**
     * Mean squared difference between the template [rows] and the ink share of the matching cells
     * of the glyph in columns [a]..[b), plus a penalty for a width unlike the template's.
     */
    private fun matchCost(rows: List<String>, a: Int, b: Int, top: Int, height: Int, unit: Float, ink: (Int, Int) -> Boolean): Float {
        // Templates differ in width, so the cell count per row comes from the template.
        val cols = rows[0].length
        var sum = 0f
        for (r in 0 until 9) for (col in 0 until cols) {
            val xs = a + (b - a) * col / cols
            // Cells split the glyph evenly but are never narrower than one pixel.
            val xe = maxOf(xs + 1, a + (b - a) * (col + 1) / cols)
            val ys = top + height * r / 9
            // Rows likewise split the band height, at least one pixel each.
            val ye = maxOf(ys + 1, top + height * (r + 1) / 9)
            var n = 0
            for (y in ys until ye) for (x in xs until xe) if (ink(x, y)) n++
            val share = n.toFloat() / ((xe - xs) * (ye - ys))
            val want = if (rows[r][col] == '#') 1f else 0f
            sum += (share - want) * (share - want)
        }
        val widthRatio = (b - a) / (cols * unit)
        // The width penalty is half the absolute log of the ratio of actual to template width. A
        // glyph twice as wide adds 0.5 * ln 2 ≈ 0.35, which alone exceeds MAX_COST.
        return sum / (9 * cols) + 0.5f * Math.abs(Math.log(widthRatio.toDouble())).toFloat()
    }

    /** Otsu's threshold of the grey levels in the area; null when it holds no contrast to speak of. */
    private fun otsu(image: GreyImage, x0: Int, x1: Int, y0: Int, y1: Int): Int? {
        val histogram = IntArray(256)
        for (y in y0 until y1) for (x in x0 until x1) histogram[image.pixels[y * image.width + x].toInt() and 0xFF]++
        val total = (x1 - x0) * (y1 - y0)
        val sumAll = (0..255).sumOf { it.toDouble() * histogram[it] }
        var weightBelow = 0
        var sumBelow = 0.0
        var best = -1.0
        var threshold = 0
        for (t in 0..255) {
            weightBelow += histogram[t]
            // Thresholds that leave one side empty are skipped, since that side's mean is
            // undefined.
            if (weightBelow == 0 || weightBelow == total) continue
            sumBelow += t.toDouble() * histogram[t]
            val meanBelow = sumBelow / weightBelow
            val meanAbove = (sumAll - sumBelow) / (total - weightBelow)
            val between = weightBelow.toDouble() * (total - weightBelow) * (meanBelow - meanAbove) * (meanBelow - meanAbove)
            // t + 1 so that pixels at level t fall below the threshold, matching the strict < of
            // the ink test.
            if (between > best) { best = between; threshold = t + 1 }
        }
        val lowest = histogram.indexOfFirst { it > 0 }
        val highest = histogram.indexOfLast { it > 0 }
        // Fewer than 60 grey levels between the darkest and lightest pixel counts as no contrast.
        return if (highest - lowest < MIN_CONTRAST) null else threshold
    }

    companion object {
        const val TRANSIT = '⑆'
        const val AMOUNT = '⑇'
        const val ON_US = '⑈'
        const val DASH = '⑉'

        private const val MAX_COST = 0.2f
        private const val MIN_CONTRAST = 60

        /** True when the 9-digit [routing] number passes the ABA checksum. */
        fun abaChecksumPasses(routing: String): Boolean {
            // Needs nine digit characters; fewer throw an index error.
            val d = routing.map { it - '0' }
            // For example, 123456780 gives 3(1+4+7) + 7(2+5+8) + (3+6+0) = 36 + 105 + 9 = 150,
            // which passes.
            return (3 * (d[0] + d[3] + d[6]) + 7 * (d[1] + d[4] + d[7]) + d[2] + d[5] + d[8]) % 10 == 0
        }

        /**
         * The E-13B glyphs, each 9 rows of its ink columns on the 7 x 9 grid ('#' ink).
         */
        val GLYPHS: Map<Char, List<String>> = mapOf(
            '0' to listOf(".#####.", ".#...#.", ".#...#.", ".#...#.", "##...##", "##...##", "##...##", "##...##", "#######"),
            '1' to listOf("###.", "..#.", "..#.", "..#.", "..##", "..##", ".###", ".###", ".###"),
            '2' to listOf("#####", "....#", "....#", "....#", "#####", "##...", "##...", "##...", "#####"),
            '3' to listOf("#####.", "....#.", "....#.", "....#.", ".#####", "....##", "....##", "....##", "######"),
            '4' to listOf("##.....", "##.....", "##.....", "##..##.", "##..##.", "#######", "....##.", "....##.", "....##."),
            '5' to listOf("#####", "#....", "#....", "#....", "#####", "...##", "...##", "...##", "#####"),
            '6' to listOf("#.....", "#.....", "#.....", "#.....", "######", "##...#", "##...#", "##...#", "######"),
            '7' to listOf("######", ".....#", ".....#", "....##", "...##.", "..##..", "..##..", "..##..", "..##.."),
            '8' to listOf(".####.", ".#..#.", ".#..#.", ".#..#.", "######", "##..##", "##..##", "##..##", "######"),
            '9' to listOf("######", "#....#", "#....#", "#....#", "######", "....##", "....##", "....##", "....##"),
            TRANSIT to listOf("##.##", "##.##", "##...", "##...", "##...", "##...", "##...", "##.##", "##.##"),
            AMOUNT to listOf("##.##", "##.##", "...##", "...##", "...##", "...##", "...##", "##...", "##..."),
            ON_US to listOf(".....", ".....", "##.##", "##.##", "##.##", "##.##", ".....", "#####", "#####"),
            DASH to listOf(".....", ".....", ".....", "#.#.#", "#.#.#", "#.#.#", ".....", ".....", "....."),
        )
    }
}
