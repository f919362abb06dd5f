/*
 * Declares the contract between a VIN-scanning camera view and the view model that drives it. The
 * view is handed a view model, a camera module, an orientation mode and a permission view model.
 * The view model supplies the scanner and observable flash, frame-stopping and camera-open flags.
 */
package io.gallero.sdk.ui.view.vin

import camera.CameraModule
import camera.ScanResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import kotlinx.coroutines.flow.StateFlow
import vin.scanner.VinScanResult
import vin.scanner.VinScanner

interface IVinScannerCameraView {

    fun attachViewModel(viewModel: ViewModel)

    fun setCameraModule(cameraModule: CameraModule)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun attachPermissionViewModel(permissionViewModel: IPermissionViewModel)

    interface ViewModel {

        val scanner: VinScanner

        val flash: StateFlow<Boolean>

        val stopNewFrames: StateFlow<Boolean>

        val cameraOpened: StateFlow<Boolean>

        /**
         *  Call these methods whenever user interacts with the UI.
         */
        fun onCancelClicked()

        // Receives each scan outcome, whose error type is a nullable LicenseException.
        fun vinScanned(result: ScanResult<VinScanResult, LicenseException?>)

        fun onFlashClicked()
    }
}
