package recognition

import camera.BaseResultHandler
import camera.FrameHandler
import camera.ScanResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.IGalleroCameraView
import license.LicenseFeature
import manager.SapManagers
import recognizer.GenericDocumentRecognitionResult
import recognizer.GenericDocumentRecognizer

/**
 * Hands the camera's preview frames to a [GenericDocumentRecognizer] and its results to the
 * result handlers. Each frame is checked against the licence (OCR feature) first; without it the
 * handlers get a [ScanResult.FailureResult] with a [LicenseException] and nothing is read.
 */
class GenericDocumentFrameHandler(private val recognizer: GenericDocumentRecognizer) : FrameHandler() {

    private val sapManager = SapManagers.get()
    private val resultHandlers = LinkedHashSet<ResultHandler>()

    fun addResultHandler(handler: ResultHandler) {
        synchronized(resultHandlers) { resultHandlers.add(handler) }
    }

    fun clearResultHandlers() {
        synchronized(resultHandlers) { resultHandlers.clear() }
    }

    private fun dispatchResult(result: ScanResult<GenericDocumentRecognitionResult, LicenseException>) =
        processResult {
            synchronized(resultHandlers) { resultHandlers.fold(false) { taken, h -> h.handle(result) or taken } }
        }

    @Synchronized
    override fun handleFrame(previewFrame: PreviewFrame): Boolean {
        if (!sapManager.checkLicenseStatus(LicenseFeature.OCR)) {
            return dispatchResult(ScanResult.FailureResult(LicenseException(sapManager.licenseStatus.description)))
        }
        return dispatchResult(ScanResult.SuccessResult(recognizer.recognize(
            previewFrame.nv21, previewFrame.width, previewFrame.height, previewFrame.orientation, previewFrame.finderRect)))
    }

    /** Receives the frame handler's results. */
    fun interface ResultHandler : BaseResultHandler<GenericDocumentRecognitionResult, LicenseException>

    companion object {
        /** A new handler over [recognizer], attached to [cameraView]'s frames. */
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, recognizer: GenericDocumentRecognizer) =
            GenericDocumentFrameHandler(recognizer).also { cameraView.addFrameHandler(it) }
    }
}
