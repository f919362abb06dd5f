package io.gallero.ocr.model

/**
 * Ocr Result Page.
 */
public data class OcrPage
/**
 * Constructs a new OCR Page Model
 */
internal constructor(
  /**
   * Plain text.
   */
  val text: String,

  /**
   * Result paragraphs.
   */
  val paragraphs: List<OcrResultBlock>,

  /**
   * Result lines.
   */
  val lines: List<OcrResultBlock>,

  /**
   * Result words.
   */
  val words: List<OcrResultBlock>
)
