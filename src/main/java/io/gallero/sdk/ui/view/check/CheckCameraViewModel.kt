package io.gallero.sdk.ui.view.check

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import camera.CaptureInfo
import camera.ScanResult
import check.CheckRecognizer
import check.CheckResult
import checkstandard.CheckStandard
import io.gallero.sdk.LicenseException
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.ui.coroutines.IDispatchersProvider
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Router
import io.gallero.sdk.ui.utils.RouterImpl
import io.gallero.sdk.ui.view.check.configuration.CheckUserGuidanceStrings
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Camera-screen state for check recognition; all view state is exposed as state flows, and
 * navigation goes through the delegated router. Preview frames only guide the user (and report an
 * invalid licence); the snapped still picture is recognized, and a successful result is stored in
 * the repository and handed on by id ([CheckNavigationEvent.CheckRecognized]). An unsuccessful one
 * resumes scanning.
 */
class CheckCameraViewModel(
    override val checkRecognizer: CheckRecognizer,
    override val contourDetector: ContourDetector,
    override val imageProcessor: ImageProcessor,
    private val dispatchersProvider: IDispatchersProvider,
    private val checkRecognizerResultRepository: ResultRepository<CheckResult>
) : ViewModel(), ICheckRecognizerView.ViewModel, Router by RouterImpl() {

    companion object {
        /** first hint delay time in msec */
        const val FIRST_HINT_DELAY_TIME = 3000
    }

    /** The recognition of the snapped picture; a new snap cancels the previous one. */
    private var recognitionJob: Job? = null

    /**
     * This is read each time a hint is set. Replacing it does not change the hint already showing,
     * only later ones. A null string shows as an empty hint.
     */
    var hintValues: CheckUserGuidanceStrings = CheckUserGuidanceStrings()

    override val cameraOpened = MutableStateFlow(false)
    override val hint = MutableStateFlow("")
    override val flash = MutableStateFlow(false)
    override val pictureProcessing = MutableStateFlow(false)
    override val shouldProcessFrames = MutableStateFlow(true)
    override val captureHighResolutionImage = MutableStateFlow(true)

    /** Start of the current scanning session; the scanning hint shows only after the delay. */
    private var timestamp = System.currentTimeMillis()

    init {
        // A StateFlow emits only on change. Each real open or close restarts the hint delay.
        // Closing clears the hint and stops frame handling, and reopening starts again at
        // startScanning.
        cameraOpened
            .onEach { opened ->
                timestamp = System.currentTimeMillis()
                hint.value = if (opened) hintValues.startScanning ?: "" else ""
                shouldProcessFrames.value = opened
            }
            .launchIn(viewModelScope)
    }

    override fun onCheckSnapped(data: ByteArray, captureInfo: CaptureInfo) {
        // Frame handling stops before recognition begins. Otherwise preview results could
        // overwrite the processing hint, because onCheckRecognized sets a hint only while frames
        // are handled.
        pictureProcessing.value = true
        shouldProcessFrames.value = false
        recognitionJob?.cancel()
        recognitionJob = viewModelScope.launch(dispatchersProvider.background) {
            hint.value = hintValues.processing ?: ""
            val result = checkRecognizer.recognizeJpeg(data, captureInfo.imageOrientation)
            if (result.success) {
                // On success, pictureProcessing stays true and frames stay off. The screen is left
                // through navigation.
                navigate(CheckNavigationEvent.CheckRecognized(checkRecognizerResultRepository.addResult(result)))
            } else {
                // No check read: back to scanning.
                hint.value = hintValues.startScanning ?: ""
                pictureProcessing.value = false
                // Frames resume only if the camera is still open, so a pause during recognition is
                // not undone.
                shouldProcessFrames.value = cameraOpened.value
            }
        }
    }

    override fun onCheckRecognized(result: ScanResult<CheckResult, LicenseException>) {
        when (result) {
            is ScanResult.FailureResult -> viewModelScope.launch { navigate(CommonNavigationEvent.InvalidLicense) }
            is ScanResult.SuccessResult -> {
                // The scanning hint needs three things: a found polygon, frames being handled, and
                // more than FIRST_HINT_DELAY_TIME (3000 ms) since the camera opened. Until then
                // startScanning stays up.
                if (result.value.polygon.isNotEmpty() && shouldProcessFrames.value &&
                    System.currentTimeMillis() - timestamp > FIRST_HINT_DELAY_TIME
                ) {
                    hint.value = hintValues.scanning ?: ""
                }
            }
        }
    }

    override fun setAcceptedCheckStandards(acceptedCheckStandards: List<CheckStandard>) {
        checkRecognizer.setAcceptedCheckStandards(acceptedCheckStandards)
    }

    override fun onCancelClicked() {
        viewModelScope.launch { navigate(CommonNavigationEvent.Cancel) }
    }

    override fun onFlashClicked() {
        flash.value = !flash.value
    }

    /** The camera is about to snap. */
    override fun onSnapping() {
        hint.value = hintValues.capturing ?: ""
    }

    /** Pause preview */
    fun pause() {
        cameraOpened.value = false
    }

    fun setFlashEnabled(enabled: Boolean) {
        flash.value = enabled
    }

    fun setCaptureHighResolutionImage(enabled: Boolean) {
        captureHighResolutionImage.value = enabled
    }
}
