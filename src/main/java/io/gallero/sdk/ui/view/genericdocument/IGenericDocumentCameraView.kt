/*
 * Contract between a document camera view and its view model. The view is given the view model, a
 * permission view model, an orientation mode and a camera module. It reports scans through
 * documentScanned and exposes flash, camera-opened, frame-stopping and step flows.
 */
package io.gallero.sdk.ui.view.genericdocument

import camera.CameraModule
import camera.ScanResult

import io.gallero.genericdocument.entity.RootDocumentType
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

import kotlinx.coroutines.flow.StateFlow

import recognizer.GenericDocumentRecognitionResult
import recognizer.GenericDocumentRecognizer

interface IGenericDocumentCameraView {
    fun attachViewModel(viewModel: ViewModel)
    interface ViewModel {
        fun setAcceptedDocumentTypes(documentTypes: List<RootDocumentType>)
        val scanner: GenericDocumentRecognizer
        fun documentScanned(newResult: ScanResult<GenericDocumentRecognitionResult, LicenseException>)

        fun onCancelClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()
        fun setSharpnessAcceptanceFactor(sharpnessAcceptanceFactor: Float)
        val flash: StateFlow<Boolean>
        val cameraOpened: StateFlow<Boolean>
        val stopNewFrames: StateFlow<Boolean>

        // Uses the same step values that the scanning session computes.
        val scanningStep: StateFlow<DocumentRecognitionStep>
    }

    fun attachPermissionViewModel(viewModel: IPermissionViewModel)

    fun setCameraOrientationMode(orientationMode: CameraOrientationMode)

    fun setCameraModule(cameraModule: CameraModule)


}
