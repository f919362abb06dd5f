package textrecognition

import camera.BaseResultHandler
import camera.RecognizerFrameHandler
import camera.ScanResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.IGalleroCameraView
import license.LicenseFeature

/**
 * Hands each preview frame of a camera view to a [GenericTextRecognizer] and its results to the
 * [ResultListener]s; made and attached by [create]. Each frame first checks the licence
 * (text line recognition): without it the listeners get a [ScanResult.FailureResult].
 */
class GenericTextFrameHandler(private val recognizer: GenericTextRecognizer) :
    RecognizerFrameHandler<GenericTextResult>(LicenseFeature.TextLineRecognition) {

    fun interface ResultListener : BaseResultHandler<GenericTextResult, LicenseException>

    fun addResultListener(listener: ResultListener) = addHandler(listener)

    /** Hands [result] to the listeners as a frame's reading would be; true when one took it. */
    fun handleResult(result: ScanResult<GenericTextResult, LicenseException>): Boolean = dispatch(result)

    /**
     * Called for frames that passed the licence check; gives null when the finder held no text.
     */
    override fun recognize(previewFrame: PreviewFrame): GenericTextResult? = recognizer.scanNv21(
        previewFrame.nv21, previewFrame.width, previewFrame.height, previewFrame.orientation, previewFrame.finderRect)

    companion object {
        /**
         * The handler is attached to the view before it is returned, so listeners added after
         * create may miss the first frames.
         */
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, recognizer: GenericTextRecognizer): GenericTextFrameHandler =
            GenericTextFrameHandler(recognizer).also { cameraView.addFrameHandler(it) }
    }
}
