package recognition

import camera.BaseResultHandler
import camera.RecognizerFrameHandler
import camera.ScanResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.IGalleroCameraView
import license.LicenseFeature
import recognizer.GenericDocumentRecognitionResult
import recognizer.GenericDocumentRecognizer

/**
 * Hands the camera's preview frames to a [GenericDocumentRecognizer] and its results to the
 * result handlers. Each frame is checked against the licence (OCR feature) first; without it the
 * handlers get a [ScanResult.FailureResult] with a [LicenseException] and nothing is read.
 */
class GenericDocumentFrameHandler(private val recognizer: GenericDocumentRecognizer) :
    RecognizerFrameHandler<GenericDocumentRecognitionResult>(LicenseFeature.OCR) {

    fun addResultHandler(handler: ResultHandler) = addHandler(handler)

    fun clearResultHandlers() = clearHandlers()

    /**
     * finderRect is in upright pixels, after the frame has been turned by its orientation. The
     * recognizer is synchronized, so frames are read one at a time.
     */
    override fun recognize(previewFrame: PreviewFrame): GenericDocumentRecognitionResult = recognizer.recognize(
        previewFrame.nv21, previewFrame.width, previewFrame.height, previewFrame.orientation, previewFrame.finderRect)

    /**
     * A fun interface, so a lambda can serve as a handler.
     */
    fun interface ResultHandler : BaseResultHandler<GenericDocumentRecognitionResult, LicenseException>

    companion object {
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, recognizer: GenericDocumentRecognizer) =
            GenericDocumentFrameHandler(recognizer).also { cameraView.addFrameHandler(it) }
    }
}
