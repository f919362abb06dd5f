package io.gallero.sdk.mrzscanner

import camera.BaseResultHandler
import camera.RecognizerFrameHandler
import camera.ScanResult

import io.gallero.mrzscanner.model.MRZGenericDocument
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.IGalleroCameraView

import license.LicenseFeature

/**
 * Reads the MRZ of the preview frames of an [IGalleroCameraView] (inside the finder when the frame
 * has one) with an [MRZScanner] and hands each reading to the result handlers. The licence is
 * checked for each frame (the MRZ scanner has no feature of its own, so the licence as a whole); when
 * the check fails the handlers get a [ScanResult.FailureResult] with a [LicenseException] instead.
 */
class MRZScannerFrameHandler(private val scanner: MRZScanner) :
    RecognizerFrameHandler<MRZGenericDocument>(LicenseFeature.NoSdkFeature) {

    fun addResultHandler(handler: ResultHandler) = addHandler(handler)

    /**
     * finderRect is in the turned frame's pixels, as recognizeMRZ expects; null reads the whole
     * frame.
     */
    override fun recognize(previewFrame: PreviewFrame): MRZGenericDocument = scanner.recognizeMRZ(
        previewFrame.nv21, previewFrame.width, previewFrame.height, previewFrame.orientation, previewFrame.finderRect)

    /**
     * Receives the MRZ readings, or the licence failure, of each frame.
     */
    fun interface ResultHandler : BaseResultHandler<MRZGenericDocument, LicenseException>

    companion object {
        /**
         * Attaches an [MRZScannerFrameHandler] over [scanner] to [cameraView] (the one already
         * attached, if any) and returns it.
         */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, scanner: MRZScanner): MRZScannerFrameHandler {
            // An attached handler wins: it keeps its own scanner, [scanner] goes unused, and two
            // attaches share one handler and its result handlers.
            val frameHandler = cameraView.getAttachedFrameHandler(MRZScannerFrameHandler::class.java)
                ?: MRZScannerFrameHandler(scanner)
            cameraView.addFrameHandler(frameHandler)
            return frameHandler
        }
    }
}
