/*
 * Drives the medical certificate camera screen: state flows hold camera, hint, flash, processing
 * and error-dialog state for the view, and view callbacks update them. Opening the camera resets
 * the hint timer, shows the start hint and turns on frame processing, while closing it clears the
 * hint and stops frames. A snapped picture is scanned on a background dispatcher. A successful
 * result is stored in the repository and navigated to, and a failure shows the error dialog and
 * closes the camera.
 */
package io.gallero.sdk.ui.view.mc

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import medicalcertificate.MedicalCertificateScanner
import model.MedicalCertificateResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.coroutines.IDispatchersProvider
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Router
import io.gallero.sdk.ui.utils.RouterImpl
import io.gallero.sdk.ui.view.mc.configuration.MedicalCertificateUserGuidanceStrings
import camera.CaptureInfo
import camera.ScanResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Navigation is delegated to a RouterImpl instance, so every navigate call here goes through it.
 */
class MedicalCertificateCameraViewModel(
    override var scanner: MedicalCertificateScanner,
    private val dispatchersProvider: IDispatchersProvider,
    private val resultRepository: ResultRepository<MedicalCertificateResult>
) : ViewModel(), IMedicalCertificateRecognizerView.ViewModel,
    Router by RouterImpl() {

    companion object {
        /** first hint delay time in msec */
        const val FIRST_HINT_DELAY_TIME = 3000
    }

    /**
     * Holds the running scan of a snapped picture, so a new snap can cancel it.
     */
    private var savingJob: Job? = null

    var hintValues: MedicalCertificateUserGuidanceStrings = MedicalCertificateUserGuidanceStrings()

    /** Camera is opened */
    override val cameraOpened = MutableStateFlow(false)

    /** Current user guidance hint */
    override val hint = MutableStateFlow("")

    /** Is flash enabled */
    override val flash = MutableStateFlow(false)

    /** Is picture processing in progress */
    override val pictureProcessing = MutableStateFlow(false)

    /** Should process preview frames and run the recognition sequence */
    override val shouldProcessFrames = MutableStateFlow(true)

    /** if photo saved with error */
    override val showErrorDialog = MutableStateFlow(false)


    /**
     * Start of the first-hint delay window; it is reset whenever the camera opens.
     */
    private var timestamp = System.currentTimeMillis()

    var returnCroppedDocument = true
    var recognizePatientInfo = true

    init {
        // StateFlow emits only on change, so setting cameraOpened to the value it already has does
        // not run this block again.
        cameraOpened
            .onEach { opened ->
                hint.value = if (opened) {
                    resetTimestamp()
                    hintValues.startScanning ?: ""
                } else {
                    ""
                }
                shouldProcessFrames.value = opened
            }
            .launchIn(viewModelScope)
    }

    /** Close screen */
    private suspend fun performCancel() {
        navigate(CommonNavigationEvent.Cancel)
    }

    private fun resetTimestamp() {
        timestamp = System.currentTimeMillis()
    }

    // PICTURE CALLBACK

    override fun medicalCertificateSnapped(image: ByteArray, captureInfo: CaptureInfo) {
        pictureProcessing.value = true
        shouldProcessFrames.value = false
        // Cancelling first means only the latest snapped picture can reach navigation or the error
        // dialog.
        savingJob?.cancel()
        savingJob = viewModelScope.launch(dispatchersProvider.background) {
            hint.value = hintValues.processing ?: ""
            // A null scan result is treated the same as an unsuccessful one.
            val result = scanner.scan(
                image,
                captureInfo.imageOrientation,
                returnCroppedDocument = returnCroppedDocument,
                recognizePatientInfo = recognizePatientInfo,
                recognizeBarcode = true
            ) ?: MedicalCertificateResult(success = false)
            if (result.success) {
                val wrapped = resultRepository.addResult(result)
                val event = MedicalCertificateNavigationEvent.MedicalCertificateScanned(wrapped)
                navigate(event)
            } else {
                hint.value = ""
                pictureProcessing.value = false
                shouldProcessFrames.value = false
                showErrorDialog.value = true
                // Closing the camera also makes the init collector clear the hint and keep frame
                // processing off until cameraOpened becomes true again.
                cameraOpened.value = false
            }
        }
    }

    // VIEW INTERFACE

    /** User touch to cancel button */
    override fun onCancelClicked() {
        viewModelScope.launch {
            performCancel()
        }
    }

    /** User touch flash button */
    override fun onFlashClicked() {
        flash.value = !flash.value
    }

    /** Perform, if view get results from Scanner */
    override fun onResult(result: ScanResult<MedicalCertificateResult, LicenseException>) {

        if (result is ScanResult.SuccessResult) {
            // Example: the camera opens at t and a success arrives at t+3500 ms; since 3500 >
            // 3000, the scanning hint replaces the start hint, while at t+2000 the start hint
            // stays. The shouldProcessFrames check keeps this from overwriting the processing hint
            // after a snap.
            if (System.currentTimeMillis() - timestamp > FIRST_HINT_DELAY_TIME && shouldProcessFrames.value) {
                hint.value = hintValues.scanning ?: ""
            }
        } else if (result is ScanResult.FailureResult) {
            viewModelScope.launch { navigate(CommonNavigationEvent.InvalidLicense) }
        }
    }

    /**
     * Only hides the dialog; the camera stays closed until cameraOpened is set to true again.
     */
    override fun onRetryClicked() {
        showErrorDialog.value = false
    }

    /** User touch to shutter button */
    override fun onSnapping() {
        hint.value = hintValues.capturing ?: ""
    }

    /** Pause preview */
    fun pause() {
        cameraOpened.value = false
        showErrorDialog.value = false
    }

    /** Enable/Disable flash after start preview*/
    fun setFlashEnabled(enabled: Boolean) {
        flash.value = enabled
    }

}
