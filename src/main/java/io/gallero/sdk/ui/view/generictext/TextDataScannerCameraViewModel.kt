/*
 * Drives one text scanning step from camera results to navigation. setStep must run first: it
 * stores the step in currentStep and configures the GenericTextRecognizer with the step's
 * matching, validation, cleanup and symbol rules. Each scan result then either emits a
 * step-scanned event with stopNewFrames raised or emits an invalid-license event. Flash,
 * camera-open and frame-stop state are held in MutableStateFlows, and navigation is delegated to a
 * RouterImpl owned by this view model.
 */
package io.gallero.sdk.ui.view.generictext

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Router
import io.gallero.sdk.ui.utils.RouterImpl
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStepResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import camera.ScanResult
import textrecognition.CleanRecognitionResultCallback
import textrecognition.GenericTextResult
import textrecognition.GenericTextRecognizer
import textrecognition.ValidationCallback

class TextDataScannerCameraViewModel(
    override val scanner: GenericTextRecognizer
) : ViewModel(),
    ITextDataCameraView.ViewModel,
    Router by RouterImpl() {

    override val cameraOpened: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override val stopNewFrames: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override val flash: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override lateinit var currentStep: MutableStateFlow<TextDataScannerStep>

    /**
     * Blocks the calling thread until navigation returns. A success with a null value is ignored.
     * A valid result with non-blank text raises stopNewFrames before navigating, so frames stop
     * while the step result is handled. Invalid or blank text changes nothing, and scanning goes
     * on. Reading currentStep here throws if setStep was never called.
     */
    override fun genericTextScanned(result: ScanResult<GenericTextResult, LicenseException>) = runBlocking {
        when (result) {
            is ScanResult.SuccessResult -> {
                val actualValue = result.value ?: return@runBlocking

                if (actualValue.isValid && !actualValue.text.isBlank()) {
                    stopNewFrames.value = true
                    navigate(
                        TextDataScannerNavigationEvent.TextDataScannerStepScanned(
                            TextDataScannerStepResult(
                                tag = currentStep.value.stepTag,
                                text = actualValue.text,
                                confidence = actualValue.confidence
                            )
                        )
                    )
                }
            }

            is ScanResult.FailureResult -> {
                stopNewFrames.value = false
                navigate(CommonNavigationEvent.InvalidLicense)
            }
        }
    }

    override fun onFlashClicked() {
        flash.value = !flash.value
    }

    override fun onCancelClicked() {
        // Launched in viewModelScope, so the cancel navigation is dropped if the view model is
        // cleared first.
        viewModelScope.launch {
            performCancel()
        }
    }

    private suspend fun performCancel() {
        navigate(CommonNavigationEvent.Cancel)
    }

    override fun onCleared() {
        super.onCleared()
    }

    fun pause() {
        cameraOpened.value = false
    }

    /**
     * currentStep is lateinit; reading it before setStep throws, so callers check this first.
     */
    internal fun isInitialized(): Boolean = ::currentStep.isInitialized

    fun setFlashEnabled(enabled: Boolean) {
        flash.value = enabled
    }

    fun setStep(step: TextDataScannerStep) {
        // A new flow replaces the old one rather than updating its value, so anything still
        // holding the previous flow keeps the old step.
        this.currentStep = MutableStateFlow(step)
        scanner.setShouldMatchSubstring(step.shouldMatchSubstring)
        scanner.setValidator(
            step.pattern,
            step.validationCallback?.run { ValidationCallback { validate(it) } })
        scanner.setCleanRecognitionResultCallback(
            step.cleanRecognitionResultCallback?.run { CleanRecognitionResultCallback { process(it) } }
        )
        scanner.setAllowedSymbols(step.allowedSymbols)
    }
}
