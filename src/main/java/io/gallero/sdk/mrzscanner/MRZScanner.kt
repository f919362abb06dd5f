package io.gallero.sdk.mrzscanner

import android.graphics.Rect

import io.gallero.mrzscanner.MRZRecognizer
import io.gallero.mrzscanner.model.MRZGenericDocument

/**
 * The SDK's MRZ scanner, handed out by the SDK component: reads the machine readable zone of a
 * camera frame through [MRZRecognizer]. The licence is checked by its caller, the
 * [MRZScannerFrameHandler], for each frame.
 */
class MRZScanner(private val recognizer: MRZRecognizer = MRZRecognizer()) {

    /**
     * Reads the MRZ of an NV21 frame turned clockwise by [orientation] degrees; with a [finderRect]
     * (in the turned frame's pixels) only inside it.
     */
    fun recognizeMRZ(nv21: ByteArray, width: Int, height: Int, orientation: Int, finderRect: Rect? = null): MRZGenericDocument =
        if (finderRect == null) recognizer.recognizeMRZ(nv21, width, height, orientation)
        else recognizer.recognizeInAreaNV21(nv21, width, height, orientation, finderRect, true)
}
