package io.gallero.sdk.hicscanner

import camera.BaseResultHandler
import camera.FrameHandler
import camera.ScanResult
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.IGalleroCameraView
import license.LicenseFeature
import manager.SapManagers

/**
 * Reads health insurance cards on the preview frames of an [IGalleroCameraView] (inside the
 * frame's finder) with a [HealthInsuranceCardScanner] and hands each frame's result to the result
 * handlers. The licence is checked on every frame; without it the handlers get a
 * [ScanResult.FailureResult] with a [LicenseException] and the frame is not read.
 */
class HealthInsuranceCardScannerFrameHandler(internal val scanner: HealthInsuranceCardScanner) : FrameHandler() {

    private val sapManager = SapManagers.get()

    private val resultHandlers = LinkedHashSet<ResultHandler>()

    fun addResultHandler(handler: ResultHandler) {
        synchronized(resultHandlers) { resultHandlers.add(handler) }
    }

    private fun dispatchResult(result: ScanResult<HealthInsuranceCardRecognitionResult, LicenseException>): Boolean =
        processResult {
            synchronized(resultHandlers) { resultHandlers.fold(false) { taken, h -> h.handle(result) or taken } }
        }

    @Synchronized
    override fun handleFrame(previewFrame: FrameHandler.PreviewFrame): Boolean {
        if (!sapManager.checkLicenseStatus(LicenseFeature.TextLineRecognition)) {
            dispatchResult(ScanResult.FailureResult(LicenseException(sapManager.licenseStatus.description)))
            return false
        }
        val result = scanner.recognizeFromNV21(previewFrame.nv21, previewFrame.width, previewFrame.height,
            previewFrame.orientation, previewFrame.finderRect)
        return dispatchResult(ScanResult.SuccessResult(result))
    }

    /**
     * Gets the result of each frame read.
     */
    fun interface ResultHandler : BaseResultHandler<HealthInsuranceCardRecognitionResult, LicenseException>

    companion object {
        /**
         * Attaches a health insurance card frame handler to [cameraView] (the one already attached,
         * if any) and returns it.
         */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, scanner: HealthInsuranceCardScanner): HealthInsuranceCardScannerFrameHandler {
            val frameHandler = cameraView.getAttachedFrameHandler(HealthInsuranceCardScannerFrameHandler::class.java)
                ?: HealthInsuranceCardScannerFrameHandler(scanner)
            cameraView.addFrameHandler(frameHandler)
            return frameHandler
        }
    }
}
