/*
 * Defines the contract between the camera view and its view model. The view receives both view
 * models, the orientation mode and the camera module. The view model exposes state flows and
 * callbacks for frames, results and button presses.
 */
package io.gallero.sdk.ui.view.mc

import medicalcertificate.MedicalCertificateScanner
import model.MedicalCertificateResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import camera.CameraModule
import camera.CaptureInfo
import camera.ScanResult
import kotlinx.coroutines.flow.MutableStateFlow

interface IMedicalCertificateRecognizerView {
    fun attachViewModel(viewModel: ViewModel)
    fun attachPermissionViewModel(permissionViewModel: IPermissionViewModel)
    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)
    fun setCameraModule(module: CameraModule)

    /**
     * All state is exposed as MutableStateFlow, so both the view and the view model can read and
     * write flags such as flash, hint and processing.
     */
    interface ViewModel {
        val shouldProcessFrames: MutableStateFlow<Boolean>
        val hint: MutableStateFlow<String>
        val pictureProcessing: MutableStateFlow<Boolean>
        val flash: MutableStateFlow<Boolean>
        val cameraOpened: MutableStateFlow<Boolean>
        val showErrorDialog: MutableStateFlow<Boolean>
        val scanner: MedicalCertificateScanner

        fun medicalCertificateSnapped(frameData: ByteArray, captureInfo: CaptureInfo)
        fun onFlashClicked()
        fun onResult(scanResult: ScanResult<MedicalCertificateResult, LicenseException>)
        fun onCancelClicked()
        fun onRetryClicked()
        fun onSnapping()
    }
}
