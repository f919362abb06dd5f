/*
 * Holds the camera screen state as state flows and turns scanner callbacks into navigation events.
 * The scanner's enabled flag follows cameraOpened, so pause and camera opening switch recognition
 * off and on. stopNewFrames is raised on an accepted scan or a pending confirmation and lowered on
 * restart or failure. Navigation goes through the delegated Router, whose navigate is suspending,
 * so each caller launches it in viewModelScope.
 */
package io.gallero.sdk.ui.view.licenseplate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import licenseplate.LicensePlateScanner
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Router
import io.gallero.sdk.ui.utils.RouterImpl
import io.gallero.sdk.ui.view.licenseplate.entity.toRtuResult
import camera.ScanResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class LicensePlateScannerCameraViewModel constructor(
    override var scanner: LicensePlateScanner
) : ViewModel(),
    ILicensePlateCameraView.ViewModel,
    Router by RouterImpl() {

    override val cameraOpened = MutableStateFlow(false)
    override val stopNewFrames = MutableStateFlow(false)
    override val flash = MutableStateFlow(false)
    override val confirmationState: MutableStateFlow<ILicensePlateCameraView.ViewModel.ConfirmationState> =
        MutableStateFlow(ILicensePlateCameraView.ViewModel.ConfirmationState.NOT_SHOWN)

    /**
     * Scanning starts disabled; it follows cameraOpened from then on.
     */
    init {
        scanner.setScanningEnabled(false)
        // StateFlow delivers its current value to a new collector, so this first re-applies false
        // and then mirrors each later change until viewModelScope is cancelled.
        cameraOpened.onEach { scanner.setScanningEnabled(it) }.launchIn(viewModelScope)
    }

    private suspend fun performCancel() {
        navigate(CommonNavigationEvent.Cancel)
    }

    fun pause() {
        cameraOpened.value = false
    }

    override fun licensePlateScanned(result: ScanResult<LicensePlateScanner.Result, LicenseException>) {
        viewModelScope.launch {
            when (result) {
                is ScanResult.SuccessResult -> {
                    // A success with a null value is ignored and leaves stopNewFrames unchanged.
                    result.value?.let {
                        // Only valid results with non-blank text are reported
                        if (!it.isValid || it.text.isBlank()) return@launch
                        // Frames are stopped before navigating; for example, a valid result with
                        // text "AB123" raises stopNewFrames and then emits LicensePlateScanned.
                        stopNewFrames.value = true
                        navigate(LicensePlateNavigationEvent.LicensePlateScanned(it.toRtuResult()))
                    }
                }
                is ScanResult.FailureResult -> {
                    // A license failure lowers stopNewFrames and emits InvalidLicense instead of a
                    // scan event.
                    stopNewFrames.value = false
                    navigate(CommonNavigationEvent.InvalidLicense)
                }
            }
        }
    }

    override fun onCancelClicked() {
        viewModelScope.launch {
            performCancel()
        }
    }

    override fun onCleanRecognitionQueue() {
        scanner.clearRecognitionQueue()
    }

    override fun onConfirmationRemoved() {
        confirmationState.value = ILicensePlateCameraView.ViewModel.ConfirmationState.NOT_SHOWN
    }

    override fun onFlashClicked() {
        flash.value = !flash.value
    }

    override fun onRestartScanning() {
        // REMOVED is distinct from NOT_SHOWN, which only onConfirmationRemoved sets.
        confirmationState.value = ILicensePlateCameraView.ViewModel.ConfirmationState.REMOVED
        stopNewFrames.value = false
    }

    override fun onResultConfirmationPending() {
        confirmationState.value = ILicensePlateCameraView.ViewModel.ConfirmationState.PENDING
        // Frames stay stopped while the result waits for confirmation, until onRestartScanning
        // lowers the flag again.
        stopNewFrames.value = true
    }

    fun setFlashEnabled(flashEnabled: Boolean) {
        flash.value = flashEnabled
    }

}
