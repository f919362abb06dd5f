package checkrecognizer

import camera.BaseResultHandler
import camera.RecognizerFrameHandler
import camera.ScanResult
import check.CheckRecognizer
import check.CheckResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.IGalleroCameraView
import license.LicenseFeature

/**
 * Runs the preview frames of the camera view through the [CheckRecognizer], once the licence
 * check of each frame passes (else it hands on a [ScanResult.FailureResult] with the
 * [LicenseException]). A paused or disabled handler lets frames pass.
 */
class CheckFrameHandler(private val checkRecognizer: CheckRecognizer) :
    RecognizerFrameHandler<CheckResult>(LicenseFeature.NoSdkFeature) {

    fun interface ResultCallback : BaseResultHandler<CheckResult, LicenseException>

    /**
     * Volatile because setPaused may be called from a thread other than the one running
     * handleFrame. The next frame handled after the write sees the new value.
     */
    @Volatile
    private var paused = false

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    /** The one callback set here, beside the handlers added by [addResultHandler]. */
    fun setResultCallback(callback: ResultCallback?) = setCallback(callback)

    fun addResultHandler(handler: ResultCallback) = addHandler(handler)

    /**
     * While paused, this returns false at once. Neither the base class's licence check nor
     * recognize runs for that frame.
     */
    override fun handleFrame(previewFrame: PreviewFrame): Boolean = !paused && super.handleFrame(previewFrame)

    /**
     * The frame's NV21 bytes, width, height and orientation are passed on as they come, with no
     * copy or rotation here.
     */
    override fun recognize(previewFrame: PreviewFrame): CheckResult = checkRecognizer.recognizeNv21(
        previewFrame.nv21, previewFrame.width, previewFrame.height, previewFrame.orientation)

    companion object {
        // The handler is added to the camera view inside create. That happens before the caller
        // can set a callback or add handlers.
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, checkRecognizer: CheckRecognizer): CheckFrameHandler =
            CheckFrameHandler(checkRecognizer).also { cameraView.addFrameHandler(it) }
    }
}
