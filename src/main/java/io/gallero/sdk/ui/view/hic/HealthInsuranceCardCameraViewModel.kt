/*
 * Holds the screen state for the health insurance card camera and turns scan results and button
 * taps into navigation events sent through the delegated router. A camera view reads three boolean
 * state flows: whether the camera is open, whether frame processing should stop, and whether the
 * flash is on. Each scan result is handled in its own coroutine in viewModelScope. A successful
 * detection stops frames and then navigates with the result, and a failure navigates to the
 * invalid-license event.
 */
package io.gallero.sdk.ui.view.hic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import camera.ScanResult
import io.gallero.hicscanner.model.HealthInsuranceCardDetectionStatus
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Router
import io.gallero.sdk.ui.utils.RouterImpl
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class HealthInsuranceCardCameraViewModel(
    override val scanner: HealthInsuranceCardScanner
) : ViewModel(), IHealthInsuranceCardCameraView.ViewModel, Router by RouterImpl() {

    override val cameraOpened = MutableStateFlow(false)

    override val stopNewFrames = MutableStateFlow(false)

    override val flash = MutableStateFlow(false)

    init {
        // Runs once per view model instance, before the view can deliver any scan result.
        scanner.clear()
    }

    override fun healthInsuranceCardScanned(
        result: ScanResult<HealthInsuranceCardRecognitionResult, LicenseException?>
    ) {
        viewModelScope.launch {
            // A success with a null value, or with any status other than SUCCESS, changes nothing,
            // so frames keep flowing and scanning goes on.
            when (result) {
                is ScanResult.FailureResult -> {
                    // Clears the stop flag before leaving for the invalid-license route.
                    stopNewFrames.value = false
                    navigate(CommonNavigationEvent.InvalidLicense)
                }
                is ScanResult.SuccessResult -> {
                    result.value?.let { detectionResult ->
                        if (detectionResult.status == HealthInsuranceCardDetectionStatus.SUCCESS) {
                            // Set before navigating, so the view stops sending frames and a later
                            // frame cannot trigger a second scanned event.
                            stopNewFrames.value = true
                            navigate(
                                EhicNavigationEvent.HealthInsuranceCardScanned(
                                    detectionResult
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onCancelClicked() {
        viewModelScope.launch { performCancel() }
    }

    override fun onFlashClicked() {
        // Toggles the current value; for example, false becomes true and a second tap makes it
        // false again.
        flash.value = !flash.value
    }

    fun setFlashEnabled(enabled: Boolean) {
        flash.value = enabled
    }

    fun pause() {
        // Only clears the flag; nothing in this class sets cameraOpened back to true.
        cameraOpened.value = false
    }

    private suspend fun performCancel() {
        navigate(CommonNavigationEvent.Cancel)
    }

}
