package io.gallero.sdk.exceptions.ocr

import java.io.IOException

/**
 * The OCR language data (blobs) that a recognition needs are not in the OCR data directory.
 */
class OcrBlobException(message: String) : IOException(message)
