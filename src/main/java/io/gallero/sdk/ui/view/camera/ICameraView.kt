package io.gallero.sdk.ui.view.camera


import camera.CameraModule
import camera.CameraPreviewMode
import camera.CaptureInfo

import io.gallero.sdk.AspectRatio
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionStatus
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Represents a general interface for a Camera screen of the SDK.
 *
 */
interface ICameraView {

    /**
     * Sets the [CameraModule] instance.
     *
     * @param cameraModule - [CameraModule] instance
     */
    fun setCameraModule(cameraModule: CameraModule)

    /**
     * Sets the camera preview mode.
     *
     * @param cameraPreviewMode - [CameraPreviewMode] enum value
     */
    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode)

    /**
     * Sets the camera orientation mode.
     *
     * @param cameraOrientationMode - [CameraOrientationMode] enum value
     */
    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    /**
     * Add [IPermissionViewModel] layer that provides access to observable permissions states
     *
     * @param permissionViewModel implementation of [IPermissionViewModel].
     */
    fun attachPermissionViewModel(permissionViewModel: IPermissionViewModel)

    /**
     * Add [ViewModel] layer that provides access to observable business state
     *
     * @param viewModel [ViewModel] that provide access to observable business state
     */
    fun attachViewModel(viewModel: ViewModel)

    /**
     * State the camera view observes and callbacks it sends back; flows are read, and user actions
     * are reported through the on* methods.
     */
    interface ViewModel {
        /**
         * This observable flow is started if the camera was successfully initialized.
         */
        val cameraOpened: StateFlow<Boolean>

        // When true, the view should stop handing new preview frames to processing.
        val stopNewFrames: StateFlow<Boolean>

        // Aspect ratios the snapped document is expected to match; see ignoreBadAspectRatio for
        // whether a mismatch is let through.
        val requiredAspectRatio: StateFlow<List<AspectRatio>>
        val ignoreBadAspectRatio: StateFlow<Boolean>

        /** It is a state of detector*/
        val detectionStatus: SharedFlow<DetectionStatus>

        /**
         * This observable flow is started when a new picture has been taken
         */
        val snapEvent: SharedFlow<Unit>

        /**
         * This observable flow is corresponds to image filter presence image filter type
         */
        val imageFilterType: StateFlow<ImageFilterType>

        /**
         * This observable flow is corresponds to flash presence on the screen
         */
        val flash: StateFlow<Boolean>

        /**
         * This observable flow is corresponds to shutter sound presence on the screen
         */
        val shutterSoundEnabled: StateFlow<Boolean>

        /**
         * This observable flow is corresponds to sensitivity of auto-snap
         */
        val autosnapSensitivity: StateFlow<Float?>

        /**
         * This observable flow is corresponds to auto-snapping mode on the screen
         */
        val autoSnapping: StateFlow<Boolean>

        // Multi-page mode keeps snapped pages in snappedPages and counts them in
        // snappedPagesCount, which should agree with that list's size.
        val multiPage: StateFlow<Boolean>
        // True while a snapped picture is still being processed.
        val pictureProcessing: StateFlow<Boolean>
        val snappedPagesCount: StateFlow<Int>
        val snappedPages: StateFlow<List<Page>>
        // When true, user guidance is shown regardless of other settings.
        val forceUserGuidance: StateFlow<Boolean>

        fun setIgnoreBadAspectRatio(enable: Boolean)
        fun onFlashClicked()
        fun onAutoSnappingClicked()
        fun onMultiPageClicked()
        fun onCancelClicked()
        fun onSavePagesClicked()
        fun onLicenseInvalid()
        fun onCameraOpened()
        fun onFinishCurrentState()
        // Receives the raw captured image bytes together with the capture metadata for the same
        // shot.
        fun pageSnapped(pictureBuffer: ByteArray, captureInfo: CaptureInfo)

        /**
         * update the state of detector when changed
         */
        fun updateDetectionStatus(state: DetectionStatus)
        // Contour detector the view uses for document detection on preview frames.
        val scanner: ContourDetector
        // Key code of a hardware button that triggers a snap; null means no hardware button is
        // bound.
        var hardwareButtonKeyCode: Int?
        var shutterButtonHidden: Boolean
    }

}
