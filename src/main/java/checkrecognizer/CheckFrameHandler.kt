package checkrecognizer

import camera.BaseResultHandler
import camera.FrameHandler
import camera.ScanResult
import check.CheckRecognizer
import check.CheckResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.IGalleroCameraView
import license.LicenseFeature
import manager.SapManagers

/**
 * Runs the preview frames of the camera view through the [CheckRecognizer], once the licence
 * check of each frame passes (else it hands on a [ScanResult.FailureResult] with the
 * [LicenseException]). A paused or disabled handler lets frames pass.
 */
class CheckFrameHandler(private val checkRecognizer: CheckRecognizer) : FrameHandler() {

    /** Told each frame's result; returns true when it has taken it. */
    fun interface ResultCallback : BaseResultHandler<CheckResult, LicenseException>

    @Volatile
    private var paused = false

    @Volatile
    private var resultCallback: ResultCallback? = null

    private val resultHandlers = java.util.concurrent.CopyOnWriteArrayList<ResultCallback>()

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun setResultCallback(callback: ResultCallback?) {
        resultCallback = callback
    }

    /** Adds a handler told every result besides the result callback (the auto-snapping controller). */
    fun addResultHandler(handler: ResultCallback) {
        resultHandlers.add(handler)
    }

    override fun handleFrame(previewFrame: PreviewFrame): Boolean {
        if (paused) return false
        val sapManager = SapManagers.get()
        if (!sapManager.checkLicenseStatus(LicenseFeature.NoSdkFeature)) {
            dispatch(ScanResult.FailureResult(LicenseException(sapManager.licenseStatus.description)))
            return false
        }
        val result = checkRecognizer.recognizeNv21(previewFrame.nv21, previewFrame.width, previewFrame.height, previewFrame.orientation)
        return dispatch(ScanResult.SuccessResult(result))
    }

    private fun dispatch(result: ScanResult<CheckResult, LicenseException>): Boolean = processResult {
        var taken = false
        resultHandlers.forEach { taken = taken or it.handle(result) }
        (resultCallback?.handle(result) ?: false) or taken
    }

    companion object {
        /** A new handler for [checkRecognizer], attached to [cameraView]. */
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, checkRecognizer: CheckRecognizer): CheckFrameHandler =
            CheckFrameHandler(checkRecognizer).also { cameraView.addFrameHandler(it) }
    }
}
