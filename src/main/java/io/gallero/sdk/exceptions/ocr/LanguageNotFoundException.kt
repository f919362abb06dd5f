/*
 * IllegalArgumentException subtype raised when an OCR language isn't found.
 */
package io.gallero.sdk.exceptions.ocr

class LanguageNotFoundException(msg: String) : IllegalArgumentException(msg)
