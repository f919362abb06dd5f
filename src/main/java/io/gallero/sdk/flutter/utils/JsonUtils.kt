package io.gallero.sdk.flutter.utils

import io.gallero.ocr.model.OcrPage
import io.gallero.ocr.model.OcrResultBlock

import operation.Operation

import org.json.JSONArray
import org.json.JSONObject

/**
 * JSON of results that the plugin sends to Dart.
 */
object JsonUtils {

    /**
     * The OCR result as `{"pages": [{"text", "paragraphs", "lines", "words"}]}`, each block with its
     * text, confidence and bounding box (0..1 of the page).
     */
    @JvmStatic
    fun resultToJson(ocrResult: Operation): JSONObject =
        JSONObject().put("pages", JSONArray(ocrResult.pages.map(::pageToJson)))

    /**
     * Paragraphs, lines and words all go through blocksToJson, so Dart reads all three with one
     * shape.
     */
    private fun pageToJson(page: OcrPage) = JSONObject()
        .put("text", page.text)
        .put("paragraphs", blocksToJson(page.paragraphs))
        .put("lines", blocksToJson(page.lines))
        .put("words", blocksToJson(page.words))

    /**
     * The box is its left-top corner plus width and height, not right and bottom. For example,
     * left 0.1 and right 0.4 give x 0.1 and width 0.3.
     */
    private fun blocksToJson(blocks: List<OcrResultBlock>) = JSONArray(blocks.map { block ->
        JSONObject()
            .put("text", block.text)
            .put("confidence", block.confidenceValue.toDouble())
            .put("boundingBox", JSONObject()
                .put("x", block.boundingBox.left.toDouble())
                .put("y", block.boundingBox.top.toDouble())
                .put("width", block.boundingBox.width().toDouble())
                .put("height", block.boundingBox.height().toDouble()))
    })
}
