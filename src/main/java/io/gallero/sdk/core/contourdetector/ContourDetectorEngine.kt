package io.gallero.sdk.core.contourdetector

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The handles that [ContourDetector] passes to its engine calls: each id names one [ContourDetectorEngine]
 * from `ctor` until `dtor` releases it. Ids start at 1, so a live handle is never zero.
 */
internal object ContourDetectorEngines {
    /**
     * Concurrent, since handles may be created, used and released on different threads.
     */
    private val engines = ConcurrentHashMap<Long, ContourDetectorEngine>()
    private val nextId = AtomicLong(1)

    /**
     * Each create gets a fresh id; released ids are never handed out again.
     */
    fun create(): Long = nextId.getAndIncrement().also { engines[it] = ContourDetectorEngine() }

    operator fun get(ptr: Long): ContourDetectorEngine =
        engines[ptr] ?: throw IllegalStateException("No contour detector for handle $ptr")

    fun release(ptr: Long) {
        engines.remove(ptr)
    }
}

/**
 * Edge-based document detection: grey levels (downscaled so the longer side is at most [MAX_SIDE]), a 5-tap binomial
 * blur, Sobel gradients thinned to one-pixel edges, a Hough transform voting along each edge's gradient direction for
 * near-horizontal and near-vertical lines (each refined by a least-squares fit), then the pair of horizontal and pair
 * of vertical lines whose four sides are best covered by edges.
 *
 * Corners come in the order top-left, top-right, bottom-right, bottom-left (clockwise with y pointing down); `polygon`
 * holds them in pixels of the input, `polygonF` as fractions 0..1 of its width and height, and the lines are in the
 * same 0..1 coordinates. Scores are 0..100: the angle score is `100 * (1 - worst corner's deviation from 90° / 90°)`,
 * the size score is the larger of the document's mean width and mean height as a share of the rect of interest's.
 * Statuses, first failing check wins: too small, bad angles, bad aspect ratio (each required ratio matches either way
 * round within 15%), off centre (the polygon's centre is more than 15% of the rect of interest's size away from its
 * centre), else OK. Without an outline: ERROR_TOO_DARK when 95% of the grey levels are below [DARK_LEVEL] (checked
 * first), ERROR_TOO_NOISY when more than [NOISE_SHARE] of the pixels are edges, else ERROR_NOTHING_DETECTED; the lines
 * found are returned in every case. Live frames (NV21) are averaged over the last [HISTORY] polygons while the corners
 * stay close, which [resetPolygonHistory] forgets.
 */
internal class ContourDetectorEngine {

    /**
     * Thresholds for the 0..100 scores; a score below them gives OK_BUT_TOO_SMALL or
     * OK_BUT_BAD_ANGLES.
     */
    var acceptedSizeScore = 80.0
    var acceptedAngleScore = 75.0
    /**
     * Empty accepts every aspect ratio.
     */
    var requiredAspectRatios: List<PageAspectRatio> = emptyList()

    /** Left, top, width, height as fractions of the image. */
    var rectOfInterest = doubleArrayOf(0.0, 0.0, 1.0, 1.0)

    /**
     * Polygons of recent live frames as fractions, oldest first, at most HISTORY.
     */
    private val history = ArrayDeque<List<PointF>>()

    private class Grey(val w: Int, val h: Int, val v: IntArray)

    private class Edges(val w: Int, val angle: FloatArray, val list: IntArray, val near: ByteArray)

    private class Line(val nx: Double, val ny: Double, val c: Double, val horizontal: Boolean, val a: PointF, val b: PointF)

    /**
     * Synchronized like detection, so the history never changes in the middle of a frame.
     */
    @Synchronized
    fun resetPolygonHistory() = history.clear()

    @Synchronized
    fun detect(bitmap: Bitmap): DetectionResult {
        // Holds one band of BAND rows, so a large bitmap is never copied whole.
        val argb = IntArray(bitmap.width * BAND)
        val grey = greyOf(bitmap.width, bitmap.height) { y, out ->
            if (y % BAND == 0) bitmap.getPixels(argb, 0, bitmap.width, 0, y, bitmap.width, min(BAND, bitmap.height - y))
            val offset = y % BAND * bitmap.width
            for (x in out.indices) {
                val c = argb[offset + x]
                // The weights add up to 256, so shr 8 keeps white at 255.
                out[x] = (77 * (c shr 16 and 0xFF) + 150 * (c shr 8 and 0xFF) + 29 * (c and 0xFF)) shr 8
            }
        }
        return detect(grey, bitmap.width, bitmap.height, liveFrame = false)
    }

    @Synchronized
    fun detectNV21(nv21: ByteArray, width: Int, height: Int): DetectionResult {
        // Only the luma plane is read, so the chroma bytes after width * height aren't checked.
        require(width > 0 && height > 0 && nv21.size >= width * height) { "NV21 frame smaller than $width x $height" }
        val grey = greyOf(width, height) { y, out -> for (x in out.indices) out[x] = nv21[y * width + x].toInt() and 0xFF }
        return detect(grey, width, height, liveFrame = true)
    }

    /** Box-averages rows of luma by a whole factor so that the longer side is at most [MAX_SIDE]. */
    private fun greyOf(width: Int, height: Int, row: (y: Int, out: IntArray) -> Unit): Grey {
        // Example: 1920 x 1080 gives f = 4 and a 480 x 270 working image.
        val f = max(1, ceil(max(width, height) / MAX_SIDE.toDouble()).toInt())
        val w = max(1, width / f)
        val h = max(1, height / f)
        val sums = IntArray(w * h)
        val line = IntArray(width)
        // Rows and columns beyond the last whole box are dropped: 1081 rows with f = 4 use only
        // 1080.
        for (y in 0 until min(height, h * f)) {
            row(y, line)
            val base = (y / f) * w
            for (x in 0 until min(width, w * f)) sums[base + x / f] += line[x]
        }
        // Each box sums f * f pixels, so this gives their mean.
        for (i in sums.indices) sums[i] /= f * f
        return Grey(w, h, sums)
    }

    private fun detect(g: Grey, width: Int, height: Int, liveFrame: Boolean): DetectionResult {
        // A working pixel's centre x stands for the input's (x + 0.5) * width / g.w - 0.5 (the centre of its box).
        fun PointF.normalised() = PointF(
            ((x + 0.5f) / g.w - 0.5f / width).coerceIn(0f, 1f),
            ((y + 0.5f) / g.h - 0.5f / height).coerceIn(0f, 1f),
        )
        fun List<Line>.toLine2D(horizontal: Boolean) =
            filter { it.horizontal == horizontal }.map { Line2D(it.a.normalised(), it.b.normalised()) }
        // Clears the history so a later live polygon isn't averaged with one from before the
        // failure.
        fun failure(status: DetectionStatus, lines: List<Line> = emptyList()): DetectionResult {
            history.clear()
            return DetectionResult(status, emptyList(), emptyList(), 0.0, lines.toLine2D(true), lines.toLine2D(false))
        }
        if (g.w < MIN_SIDE || g.h < MIN_SIDE) return failure(DetectionStatus.ERROR_NOTHING_DETECTED)
        val sorted = g.v.copyOf().also { it.sort() }
        // The 95th-percentile level: below DARK_LEVEL means at least 95% of levels are darker.
        if (sorted[sorted.size * 95 / 100] < DARK_LEVEL) return failure(DetectionStatus.ERROR_TOO_DARK)
        val edges = edges(g)
        val lines = lines(edges, g)
        val quad = bestQuad(lines, edges, g)
        if (quad == null) {
            val noisy = edges.list.size > NOISE_SHARE * g.w * g.h
            return failure(if (noisy) DetectionStatus.ERROR_TOO_NOISY else DetectionStatus.ERROR_NOTHING_DETECTED, lines)
        }
        // Fractions first, so the history doesn't depend on the frame size.
        var normalised = quad.first.map { it.normalised() }
        if (liveFrame) normalised = smoothed(normalised)
        val corners = normalised.map { PointF(it.x * width, it.y * height) }
        return DetectionResult(
            status(corners, width, height),
            corners.map { Point(it.x.roundToInt(), it.y.roundToInt()) },
            normalised,
            quad.second,
            lines.toLine2D(true),
            lines.toLine2D(false),
        )
    }

    private fun smoothed(polygon: List<PointF>): List<PointF> {
        val last = history.lastOrNull()
        // Any corner moving more than JUMP (|dx| + |dy| in fractions, e.g. 0.04 + 0.03) restarts
        // the average, so a moved page isn't dragged behind.
        if (last != null && last.indices.any { abs(last[it].x - polygon[it].x) + abs(last[it].y - polygon[it].y) > JUMP }) {
            history.clear()
        }
        history.addLast(polygon)
        if (history.size > HISTORY) history.removeFirst()
        return polygon.indices.map { i ->
            PointF(history.map { it[i].x }.average().toFloat(), history.map { it[i].y }.average().toFloat())
        }
    }

    private fun status(c: List<PointF>, width: Int, height: Int): DetectionStatus {
        fun len(a: PointF, b: PointF) = hypot((b.x - a.x).toDouble(), (b.y - a.y).toDouble())
        // Mean of the top and bottom sides; docH is the mean of the left and right sides.
        val docW = (len(c[0], c[1]) + len(c[3], c[2])) / 2
        val docH = (len(c[0], c[3]) + len(c[1], c[2])) / 2
        // rectOfInterest must hold at least four values; destructuring a shorter list throws.
        val (roiL, roiT, roiW, roiH) = rectOfInterest.toList()
        // Example: an 800 px wide document in a full 1000 px wide frame scores 80.
        val sizeScore = 100 * max(docW / (roiW * width), docH / (roiH * height))
        val worstAngle = c.indices.maxOf { i ->
            val p = c[i]
            val a = c[(i + 3) % 4]
            val b = c[(i + 1) % 4]
            val dot = (a.x - p.x) * (b.x - p.x) + (a.y - p.y) * (b.y - p.y)
            // Clamped because rounding can push the cosine just past ±1, where acos gives NaN.
            abs(acos((dot / (len(p, a) * len(p, b))).coerceIn(-1.0, 1.0)) * 180 / PI - 90)
        }
        // A worst corner of 100° (10° off) scores 100 * (1 - 10/90) ≈ 88.9.
        val angleScore = 100 * (1 - worstAngle / 90)
        val ratio = docW / docH
        val ratioOk = requiredAspectRatios.isEmpty() || requiredAspectRatios.any {
            val r = it.width / it.height
            // Either way round: a measured 1.333 matches a required 0.75, since 1.333 * 0.75 ≈ 1.
            abs(ratio / r - 1) <= RATIO_TOLERANCE || abs(ratio * r - 1) <= RATIO_TOLERANCE
        }
        val cx = c.sumOf { it.x.toDouble() } / 4 / width
        val cy = c.sumOf { it.y.toDouble() } / 4 / height
        // Example: with the full frame as rect of interest, a centre x of 0.66 is more than 0.15
        // from 0.5.
        val offCentre = abs(cx - (roiL + roiW / 2)) > OFF_CENTRE * roiW || abs(cy - (roiT + roiH / 2)) > OFF_CENTRE * roiH
        // The order sets priority: a polygon that is both small and skewed reports only
        // OK_BUT_TOO_SMALL.
        return when {
            sizeScore < acceptedSizeScore -> DetectionStatus.OK_BUT_TOO_SMALL
            angleScore < acceptedAngleScore -> DetectionStatus.OK_BUT_BAD_ANGLES
            !ratioOk -> DetectionStatus.OK_BUT_BAD_ASPECT_RATIO
            offCentre -> DetectionStatus.OK_OFF_CENTER
            else -> DetectionStatus.OK
        }
    }

    /**
     * Blur, Sobel, non-maximum suppression. `near` marks the pixels within one pixel of an edge: [NEAR_H] of an edge
     * running horizontally (gradient within 45° of vertical), [NEAR_V] of one running vertically.
     */
    private fun edges(g: Grey): Edges {
        val w = g.w
        val h = g.h
        val tmp = IntArray(w * h)
        val b = FloatArray(w * h)
        val k = intArrayOf(1, 4, 6, 4, 1)
        // 1-4-6-4-1 along rows, then along columns; the borders repeat their outermost pixel.
        for (y in 0 until h) for (x in 0 until w) {
            tmp[y * w + x] = (-2..2).sumOf { d -> k[d + 2] * g.v[y * w + (x + d).coerceIn(0, w - 1)] }
        }
        for (y in 0 until h) for (x in 0 until w) {
            // Each pass weighs 16 in all, so dividing by 256 keeps the brightness.
            b[y * w + x] = (-2..2).sumOf { d -> k[d + 2] * tmp[(y + d).coerceIn(0, h - 1) * w + x] } / 256f
        }
        val gx = FloatArray(w * h)
        val gy = FloatArray(w * h)
        val mag = FloatArray(w * h)
        for (y in 1 until h - 1) for (x in 1 until w - 1) {
            val i = y * w + x
            gx[i] = (b[i - w + 1] + 2 * b[i + 1] + b[i + w + 1]) - (b[i - w - 1] + 2 * b[i - 1] + b[i + w - 1])
            gy[i] = (b[i + w - 1] + 2 * b[i + w] + b[i + w + 1]) - (b[i - w - 1] + 2 * b[i - w] + b[i - w + 1])
            mag[i] = hypot(gx[i], gy[i])
        }
        val list = ArrayList<Int>()
        val near = ByteArray(w * h)
        // Starts two pixels in from the border, so i ± step and the 3 x 3 marking stay inside.
        for (y in 2 until h - 2) for (x in 2 until w - 2) {
            val i = y * w + x
            val m = mag[i]
            if (m < EDGE_LEVEL) continue
            val ax = abs(gx[i])
            val ay = abs(gy[i])
            val step = when {
                // 2.414 is tan 67.5°, splitting gradient directions into horizontal, vertical and
                // two diagonal 45° sectors.
                ax > 2.414f * ay -> 1
                ay > 2.414f * ax -> w
                (gx[i] > 0) == (gy[i] > 0) -> w + 1
                else -> w - 1
            }
            // Strict on one side only, so of two equal neighbours exactly one stays.
            if (m < mag[i - step] || m <= mag[i + step]) continue
            list += i
            val flag = if (ay > ax) NEAR_H else NEAR_V
            for (dy in -1..1) for (dx in -1..1) near[i + dy * w + dx] = (near[i + dy * w + dx].toInt() or flag).toByte()
        }
        // Gradient direction (the line's normal, pointing to the lighter side) in degrees, 0..360, at edge pixels.
        val angle = FloatArray(w * h)
        // atan2 gives -180..180; adding 360 before the remainder maps it to 0..360.
        for (i in list) angle[i] = ((atan2(gy[i], gx[i]) * 180 / PI.toFloat() + 360) % 360)
        return Edges(w, angle, list.toIntArray(), near)
    }

    /**
     * Hough peaks (normal angle 0..359° with the edge's polarity, so both sides of a thin dark stroke don't add up;
     * 1° by 1 px), strongest first, each refined by a fit to its edges.
     */
    private fun lines(e: Edges, g: Grey): List<Line> {
        val w = g.w
        val diag = ceil(hypot(g.w.toDouble(), g.h.toDouble())).toInt()
        val nr = 2 * diag + 1
        val cosT = DoubleArray(360) { cos(it * PI / 180) }
        val sinT = DoubleArray(360) { sin(it * PI / 180) }
        val acc = IntArray(360 * nr)
        for (i in e.list) {
            // The remainder wraps 359.6, which rounds to 360, back to 0.
            val t0 = e.angle[i].roundToInt() % 360
            // Each edge votes in 13 angles around its gradient, so a noisy gradient still reaches
            // its line.
            for (d in -VOTE_SPREAD..VOTE_SPREAD) {
                val t = (t0 + d + 360) % 360
                // ρ = x cos t + y sin t, offset by diag so that the index starts at 0.
                acc[t * nr + (i % w * cosT[t] + i / w * sinT[t]).roundToInt() + diag]++
            }
        }
        // Example: a 480 x 270 working image needs max(15, 21) = 21 votes.
        val minVotes = max(MIN_VOTES, (0.08 * min(g.w, g.h)).toInt())
        // Votes of a cell and its two ρ neighbours: a long line 0.5° off a whole degree still gathers its votes.
        val votes = IntArray(acc.size) { if (it % nr in 1 until nr - 1) acc[it - 1] + acc[it] + acc[it + 1] else 0 }
        val peaks = votes.indices.filter { votes[it] >= minVotes }.sortedByDescending { votes[it] }
        val chosen = ArrayList<Int>()
        val result = ArrayList<Line>()
        for (p in peaks) {
            val t = p / nr
            val r = p % nr - diag
            val horizontal = t % 180 in 45 until 135
            // A kind holding MAX_LINES lines skips further peaks; once both kinds are full, the
            // search ends.
            if (result.count { it.horizontal == horizontal } >= MAX_LINES) {
                if (result.size == 2 * MAX_LINES) break else continue
            }
            // The same line seen with either polarity: (t, r) and (t + 180, -r).
            if (chosen.any { q ->
                    val dt = abs(q / nr - t)
                    val rq = q % nr - diag
                    (min(dt, 360 - dt) <= 5 && abs(rq - r) <= 10) || (abs(dt - 180) <= 5 && abs(rq + r) <= 10)
                }
            ) continue
            chosen += p
            // The peak stays chosen even when the fit fails, so it still suppresses its
            // neighbours.
            fit(e, cosT[t], sinT[t], r.toDouble(), t.toDouble(), horizontal, minVotes / 2)?.let { result += it }
        }
        return result
    }

    /** Total least squares over the edge pixels within 2 px of a Hough line whose gradient agrees within 10°. */
    private fun fit(e: Edges, cs: Double, sn: Double, rho: Double, deg: Double, horizontal: Boolean, minSupport: Int): Line? {
        val pts = e.list.filter { i ->
            val d = abs(e.angle[i] - deg)
            // Within 2 px of the peak's line and with its polarity, so the two sides of a stroke
            // stay apart.
            abs(i % e.w * cs + i / e.w * sn - rho) <= 2 && min(d, 360 - d) <= 10
        }
        if (pts.size < minSupport) return null
        val mx = pts.sumOf { it % e.w }.toDouble() / pts.size
        val my = pts.sumOf { it / e.w }.toDouble() / pts.size
        var sxx = 0.0
        var sxy = 0.0
        var syy = 0.0
        for (i in pts) {
            val dx = i % e.w - mx
            val dy = i / e.w - my
            sxx += dx * dx; sxy += dx * dy; syy += dy * dy
        }
        // The direction of greatest spread of the points, taken as the line's direction.
        val phi = 0.5 * atan2(2 * sxy, sxx - syy)
        val dx = cos(phi)
        val dy = sin(phi)
        val ts = pts.map { (it % e.w - mx) * dx + (it / e.w - my) * dy }
        // The ends are the outermost supporting pixels, so the line spans only the edge that was
        // seen.
        val a = PointF((mx + ts.min() * dx).toFloat(), (my + ts.min() * dy).toFloat())
        val b = PointF((mx + ts.max() * dx).toFloat(), (my + ts.max() * dy).toFloat())
        // The unit normal (-dy, dx) with c = normal · mean, so the line's points satisfy nx * x +
        // ny * y = c.
        return Line(-dy, dx, -dy * mx + dx * my, horizontal, a, b)
    }

    /** The best-covered quadrilateral of two horizontal and two vertical lines, with its score 0..100. */
    private fun bestQuad(lines: List<Line>, e: Edges, g: Grey): Pair<List<PointF>, Double>? {
        val hs = lines.filter { it.horizontal }
        val vs = lines.filter { !it.horizontal }
        // Corners may lie up to 5% of the longer side outside the image: 24 px at 480.
        val margin = 0.05 * max(g.w, g.h)
        // Sides must be covered clearly more than the edges' own density would cover a random line (texture, noise).
        val need = listOf(NEAR_H, NEAR_V).associateWith { f ->
            max(MIN_COVERAGE, e.near.count { it.toInt() and f != 0 }.toDouble() / e.near.size + 0.3)
        }
        var best: List<PointF>? = null
        var bestHits = 0
        var bestScore = 0.0
        // With 12 lines of each kind, this tries at most 66 * 66 = 4356 outlines.
        for (i in hs.indices) for (j in i + 1 until hs.size) for (k in vs.indices) for (l in k + 1 until vs.size) {
            // Ordered by y where each line crosses the middle column; the verticals below, by x at
            // the middle row.
            val (top, bottom) = listOf(hs[i], hs[j]).sortedBy { (it.c - it.nx * g.w / 2) / it.ny }
            val (left, right) = listOf(vs[k], vs[l]).sortedBy { (it.c - it.ny * g.h / 2) / it.nx }
            val quad = listOf(cross(top, left), cross(top, right), cross(bottom, right), cross(bottom, left))
            if (quad.any { it == null || it.x < -margin || it.y < -margin || it.x > g.w + margin || it.y > g.h + margin }) continue
            val c = quad.requireNoNulls()
            // Sine of each turn (cross product of unit sides): positive all round for a convex clockwise outline,
            // above 0.5 for corners between 30° and 150°.
            val turns = c.indices.map { n ->
                val p = c[n]; val q = c[(n + 1) % 4]; val r = c[(n + 2) % 4]
                ((q.x - p.x) * (r.y - q.y) - (q.y - p.y) * (r.x - q.x)) / (hypot(q.x - p.x, q.y - p.y) * hypot(r.x - q.x, r.y - q.y))
            }
            val area = abs(c.indices.sumOf { n -> (c[n].x * c[(n + 1) % 4].y - c[(n + 1) % 4].x * c[n].y).toDouble() }) / 2
            if (turns.any { it < 0.5f } || area < MIN_AREA * g.w * g.h) continue
            // Sides 0 and 2 (top, bottom) need horizontal edges; sides 1 and 3 (right, left) need
            // vertical ones.
            val sides = c.indices.map { n -> coverage(c[n], c[(n + 1) % 4], if (n % 2 == 0) NEAR_H else NEAR_V, e, g) }
            if (sides.withIndex().any { (n, s) -> s.first < need.getValue(if (n % 2 == 0) NEAR_H else NEAR_V) * s.second }) continue
            val hits = sides.sumOf { it.first }
            // The most hits wins, not the highest share, so a larger covered outline beats a small
            // one; ties keep the earlier.
            if (hits > bestHits) {
                bestHits = hits
                best = c
                // Example: 900 of 1000 samples near an edge give 90.
                bestScore = 100.0 * hits / sides.sumOf { it.second }
            }
        }
        return best?.let { it to bestScore }
    }

    private fun cross(m: Line, n: Line): PointF? {
        val det = m.nx * n.ny - m.ny * n.nx
        if (abs(det) < 1e-9) return null
        // Cramer's rule on nx * x + ny * y = c for both lines.
        return PointF(((m.c * n.ny - m.ny * n.c) / det).toFloat(), ((m.nx * n.c - m.c * n.nx) / det).toFloat())
    }

    /** Samples along a side one pixel apart: (samples near an edge of the side's direction, samples). */
    private fun coverage(p: PointF, q: PointF, flag: Int, e: Edges, g: Grey): Pair<Int, Int> {
        val n = max(1, hypot(q.x - p.x, q.y - p.y).toInt())
        var hits = 0
        for (s in 0..n) {
            val x = (p.x + (q.x - p.x) * s / n).roundToInt()
            val y = (p.y + (q.y - p.y) * s / n).roundToInt()
            // A sample outside the image counts as a miss.
            if (x in 0 until g.w && y in 0 until g.h && e.near[y * g.w + x].toInt() and flag != 0) hits++
        }
        return hits to n + 1
    }

    private companion object {
        const val MAX_SIDE = 480
        const val BAND = 32
        const val MIN_SIDE = 16
        const val DARK_LEVEL = 40
        const val EDGE_LEVEL = 30f
        const val NOISE_SHARE = 0.12
        const val VOTE_SPREAD = 6
        const val MIN_VOTES = 15
        const val MAX_LINES = 12
        const val MIN_AREA = 0.01
        const val MIN_COVERAGE = 0.6
        const val RATIO_TOLERANCE = 0.15
        const val OFF_CENTRE = 0.15
        const val HISTORY = 3
        /**
         * Bit flags, so one pixel can be near both kinds of edge.
         */
        const val NEAR_H = 1
        const val NEAR_V = 2
        const val JUMP = 0.06f
    }
}
