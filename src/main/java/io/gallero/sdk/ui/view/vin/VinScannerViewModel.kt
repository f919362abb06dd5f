/*
 * Connects the VIN camera view to navigation: it holds camera, frame and flash state in
 * `MutableStateFlow`s and passes navigation events to a `RouterImpl`, whose `navEvents` it
 * exposes. `vinScanned` receives each scanner result and handles it in a `viewModelScope`
 * coroutine, because `navigate` suspends. A license failure routes to `InvalidLicense`. An
 * accepted VIN sets `stopNewFrames` and then navigates with a copy of the result.
 */
package io.gallero.sdk.ui.view.vin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.utils.Router
import io.gallero.sdk.ui.utils.RouterImpl
import camera.ScanResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import vin.scanner.VinScanResult
import vin.scanner.VinScanner

class VinScannerViewModel(
    override val scanner: VinScanner
) : ViewModel(), IVinScannerCameraView.ViewModel, Router {

    /**
     * Every `navigate` call is forwarded to this router, so `navEvents` is the one stream carrying
     * both cancel and scan events.
     */
    private val router = RouterImpl()
    override val navEvents = router.navEvents

    override val cameraOpened: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Becomes true once an accepted VIN is found and goes back to false on a license failure;
     * nothing else here resets it.
     */
    override val stopNewFrames: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val flash: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private suspend fun performCancel() {
        navigate(CommonNavigationEvent.Cancel)
    }

    override fun onCancelClicked() {
        viewModelScope.launch { performCancel() }
    }

    override fun onFlashClicked() {
        // Each click inverts the current value, so two clicks return it to where it started.
        flash.value = !flash.value
    }

    fun pause() {
        // Only the camera flag changes; flash and `stopNewFrames` keep their values.
        cameraOpened.value = false
    }

    fun setFlashEnabled(enabled: Boolean) {
        flash.value = enabled
    }

    override suspend fun <T : Event> navigate(event: T) {
        router.navigate(event)
    }

    override fun vinScanned(result: ScanResult<VinScanResult, LicenseException?>) {
        // The coroutine belongs to `viewModelScope`, so a result arriving after the ViewModel is
        // cleared is not handled.
        viewModelScope.launch {
            when (result) {
                is ScanResult.FailureResult -> {
                    stopNewFrames.value = false
                    navigate(CommonNavigationEvent.InvalidLicense)
                }
                is ScanResult.SuccessResult -> {
                    // A success with a failed validation or blank raw text is ignored, and frames
                    // keep coming.
                    result.value.let {
                        // For example, a `rawText` of three spaces with `validationSuccessful`
                        // true is still skipped, because `isNotBlank` is false.
                        if (it.validationSuccessful && it.rawText.isNotBlank()) {
                            // Pause scanning immediately after result is found
                            stopNewFrames.value = true
                            // Hand over a fresh copy of the scan result
                            navigate(
                                VinScannerNavigationEvent.VinScanned(
                                    VinScanResult(it.rawText, it.confidenceValue, it.validationSuccessful)
                                )
                            )
                        }
                    }
                }
            }
        }
    }

}
