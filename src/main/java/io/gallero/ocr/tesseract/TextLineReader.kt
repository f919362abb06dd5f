package io.gallero.ocr.tesseract

import io.gallero.ocr.model.OcrPage

/**
 * Reads the text lines of a grey image (a frame's finder or area, already turned and cut) for the
 * recognizers of the scanner screens: one Tesseract instance over [dataPath] and [languages] (as
 * [TesseractEngine.create] takes them), set to read one line ([singleLine]) or a uniform block of
 * lines, with only the characters of [whitelist] (null: all). An image taller than [maxHeight]
 * pixels is scaled down to it (the OCR resolution limit), one lower than [minHeight] scaled up.
 */
internal class TextLineReader(
    private val dataPath: String? = null,
    private val languages: String = "eng",
    private val singleLine: Boolean = true
) : AutoCloseable {

    /**
     * 0 means no instance yet; one is created on the first non-empty image.
     */
    private var handle = 0L

    /** The characters Tesseract may read; null or empty reads all. */
    @Volatile
    var whitelist: String? = null

    var maxHeight: Int = 0
    var minHeight: Int = 0

    @Synchronized
    fun read(image: GreyImage): OcrPage {
        if (image.width == 0 || image.height == 0) return OcrPage("", emptyList(), emptyList(), emptyList())
        if (handle == 0L) {
            handle = TesseractEngine.create(dataPath, languages)
            // Replaces the PSM_AUTO set by create.
            TessApi.INSTANCE.TessBaseAPISetPageSegMode(com.sun.jna.Pointer(handle),
                if (singleLine) TessApi.PSM_SINGLE_LINE else TessApi.PSM_SINGLE_BLOCK)
        }
        // Set on every read, so a changed whitelist applies to the next read; an empty value reads
        // all characters.
        TessApi.INSTANCE.TessBaseAPISetVariable(com.sun.jna.Pointer(handle), "tessedit_char_whitelist", whitelist ?: "")
        val scaled = when {
            // maxHeight wins over minHeight, and 0 turns either off; e.g. 200 pixels tall with
            // maxHeight 100 scales by 0.5.
            maxHeight > 0 && image.height > maxHeight -> image.scaled(maxHeight / image.height.toFloat())
            minHeight > 0 && image.height < minHeight -> image.scaled(minHeight / image.height.toFloat())
            else -> image
        }
        return TesseractEngine.recognize(handle, scaled)
    }

    @Synchronized
    override fun close() {
        TesseractEngine.destroy(handle)
        // Reset so that a later read creates a fresh instance.
        handle = 0L
    }
}
