package io.gallero.sdk.hicscanner

import android.graphics.Rect
import io.gallero.hicscanner.HICRecognizer
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult

/**
 * Reads the back of a European health insurance card from camera frames with [HICRecognizer]
 * (made over the blob store's OCR data directory, see `SdkComponent.ehicScanner`). The licence is
 * checked by [HealthInsuranceCardScannerFrameHandler] before each frame.
 */
class HealthInsuranceCardScanner(private val recognizer: HICRecognizer) {

    /**
     * Reads an NV21 frame, turned clockwise by [orientation] degrees, inside [finderRect] (pixels
     * of the turned frame) when one is given.
     */
    fun recognizeFromNV21(nv21: ByteArray, width: Int, height: Int, orientation: Int, finderRect: Rect?): HealthInsuranceCardRecognitionResult =
        if (finderRect == null) recognizer.detectAndRecognizeFromNV21(nv21, width, height, orientation)
        else recognizer.detectAndRecognizeInAreaFromNV21(nv21, width, height, finderRect, orientation)

    /** Drops the fields kept from earlier frames, so that the next card is read afresh. */
    fun clear() = recognizer.clear()
}
