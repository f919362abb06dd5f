package io.gallero.sdk.mrzscanner

import camera.BaseResultHandler
import camera.FrameHandler
import camera.ScanResult

import io.gallero.mrzscanner.model.MRZGenericDocument
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.IGalleroCameraView

import license.LicenseFeature
import manager.SapManagers

/**
 * Reads the MRZ of the preview frames of an [IGalleroCameraView] (inside the finder when the frame
 * has one) with an [MRZScanner] and hands each reading to the result handlers. The licence is
 * checked for each frame (the MRZ scanner has no feature of its own, so the licence as a whole); when
 * the check fails the handlers get a [ScanResult.FailureResult] with a [LicenseException] instead.
 */
class MRZScannerFrameHandler(private val scanner: MRZScanner) : FrameHandler() {

    private val sapManager = SapManagers.get()

    private val resultHandlers = LinkedHashSet<ResultHandler>()

    fun addResultHandler(handler: ResultHandler) {
        synchronized(resultHandlers) { resultHandlers.add(handler) }
    }

    private fun dispatchResult(result: ScanResult<MRZGenericDocument, LicenseException>): Boolean = processResult {
        synchronized(resultHandlers) { resultHandlers.fold(false) { taken, h -> h.handle(result) or taken } }
    }

    @Synchronized
    override fun handleFrame(previewFrame: PreviewFrame): Boolean {
        if (!sapManager.checkLicenseStatus(LicenseFeature.NoSdkFeature)) {
            dispatchResult(ScanResult.FailureResult(LicenseException(sapManager.licenseStatus.description)))
            return false
        }
        val document = scanner.recognizeMRZ(previewFrame.nv21, previewFrame.width, previewFrame.height,
            previewFrame.orientation, previewFrame.finderRect)
        return dispatchResult(ScanResult.SuccessResult(document))
    }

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
            val frameHandler = cameraView.getAttachedFrameHandler(MRZScannerFrameHandler::class.java)
                ?: MRZScannerFrameHandler(scanner)
            cameraView.addFrameHandler(frameHandler)
            return frameHandler
        }
    }
}
