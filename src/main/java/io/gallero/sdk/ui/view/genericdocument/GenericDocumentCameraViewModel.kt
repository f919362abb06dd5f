/*
 * Runs a generic-document camera screen by linking a scanning session, a document recognizer and a
 * router. The init block wires the session's flows into screen state: a permission grant is pushed
 * into the session as scan-ready state, the session's paused state drives stopNewFrames, and ready
 * and recognition signals update scanningStep. Camera callbacks pass successful recognitions to
 * the session, and a failed scan leads to a license navigation. UI actions send navigation events
 * through the router on viewModelScope.
 */
package io.gallero.sdk.ui.view.genericdocument

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.genericdocument.entity.RootDocumentType
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.utils.Router
import io.gallero.sdk.ui.utils.RouterImpl
import io.gallero.sdk.ui.view.base.PermissionEvents
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging.LoggerFactory
import recognizer.GenericDocumentRecognitionResult
import recognizer.GenericDocumentRecognizer
import camera.ScanResult

class GenericDocumentCameraViewModel(
    private val scanningSession: GenericDocumentScanningSession,
    private val genericDocumentRecognizer: GenericDocumentRecognizer,
) : ViewModel(), IGenericDocumentCameraView.ViewModel, Router {
    private val router = RouterImpl()

    override val cameraOpened = MutableStateFlow(false)
    override val stopNewFrames = MutableStateFlow(false)
    override val flash = MutableStateFlow(false)

    override val scanningStep = MutableStateFlow(DocumentRecognitionStep.NOT_READY)

    val onPermissionGranted = MutableStateFlow(false)

    init {
        // The scanner getter reads the constructor parameter directly, so it works here even
        // though it is declared later; 80f holds until setSharpnessAcceptanceFactor changes it.
        scanner.setAcceptedSharpnessScore(GENERIC_DOCUMENT_SCANNER_ACCEPTED_SHARPNESS_SCORE)

        onPermissionGranted
            .onEach(scanningSession::pushScanReadyState)
            .launchIn(viewModelScope)

        scanningSession.observeScanningPausedState()
            .onEach { stopNewFrames.value = it }
            .launchIn(viewModelScope)

        // catch sits after onEach, so an exception thrown in processScanningState is logged, and
        // collection of this flow then ends.
        scanningSession.observeScanReadyState()
            .onEach(::processScanningState)
            .catch { LoggerFactory.getLogger().logException(it) }
            .launchIn(viewModelScope)

        scanningSession.observeDocumentRecognitionResults()
            .onEach(::processRecognitionResult)
            .catch { LoggerFactory.getLogger().logException(it) }
            .launchIn(viewModelScope)
    }

    private fun processRecognitionResult(state: DocumentRecognitionState) {
        // For now we only update state of current step.
        scanningStep.value = state.step
    }

    private fun processScanningState(isReady: Boolean) {
        // Only the first ready signal while the step is NOT_READY moves it to INITIAL; later false
        // values never reset it to NOT_READY.
        if (scanningStep.value == DocumentRecognitionStep.NOT_READY && isReady) {
            scanningStep.value = DocumentRecognitionStep.INITIAL
        }
    }

    override fun documentScanned(
        result: ScanResult<GenericDocumentRecognitionResult, LicenseException>
    ) {
        if (result is ScanResult.SuccessResult) {
            val documentRecognitionResult = result.value
            // Recognitions with any status other than Success are dropped without notice.
            if (documentRecognitionResult.status == GenericDocumentRecognitionResult.Status.Success) {
                scanningSession.pushNewDocumentRecognitionResult(documentRecognitionResult)
            }
        } else if (result is ScanResult.FailureResult) {
            // navigate suspends, so it is launched on viewModelScope instead of being called from
            // this callback.
            viewModelScope.launch { navigate(CommonNavigationEvent.InvalidLicense) }
        }
    }

    override fun setAcceptedDocumentTypes(documentTypes: List<RootDocumentType>) =
        scanner.setAcceptedDocumentTypes(documentTypes)

    override fun setSharpnessAcceptanceFactor(sharpnessScore: Float) =
        scanner.setAcceptedSharpnessScore(sharpnessScore)

    override val navEvents: SharedFlow<Event>
        get() = router.navEvents
    override val scanner: GenericDocumentRecognizer
        get() = genericDocumentRecognizer

    override suspend fun <T : Event> navigate(event: T) = router.navigate(event)

    override fun onActivateCameraPermission() {
        viewModelScope.launch {
            navigate(PermissionEvents.ShowCameraPermissionSetting)
        }
    }

    override fun onCancelClicked() {
        viewModelScope.launch { navigate(CommonNavigationEvent.Cancel) }
    }

    override fun onFlashClicked() {
        // This toggles the current value, and setFlashEnabled can also overwrite it directly.
        flash.value = !flash.value
    }

    fun pause() {
        // Only the camera flag is cleared; flash, scanningStep and the session are left unchanged.
        cameraOpened.value = false
    }

    fun setFlashEnabled(flashEnabled: Boolean) {
        flash.value = flashEnabled
    }

    companion object {
        const val GENERIC_DOCUMENT_SCANNER_ACCEPTED_SHARPNESS_SCORE = 80f
    }
}
