package io.gallero.barcodescanner

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.Rect
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.ResultMetadataType
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.decoder.Version
import io.gallero.barcodescanner.model.BarcodeItem
import io.gallero.barcodescanner.model.BarcodeMetadataKey
import io.gallero.barcodescanner.model.BarcodeScannerConfig
import io.gallero.barcodescanner.model.BarcodeScannerResult
import io.gallero.barcodescanner.model.BarcodeType
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * The barcode scanner: turns a frame into grey levels, turns them upright by the frame's
 * orientation, crops the rect of interest and hands them to ZXing, which finds every code of the
 * configured formats. Corner points come back in pixels of the frame as passed.
 *
 * Each scan returns null when the input can't be read (a short buffer, an undecodable JPEG, a rect
 * outside the frame), and a result with success false when no barcode is found.
 * Scans may run on any thread; [updateConfig] takes effect from the next scan.
 */
class BarcodeScanner(config: BarcodeScannerConfig) {

    /**
     * LEGACY_FAST gives up sooner on live frames; NEXT_GEN searches harder (unless in low power
     * mode). Still images are always searched hard.
     */
    enum class EngineMode { LEGACY_FAST, NEXT_GEN }

    /**
     * Volatile so a scan on another thread sees the config that updateConfig set.
     */
    @Volatile
    private var config: BarcodeScannerConfig = config

    private val documentParser = BarcodeDocumentParser()

    fun updateConfig(config: BarcodeScannerConfig) {
        this.config = config
    }

    /**
     * Scans a whole NV21 frame: its first width * height bytes are the grey levels.
     *
     * @param orientation the clockwise rotation in degrees that turns the frame upright.
     * @param isLive true for a camera preview frame, false for a single still.
     */
    fun scanNv21(nv21: ByteArray, width: Int, height: Int, orientation: Int, isLive: Boolean): BarcodeScannerResult? {
        // Only the Y plane is read, so the buffer needs just width * height bytes; the chroma
        // bytes may be missing.
        if (width <= 0 || height <= 0 || nv21.size < width * height) return null
        return scan(Frame(nv21, width, height, orientation), null, isLive)
    }

    /**
     * Scans the part of an NV21 frame inside [rect], given in pixels of the upright frame.
     */
    fun scanNv21InRect(
        nv21: ByteArray,
        rect: Rect,
        width: Int,
        height: Int,
        orientation: Int,
        isLive: Boolean
    ): BarcodeScannerResult? {
        if (width <= 0 || height <= 0 || nv21.size < width * height) return null
        return scan(Frame(nv21, width, height, orientation), rect, isLive)
    }

    fun scanBitmap(bitmap: Bitmap, orientation: Int): BarcodeScannerResult? {
        // getPixels cannot read a HARDWARE bitmap, so such a bitmap is copied to ARGB_8888 first.
        val readable = if (bitmap.config == Bitmap.Config.HARDWARE) {
            bitmap.copy(Bitmap.Config.ARGB_8888, false)
        } else {
            bitmap
        }
        val width = readable.width
        val height = readable.height
        val pixels = IntArray(width * height)
        readable.getPixels(pixels, 0, width, 0, 0, width, height)
        val luma = ByteArray(pixels.size) { i ->
            val p = pixels[i]
            // Bits 16..23 are red, 8..15 green and 0..7 blue; alpha is ignored.
            grey(p shr 16 and 0xFF, p shr 8 and 0xFF, p and 0xFF)
        }
        return scan(Frame(luma, width, height, orientation), null, false)
    }

    fun scanJpeg(jpeg: ByteArray, orientation: Int): BarcodeScannerResult? {
        // decodeByteArray returns null for data it cannot decode.
        val bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size) ?: return null
        return scanBitmap(bitmap, orientation)
    }

    /**
     * Scans RGBA pixels, 4 bytes each, row by row.
     */
    fun scanRgba(rgba: ByteArray, width: Int, height: Int, orientation: Int): BarcodeScannerResult? {
        if (width <= 0 || height <= 0 || rgba.size < width * height * 4) return null
        val luma = ByteArray(width * height) { i ->
            grey(rgba[4 * i].toInt() and 0xFF, rgba[4 * i + 1].toInt() and 0xFF, rgba[4 * i + 2].toInt() and 0xFF)
        }
        return scan(Frame(luma, width, height, orientation), null, false)
    }

    /**
     * Luma weighted 1:2:1 and divided by 4, so the largest value is (255 + 510 + 255) / 4 = 255
     * and fits a byte read as unsigned. Example: r=100, g=200, b=40 gives 540 / 4 = 135.
     */
    private fun grey(r: Int, g: Int, b: Int): Byte = ((r + 2 * g + b) / 4).toByte()

    private fun scan(frame: Frame, rect: Rect?, isLive: Boolean): BarcodeScannerResult? {
        // The config is read once, so an updateConfig during this scan cannot mix two configs.
        val config = config
        val crop = Rect(0, 0, frame.uprightWidth, frame.uprightHeight)
        // intersect clips crop to rect. When they do not overlap it returns false and the scan
        // returns null.
        if (rect != null && !crop.intersect(rect)) return null

        val formats = config.barcodeFormats.mapNotNull { it.zxingFormat }
        // Every asked-for type lacks a ZXing reader. Reporting no barcode here stops an empty
        // POSSIBLE_FORMATS from turning into a search of all formats.
        if (config.barcodeFormats.isNotEmpty() && formats.isEmpty()) {
            return BarcodeScannerResult(false, emptyList())
        }
        val hints = HashMap<DecodeHintType, Any>()
        if (formats.isNotEmpty()) hints[DecodeHintType.POSSIBLE_FORMATS] = formats
        // Stills always get TRY_HARDER. Live frames get it only with NEXT_GEN and low power mode
        // off.
        if (!isLive || (config.engineMode == EngineMode.NEXT_GEN && !config.useLowPowerMode)) {
            hints[DecodeHintType.TRY_HARDER] = true
        }

        val luma = frame.upright(crop)
        // luma is already upright and cropped, so the source covers the whole array with no
        // offset.
        val source = PlanarYUVLuminanceSource(luma, crop.width(), crop.height(), 0, 0, crop.width(), crop.height(), false)
        // decodeMultiple throws NotFoundException, a ReaderException, when it finds nothing; that
        // case becomes an empty result.
        val results = try {
            GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(BinaryBitmap(HybridBinarizer(source)), hints)
        } catch (e: ReaderException) {
            emptyArray()
        }
        // success counts only the items that toItem keeps, not every code that ZXing found.
        val items = results.mapNotNull { toItem(it, config, frame, crop, luma) }
        return BarcodeScannerResult(items.isNotEmpty(), items)
    }

    private fun toItem(result: Result, config: BarcodeScannerConfig, frame: Frame, crop: Rect, luma: ByteArray): BarcodeItem? {
        // Codes of a format with no BarcodeType are dropped.
        val type = BarcodeType.of(result.barcodeFormat) ?: return null
        var text = result.text ?: return null
        // The check digit is stripped before the length limits, so the limits apply to the
        // stripped text.
        if (config.stripCheckDigits && type in CHECK_DIGIT_TYPES) text = text.dropLast(1)
        if (config.minimumTextLength > 0 && text.length < config.minimumTextLength) return null
        if (config.maximumTextLength > 0 && text.length > config.maximumTextLength) return null

        val metadata = result.resultMetadata.orEmpty()
        @Suppress("UNCHECKED_CAST")
        val byteSegments = metadata[ResultMetadataType.BYTE_SEGMENTS] as? List<ByteArray>
        // Byte segments are joined in order. When there are none, the UTF-8 bytes of the text
        // stand in.
        val rawBytes = byteSegments?.takeIf { it.isNotEmpty() }
            ?.fold(ByteArray(0)) { all, segment -> all + segment }
            ?: text.toByteArray(Charsets.UTF_8)

        // The corners are in crop pixels; crop.left and crop.top are added back before mapping to
        // the frame.
        val corners = corners(result, crop)
        val extension = metadata[ResultMetadataType.UPC_EAN_EXTENSION] as? String
        return BarcodeItem(
            rawString = text,
            rawBytes = rawBytes,
            pointsList = corners.map { frame.toFramePoint(it.x + crop.left, it.y + crop.top) },
            type = type,
            formattedResult = documentParser.parseDocument(text),
            image = cropImage(luma, crop, corners),
            metadata = if (extension != null) mapOf(BarcodeMetadataKey.UpcEanExtension to extension) else emptyMap()
        )
    }

    /**
     * Four corners in the upright crop, clockwise from the code's top left. ZXing gives the two
     * ends of the scan line for 1D codes (widened here into a band), the three finder centres for
     * QR codes (moved out to the symbol's edges) and the corners, or more points, for the others.
     */
    private fun corners(result: Result, crop: Rect): List<PointF> {
        val points = result.resultPoints.orEmpty().filterNotNull().map { PointF(it.x, it.y) }
        val corners = when {
            // A 1D scan line is widened by 0.2 of its length on each side. Example: a=(0,0),
            // b=(100,0) gives n=(0,20) and corners (0,-20), (100,-20), (100,20), (0,20).
            points.size == 2 -> {
                val (a, b) = points
                val k = 0.2f
                val nx = -(b.y - a.y) * k
                val ny = (b.x - a.x) * k
                listOf(PointF(a.x - nx, a.y - ny), PointF(b.x - nx, b.y - ny), PointF(b.x + nx, b.y + ny), PointF(a.x + nx, a.y + ny))
            }
            // For QR, ZXing gives bottom left, top left and top right first; any further point is
            // ignored.
            points.size >= 3 && result.barcodeFormat == com.google.zxing.BarcodeFormat.QR_CODE -> qrCorners(points, result)
            points.size == 3 -> {
                // The fourth corner completes the parallelogram: bottomRight = topRight +
                // bottomLeft - topLeft.
                val (bottomLeft, topLeft, topRight) = points
                listOf(topLeft, topRight, PointF(topRight.x + bottomLeft.x - topLeft.x, topRight.y + bottomLeft.y - topLeft.y), bottomLeft)
            }
            points.size >= 4 -> outerCorners(points)
            else -> emptyList()
        }
        // The corners are clamped to the crop so that cropImage and toFramePoint stay inside the
        // image.
        return corners.map {
            PointF(it.x.coerceIn(0f, crop.width().toFloat()), it.y.coerceIn(0f, crop.height().toFloat()))
        }
    }

    /**
     * The symbol's size follows from its version, which the count of data codewords and the error
     * correction level give; the finder centres sit 3.5 modules inside the edges.
     */
    private fun qrCorners(points: List<PointF>, result: Result): List<PointF> {
        val (bottomLeft, topLeft, topRight) = points
        // A missing or unknown level leaves version null and module 0, so the finder centres
        // themselves are returned.
        val level = (result.resultMetadata?.get(ResultMetadataType.ERROR_CORRECTION_LEVEL) as? String)
            ?.let { runCatching { ErrorCorrectionLevel.valueOf(it) }.getOrNull() }
        val version = level?.let { ecLevel ->
            (1..40).map { Version.getVersionForNumber(it) }.firstOrNull {
                // The version is the first whose data codeword count equals rawBytes' size;
                // without rawBytes none matches.
                it.totalCodewords - it.getECBlocksForLevel(ecLevel).totalECCodewords == result.rawBytes?.size
            }
        }
        val span = hypot(topRight.x - topLeft.x, topRight.y - topLeft.y)
        // Finder centres are dimension - 7 modules apart. Example: version 1 is 21 modules, so
        // centres are 14 apart; a 140 px span gives 10 px modules and a 35 px push outward.
        val module = if (version != null) span / (version.dimensionForVersion - 7) else 0f
        val ux = (topRight.x - topLeft.x) / span * 3.5f * module
        val uy = (topRight.y - topLeft.y) / span * 3.5f * module
        val down = hypot(bottomLeft.x - topLeft.x, bottomLeft.y - topLeft.y)
        val vx = (bottomLeft.x - topLeft.x) / down * 3.5f * module
        val vy = (bottomLeft.y - topLeft.y) / down * 3.5f * module
        val bottomRight = PointF(topRight.x + bottomLeft.x - topLeft.x, topRight.y + bottomLeft.y - topLeft.y)
        return listOf(
            PointF(topLeft.x - ux - vx, topLeft.y - uy - vy),
            PointF(topRight.x + ux - vx, topRight.y + uy - vy),
            PointF(bottomRight.x + ux + vx, bottomRight.y + uy + vy),
            PointF(bottomLeft.x - ux + vx, bottomLeft.y - uy + vy)
        )
    }

    /**
     * The four points farthest from the centre, clockwise from the one nearest the top left.
     */
    private fun outerCorners(points: List<PointF>): List<PointF> {
        val cx = points.map { it.x }.average().toFloat()
        val cy = points.map { it.y }.average().toFloat()
        // The four points farthest from the centre are sorted by atan2. With y pointing down, a
        // rising angle runs clockwise on screen.
        val clockwise = points.sortedByDescending { hypot(it.x - cx, it.y - cy) }.take(4)
            .sortedBy { Math.atan2((it.y - cy).toDouble(), (it.x - cx).toDouble()) }
        // Rotating the list to start at the smallest x + y keeps the clockwise order.
        val first = clockwise.indices.minBy { clockwise[it].x + clockwise[it].y }
        return clockwise.drop(first) + clockwise.take(first)
    }

    /**
     * The grey crop of the corners' bounding box, upright; null without corners.
     */
    private fun cropImage(luma: ByteArray, crop: Rect, corners: List<PointF>): Bitmap? {
        if (corners.isEmpty()) return null
        // The left and top edges are floored and the right and bottom edges rounded and capped.
        // Corners are already clamped, so no index leaves the crop.
        val left = corners.minOf { it.x }.toInt()
        val top = corners.minOf { it.y }.toInt()
        val right = corners.maxOf { it.x }.roundToInt().coerceAtMost(crop.width())
        val bottom = corners.maxOf { it.y }.roundToInt().coerceAtMost(crop.height())
        // Corners on one line give an empty box and no image.
        if (right <= left || bottom <= top) return null
        val width = right - left
        val pixels = IntArray(width * (bottom - top)) { i ->
            val l = luma[(top + i / width) * crop.width() + left + i % width].toInt() and 0xFF
            (0xFF shl 24) or (l shl 16) or (l shl 8) or l
        }
        return Bitmap.createBitmap(pixels, width, bottom - top, Bitmap.Config.ARGB_8888)
    }

    /**
     * Grey levels of a frame, one byte a pixel, with the clockwise turns that make it upright.
     */
    private class Frame(val luma: ByteArray, val width: Int, val height: Int, orientation: Int) {
        /**
         * Orientation rounds to the nearest quarter turn, and floorMod maps negatives. Example:
         * -90 gives 3 and 450 gives 1.
         */
        val turns = Math.floorMod((orientation / 90f).roundToInt(), 4)
        /**
         * An odd number of turns swaps width and height.
         */
        val uprightWidth = if (turns % 2 == 0) width else height
        val uprightHeight = if (turns % 2 == 0) height else width

        /**
         * The grey levels of [crop] (in upright pixels), upright, row by row.
         */
        fun upright(crop: Rect): ByteArray {
            val cw = crop.width()
            val out = ByteArray(cw * crop.height())
            for (y in 0 until crop.height()) {
                val uy = crop.top + y
                if (turns == 0) {
                    // With no turn, each row is copied as it is.
                    System.arraycopy(luma, uy * width + crop.left, out, y * cw, cw)
                    continue
                }
                for (x in 0 until cw) {
                    val ux = crop.left + x
                    val index = when (turns) {
                        // Each case undoes the clockwise turn. With one turn, upright (ux, uy) is
                        // frame column uy, row height - 1 - ux.
                        1 -> (height - 1 - ux) * width + uy
                        2 -> (height - 1 - uy) * width + (width - 1 - ux)
                        else -> ux * width + (width - 1 - uy)
                    }
                    out[y * cw + x] = luma[index]
                }
            }
            return out
        }

        /**
         * An upright point back in the frame's own pixels.
         */
        fun toFramePoint(x: Float, y: Float): PointF = when (turns) {
            // Points are continuous coordinates, so they are mirrored about the full size (height
            // - x). Pixel indices in upright use height - 1.
            1 -> PointF(y, height - x)
            2 -> PointF(width - x, height - y)
            3 -> PointF(width - y, x)
            else -> PointF(x, y)
        }
    }

    private companion object {
        /**
         * stripCheckDigits acts only on these types.
         */
        val CHECK_DIGIT_TYPES = setOf(BarcodeType.EAN_8, BarcodeType.EAN_13, BarcodeType.UPC_A, BarcodeType.UPC_E)
    }
}
