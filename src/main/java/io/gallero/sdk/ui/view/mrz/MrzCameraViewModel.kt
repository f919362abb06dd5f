/*
 * Takes camera scan results and confirms an MRZ document only after it matches an earlier
 * recognized frame. Successful recognitions that find no match are kept in a short list. A match
 * is pushed to the scanning session and sent as a navigation event, and then the list is cleared.
 * State flows hold the camera, frame-stop and flash flags. A license failure leads to the
 * invalid-license event.
 */
package io.gallero.sdk.ui.view.mrz

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.mrzscanner.model.MRZGenericDocument
import io.gallero.sdk.LicenseException
import io.gallero.sdk.mrzscanner.MRZScanner
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Router
import io.gallero.sdk.ui.utils.RouterImpl
import camera.ScanResult
import java.util.LinkedList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MrzCameraViewModel(
    val mrzScanner: MRZScanner,
    private val mrzScanningSession: MrzScanningSession
) : ViewModel(), Router by RouterImpl(), IMRZCameraView.ViewModel {

    var singleCodeScanningMode = true

    // viewModel states
    override val cameraOpened = MutableStateFlow(false)
    override val stopNewFrames = MutableStateFlow(false)
    override val flash = MutableStateFlow(false)

    /**
     * Recognized documents still waiting for a match, oldest first.
     */
    private val accumulatedResults: MutableList<MRZGenericDocument> = LinkedList()
    private fun adjustAccumulationSize() {
        // Runs after each add. With 3 entries, adding a fourth makes the size 4, so the oldest is
        // removed and 3 remain between frames.
        if (accumulatedResults.size >= KEPT_ACCUMULATED_FRAMES_COUNT) accumulatedResults.removeFirst()
    }

    // true when an earlier frame holds every field of the new result with the same text and type
    private fun processAccumulationResults(newValue: MRZGenericDocument): Boolean = newValue.document?.fields?.run {
        accumulatedResults.any { doc ->
            all { f1 -> doc.document?.fields?.any { f2 -> f1.value?.text == f2.value?.text && f1.type.name == f2.type.name } ?: false }
        }
    } ?: false

    fun pause() {
        cameraOpened.value = false
    }

    override val scanner: MRZScanner get() = mrzScanner

    override fun mrzCodeScanned(result: ScanResult<MRZGenericDocument, LicenseException>) {
        viewModelScope.launch {
            when (result) {
                is ScanResult.SuccessResult -> {
                    result.value.let { value ->
                        if (value.recognitionSuccessful) {
                            if (processAccumulationResults(value)) {
                                if (singleCodeScanningMode) stopNewFrames.value = true

                                mrzScanningSession.pushNewMrzScanningResult(value)
                                navigate(MrzNavigationEvent.MrzScanned(value))
                                // Clearing means the next confirmation needs two fresh matching
                                // frames.
                                accumulatedResults.clear()
                            }
                            else {
                                accumulatedResults.add(value)
                                adjustAccumulationSize()
                            }
                        }
                    }
                }
                is ScanResult.FailureResult -> {
                    // A failure clears the frame stop before the invalid-license event is sent.
                    stopNewFrames.value = false
                    navigate(CommonNavigationEvent.InvalidLicense)
                }
            }
        }
    }

    override fun onCancelClicked() {
        viewModelScope.launch {
            navigate(CommonNavigationEvent.Cancel)
        }
    }

    override fun onFlashClicked() {
        flash.value = !flash.value
    }

    companion object {
        const val KEPT_ACCUMULATED_FRAMES_COUNT = 4
    }

    fun setFlashEnabled(flashEnabled: Boolean) {
        flash.value = flashEnabled
    }
}
