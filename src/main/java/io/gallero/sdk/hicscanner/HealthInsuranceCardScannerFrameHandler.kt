package io.gallero.sdk.hicscanner

import camera.BaseResultHandler
import camera.RecognizerFrameHandler
import camera.ScanResult
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.IGalleroCameraView
import license.LicenseFeature

/**
 * Reads health insurance cards on the preview frames of an [IGalleroCameraView] (inside the
 * frame's finder) with a [HealthInsuranceCardScanner] and hands each frame's result to the result
 * handlers. The licence is checked on every frame; without it the handlers get a
 * [ScanResult.FailureResult] with a [LicenseException] and the frame is not read.
 */
class HealthInsuranceCardScannerFrameHandler(internal val scanner: HealthInsuranceCardScanner) :
    RecognizerFrameHandler<HealthInsuranceCardRecognitionResult>(LicenseFeature.TextLineRecognition) {

    fun addResultHandler(handler: ResultHandler) = addHandler(handler)

    /**
     * Runs only after the licence check passes. With a finderRect, only the finder's area is read.
     */
    override fun recognize(previewFrame: PreviewFrame): HealthInsuranceCardRecognitionResult = scanner.recognizeFromNV21(
        previewFrame.nv21, previewFrame.width, previewFrame.height, previewFrame.orientation, previewFrame.finderRect)

    /**
     * Receives each frame's result, or a LicenseException failure when the licence check fails.
     */
    fun interface ResultHandler : BaseResultHandler<HealthInsuranceCardRecognitionResult, LicenseException>

    companion object {
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, scanner: HealthInsuranceCardScanner): HealthInsuranceCardScannerFrameHandler {
            // An already attached handler is reused and keeps its own scanner; the given [scanner]
            // is then not used, and both callers share its result handlers.
            val frameHandler = cameraView.getAttachedFrameHandler(HealthInsuranceCardScannerFrameHandler::class.java)
                ?: HealthInsuranceCardScannerFrameHandler(scanner)
            cameraView.addFrameHandler(frameHandler)
            return frameHandler
        }
    }
}
