/*
 * Defines the contract between an MRZ camera view and its view model. The view receives a camera
 * module, the scanning and permission view models, and an orientation mode. The view model exposes
 * the scanner and the flash, camera-open and frame-stop states, and it receives scan results and
 * button clicks.
 */
package io.gallero.sdk.ui.view.mrz

import camera.CameraModule
import camera.ScanResult
import io.gallero.mrzscanner.model.MRZGenericDocument
import io.gallero.sdk.LicenseException
import io.gallero.sdk.mrzscanner.MRZScanner
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import kotlinx.coroutines.flow.StateFlow

interface IMRZCameraView {
    interface ViewModel {
        val scanner: MRZScanner
        val flash: StateFlow<Boolean>
        val cameraOpened: StateFlow<Boolean>
        val stopNewFrames: StateFlow<Boolean>
        /**
         * Receives each scan outcome, typed as either a document or a license error.
         */
        fun mrzCodeScanned(result: ScanResult<MRZGenericDocument, LicenseException>)
        fun onFlashClicked()

        fun onCancelClicked()
    }

    fun setCameraModule(cameraModule: CameraModule)
    fun attachViewModel(viewModel: ViewModel)
    fun attachPermissionViewModel(viewModel: IPermissionViewModel)
    fun setCameraOrientationMode(orientation: CameraOrientationMode)
}
