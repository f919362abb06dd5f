/*
 * Defines the contract between the check recognition view and its view model. The view model
 * exposes screen state as StateFlows for the view to observe, and the recognizer and image tools
 * the view needs. It also takes callbacks from the view for user taps and camera events. The view
 * is wired up through the attach and set methods.
 */
package io.gallero.sdk.ui.view.check

import io.gallero.sdk.LicenseException
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import checkstandard.CheckStandard
import camera.CameraModule
import camera.CaptureInfo
import camera.ScanResult
import kotlinx.coroutines.flow.StateFlow
import check.CheckRecognizer
import check.CheckResult

interface ICheckRecognizerView {

    interface ViewModel {
        val flash: StateFlow<Boolean>
        val pictureProcessing: StateFlow<Boolean>
        val cameraOpened: StateFlow<Boolean>
        val shouldProcessFrames: StateFlow<Boolean>
        val captureHighResolutionImage: StateFlow<Boolean>
        val hint: StateFlow<String>

        val checkRecognizer: CheckRecognizer

        val contourDetector: ContourDetector
        val imageProcessor: ImageProcessor

        fun onCancelClicked()
        fun onFlashClicked()
        fun onSnapping()
        /**
         * Receives the raw bytes of a captured picture together with the camera's capture info.
         */
        fun onCheckSnapped(data: ByteArray, captureInfo: CaptureInfo)
        /**
         * Takes a scan outcome typed with CheckResult for success and LicenseException for
         * failure.
         */
        fun onCheckRecognized(result: ScanResult<CheckResult, LicenseException>)
        fun setAcceptedCheckStandards(acceptedCheckStandards: List<CheckStandard>)
    }

    fun attachViewModel(viewModel: ViewModel)
    fun setCameraModule(cameraModule: CameraModule)
    fun attachPermissionViewModel(permissionViewModel: IPermissionViewModel)

    fun setCameraOrientationMode(mode: CameraOrientationMode)
}
