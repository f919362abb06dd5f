package io.gallero.sdk.ui.view.generictext

import textrecognition.GenericTextRecognizer
import textrecognition.GenericTextResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
import camera.CameraModule
import camera.ScanResult
import kotlinx.coroutines.flow.StateFlow

/**
 * UI module for text data scanning
 */
interface ITextDataCameraView {
    /**
     * Sets camera orientation mode. See [CameraOrientationMode]
     *
     * @param orientationMode
     */
    fun setCameraOrientationMode(orientationMode: CameraOrientationMode)

    /**
     * Sets custom [CameraModule] for accessing and managing camera.
     *
     * @param cameraModule
     */
    fun setCameraModule(cameraModule: CameraModule)

    /**
     * Binds text data scanner ViewModel to the view.
     *
     * @param viewModel Instance of implemented interface [ITextDataCameraView.ViewModel].
     */
    fun attachViewModel(viewModel: ViewModel)

    /**
     * Binds permission ViewModel to the view.
     *
     * @param permissionViewModel Instance of implemented interface [IPermissionViewModel].
     */
    fun attachPermissionViewModel(permissionViewModel: IPermissionViewModel)

    /**
     * Interface for View's ViewModel.
     *
     * @property currentStep Data Flow information about the current step.
     * @property flash Data Flow indicator for flash module status.
     * @property scanner Instance of [GenericTextRecognizer] for getting frames.
     * @property cameraOpened Data flow indicator for camera module open state change.
     * @property stopNewFrames Data flow indicator for pausing or resuming scanning.
     *
     */
    interface ViewModel {
        // Null while no step is active.
        val currentStep: StateFlow<TextDataScannerStep?>
        val flash: StateFlow<Boolean>
        // Recognizer that scanned frames are passed to.
        val scanner: GenericTextRecognizer
        // Set from the camera permission state by the hosting activity.
        val cameraOpened: StateFlow<Boolean>
        // When true, new camera frames are not processed.
        val stopNewFrames: StateFlow<Boolean>

        fun onFlashClicked()
        fun onCancelClicked()

        // Receives each recognition outcome from the camera view; a failed license check arrives
        // as a LicenseException inside the result rather than being thrown.
        fun genericTextScanned(result: ScanResult<GenericTextResult, LicenseException>)
    }

}
