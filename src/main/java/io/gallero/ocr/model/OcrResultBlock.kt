package io.gallero.ocr.model

import android.graphics.Rect
import android.graphics.RectF

/**
 * Structure describing the result text block. It is a uniform presentation of
 * zones(paragraphs), lines and words in the gallero sdk.
 */
public data class OcrResultBlock
/**
 * Constructs a new OCR Result Block
 */
constructor(
  /**
   * String value of the result text block.
   */
  val text: String,

  /**
   * Position of the text block in the source image.
   */
  val boundingBox: RectF,

  /**
   * Position of the text block as absolute image coordinates.
   * The top left corner has the coordinates [0, 0].
   */
  val boundingBoxWithImageSize: Rect,

  /**
   * Value describing an average text confidence in this text block.
   */
  val confidenceValue: Float,

  /**
   * Type of the block.
   * @see OcrResultBlockType
   */
  val blockType: OcrResultBlockType
) {
  /**
   * The block type is a uniform presentation for the text zones, lines and words.
   */
  enum class OcrResultBlockType(
    /**
     * Returns the id of the OCR result block type.
     */
    val id: Int
  ) {

    /**
     * Constant for the zone(paragraph) type of the OCRResultBlock
     */
    PARAGRAPH(0),

    /**
     * Constant for the line type of the OCRResultBlock
     */
    LINE(1),

    /**
     * Constant for the word type of the OCRResultBlock
     */
    WORD(2);

    /**
     * Lookup by numeric id is kept separate from the declaration order, so entries may be
     * reordered without changing how an id maps to a type.
     */
    companion object {

      /**
       * Finds the included enum entry OCR result block corresponding to the given id.
       *
       * @param id the parameter to find the needed element in the collection of values
       * @return  The enum entry OCR result block which id is equal to the passed parameter.
       * If there is no such element in the collection the PARAGRAPH block type will be returned.
       */
      @JvmStatic
      fun fromId(id: Int): OcrResultBlockType {
        // An unknown id never throws; it falls back to PARAGRAPH. For example, fromId(1) gives
        // LINE, while fromId(7) or fromId(-1) gives PARAGRAPH.
        return values().firstOrNull { it.id == id } ?: PARAGRAPH
      }
    }
  }
}
