/*
 * Defines the contract between the license plate camera view and its state holder. The view
 * attaches a ViewModel and a permission model, observes StateFlows for the camera, flash, frame
 * and confirmation state, and reports user actions and scan results back through the callbacks.
 */
package io.gallero.sdk.ui.view.licenseplate

import licenseplate.LicensePlateScanner
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import camera.CameraModule
import camera.ScanResult
import kotlinx.coroutines.flow.StateFlow

interface ILicensePlateCameraView {
  fun attachViewModel(viewModel: ViewModel)
  fun attachPermissionViewModel(permissionModel: IPermissionViewModel)
  fun setCameraOrientationMode(mode: CameraOrientationMode)
  fun setCameraModule(cameraModule: CameraModule)


  interface ViewModel {
    val cameraOpened: StateFlow<Boolean>
    val flash: StateFlow<Boolean>
    val stopNewFrames: StateFlow<Boolean>
    val scanner: LicensePlateScanner
    val confirmationState: StateFlow<ConfirmationState>
    fun onCancelClicked()
    fun onFlashClicked()
    fun licensePlateScanned(result: ScanResult<LicensePlateScanner.Result, LicenseException>)
    // BaseLicensePlateScannerActivity calls this just before it shows the confirmation dialog.
    fun onResultConfirmationPending()
    fun onCleanRecognitionQueue()
    fun onConfirmationRemoved()
    fun onRestartScanning()

    enum class ConfirmationState {
      NOT_SHOWN, PENDING, REMOVED
    }
  }
}
