package operation

import io.gallero.ocr.model.OcrPage
import java.io.File

/**
 * The result of an OCR run: the recognised [pages] (one [OcrPage] per input page, in order) and the
 * PDF written with them, if one was asked for. A run refused by the licence check has no pages.
 */
class Operation(
    val pdfFile: File? = null,
    val pages: List<OcrPage> = emptyList()
) {
    /**
     * The pages' text, one page after the other separated by a blank line; null when nothing was
     * recognised.
     */
    fun plainText(): String? = if (pages.isEmpty()) null else pages.joinToString("\n\n") { it.text }
}
