package io.gallero.sdk.ui.view.hic

import camera.CameraModule
import camera.ScanResult
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import kotlinx.coroutines.flow.StateFlow

/**
 * Interface of a health insurance card camera view
 */
interface IHealthInsuranceCardCameraView {

    /**
     * ViewModel interface that is used in Camera View UI
     */
    interface ViewModel {
        /**
         * Indicates whether the camera is opened
         */
        val cameraOpened: StateFlow<Boolean>

        /**
         * Indicates the flashlight status
         */
        val flash: StateFlow<Boolean>

        /**
         * Indicates whether new frames should stop being processed
         */
        val stopNewFrames: StateFlow<Boolean>

        /**
         * Health insurance card scanner
         */
        val scanner: HealthInsuranceCardScanner

        /**
         * Get notified about new results
         */
        fun healthInsuranceCardScanned(result: ScanResult<HealthInsuranceCardRecognitionResult, LicenseException?>)

        /**
         * User wants the flashlight
         */
        fun onFlashClicked()

        /**
         * User wants to cancel his scanning - he wants to close the UI
         */
        fun onCancelClicked()
    }

    /**
     * Sets permission viewmodel
     */
    fun attachPermissionViewModel(permissionViewModel: IPermissionViewModel)

    /**
     * Sets camera view model (screen state)
     */
    fun attachViewModel(viewModel: ViewModel)

    /**
     * Sets camera module (frames source)
     */
    fun setCameraModule(cameraModule: CameraModule)

    /**
     * Sets camera orientation mode
     */
    fun setCameraOrientationMode(mode: CameraOrientationMode)

}
