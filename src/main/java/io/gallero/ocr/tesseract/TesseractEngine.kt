/*
 * Drives Tesseract through its C API over JNA, exposing the native handle as a plain Long so
 * callers can store it. create must run first; recognize then loads a grey image, optionally
 * limits it to a rectangle, runs recognition, and walks one result iterator three times to gather
 * paragraph, line and word blocks. Each recognize clears the image and results afterwards, so the
 * same handle can serve the next image. destroy ends and deletes the instance.
 */
package io.gallero.ocr.tesseract

import android.graphics.Rect
import android.graphics.RectF
import com.sun.jna.Pointer
import io.gallero.ocr.model.OcrPage
import io.gallero.ocr.model.OcrResultBlock
import io.gallero.ocr.model.OcrResultBlock.OcrResultBlockType
import java.nio.ByteBuffer

/**
 * One Tesseract instance behind a `long` handle, as the OCR classes' `NativeResourceHolder` keeps it:
 * [create] initialises it with the data directory ([dataPath], holding `<lang>.traineddata`; null
 * takes Tesseract's own default, Debian's tessdata) and the languages (`eng`, `deu+eng`), [recognize]
 * reads a grey image into an [OcrPage], [destroy] frees it.
 */
internal object TesseractEngine {

    /**
     * Each access goes through the lazy INSTANCE, so the first call loads the native library.
     */
    private val api get() = TessApi.INSTANCE

    fun create(dataPath: String?, languages: String): Long {
        val handle = api.TessBaseAPICreate() ?: throw IllegalStateException("Tesseract could not be created")
        if (api.TessBaseAPIInit3(handle, dataPath, languages) != 0) {
            // Deletes the created handle before throwing, so a failed Init3 does not leave a
            // native instance behind.
            api.TessBaseAPIDelete(handle)
            throw IllegalStateException("Tesseract could not load '$languages' from ${dataPath ?: "its default data path"}")
        }
        api.TessBaseAPISetPageSegMode(handle, TessApi.PSM_AUTO)
        // Returns the raw native address, which destroy and recognize wrap in a Pointer again.
        return Pointer.nativeValue(handle)
    }

    fun destroy(handle: Long) {
        // 0 stands for no instance, the value TextLineReader keeps before create and after close.
        if (handle == 0L) return
        val pointer = Pointer(handle)
        api.TessBaseAPIEnd(pointer)
        api.TessBaseAPIDelete(pointer)
    }

    /**
     * Recognises [image], or only [area] of it (clipped to the image); block boxes are in the
     * image's coordinates, and [OcrResultBlock.boundingBox] is that box divided by the image size.
     * Confidences are Tesseract's 0..100 scaled to 0..1.
     */
    fun recognize(handle: Long, image: GreyImage, area: Rect? = null): OcrPage {
        require(handle != 0L) { "No Tesseract instance" }
        val api = api
        val tess = Pointer(handle)
        val buffer = ByteBuffer.allocateDirect(image.pixels.size).put(image.pixels)
        // put leaves the position at the end of the data, and rewind sets it back to zero.
        buffer.rewind()
        // One byte per pixel, and bytes per line equal to the width, match GreyImage's unpadded
        // rows.
        api.TessBaseAPISetImage(tess, buffer, image.width, image.height, 1, image.width)
        api.TessBaseAPISetSourceResolution(tess, 300)
        if (area != null) {
            val clip = Rect(area)
            // An area that misses the image entirely returns an empty page without running
            // recognition.
            if (!clip.intersect(0, 0, image.width, image.height)) return OcrPage("", emptyList(), emptyList(), emptyList())
            api.TessBaseAPISetRectangle(tess, clip.left, clip.top, clip.width(), clip.height())
        }
        try {
            if (api.TessBaseAPIRecognize(tess, null) != 0) throw IllegalStateException("Tesseract recognition failed")
            val text = api.TessBaseAPIGetUTF8Text(tess)?.let { pointer ->
                try { pointer.getString(0, "UTF-8") } finally { api.TessDeleteText(pointer) }
            } ?: ""
            val iterator = api.TessBaseAPIGetIterator(tess)
                ?: return OcrPage(text.trim(), emptyList(), emptyList(), emptyList())
            try {
                // The three blocks calls share one iterator, and each one restarts it with Begin.
                return OcrPage(
                    text.trim(),
                    blocks(iterator, TessApi.RIL_PARA, OcrResultBlockType.PARAGRAPH, image),
                    blocks(iterator, TessApi.RIL_TEXTLINE, OcrResultBlockType.LINE, image),
                    blocks(iterator, TessApi.RIL_WORD, OcrResultBlockType.WORD, image)
                )
            } finally {
                api.TessResultIteratorDelete(iterator)
            }
        } finally {
            // Clearing after every call drops the image and results, so each recognize has to set
            // its image again.
            api.TessBaseAPIClear(tess)
        }
    }

    private fun blocks(iterator: Pointer, level: Int, type: OcrResultBlockType, image: GreyImage): List<OcrResultBlock> {
        val api = api
        val page = api.TessResultIteratorGetPageIterator(iterator)
        api.TessPageIteratorBegin(page)
        val result = ArrayList<OcrResultBlock>()
        val left = IntArray(1); val top = IntArray(1); val right = IntArray(1); val bottom = IntArray(1)
        do {
            // A continue inside do-while jumps to the while condition, so skipped elements still
            // advance the iterator.
            val textPointer = api.TessResultIteratorGetUTF8Text(iterator, level) ?: continue
            val text = try { textPointer.getString(0, "UTF-8") } finally { api.TessDeleteText(textPointer) }.trim()
            // A zero return means no box exists at this level, and the element is then skipped.
            if (text.isEmpty() || api.TessPageIteratorBoundingBox(page, level, left, top, right, bottom) == 0) continue
            val box = Rect(left[0], top[0], right[0], bottom[0])
            // Boxes stay in full-image coordinates even when an area was set. For example, box
            // (100,50,300,90) on a 1000x500 image gives (0.1,0.1,0.3,0.18).
            val relative = RectF(
                box.left / image.width.toFloat(), box.top / image.height.toFloat(),
                box.right / image.width.toFloat(), box.bottom / image.height.toFloat()
            )
            // 87.5 becomes 0.875, and the clamp keeps any value outside 0..100 within 0..1.
            val confidence = api.TessResultIteratorConfidence(iterator, level) / 100f
            result += OcrResultBlock(text, relative, box, confidence.coerceIn(0f, 1f), type)
        } while (api.TessPageIteratorNext(page, level) != 0)
        return result
    }
}
