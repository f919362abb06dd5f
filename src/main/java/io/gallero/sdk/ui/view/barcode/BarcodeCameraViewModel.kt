/*
 * Holds the settings of a barcode camera screen, pushes them into the detector when the camera
 * opens, and turns each detection result into navigation events. Setters only store values in
 * fields, and updateBarcodeScannerConfig reads those fields only from onCameraOpened, so
 * configuration must be set before the camera opens. barcodeScanned drops results during the
 * initial delay and passes the rest to handleSuccessDetect, which branches on
 * barcodeImageGenerationType. NONE navigates at once or through a confirmation dialog, VIDEO_FRAME
 * first saves the preview frame, and CAPTURED_IMAGE caches the result until pageSnapped saves the
 * taken picture. The view observes the exposed state flows and collects navEvents from the router
 * delegate.
 */
package io.gallero.sdk.ui.view.barcode

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.LicenseException
import io.gallero.sdk.barcode.BarcodeFilter
import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.barcode.entity.BarcodeDensity
import io.gallero.sdk.barcode.entity.BarcodeDocumentFormat
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScannerAdditionalConfig
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.EngineMode
import io.gallero.sdk.barcode.entity.Gs1Handling
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm
import io.gallero.sdk.ui.coroutines.IDispatchersProvider
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.utils.Router
import io.gallero.sdk.ui.utils.RouterImpl
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeImageGenerationType
import io.gallero.sdk.ui.view.interactor.SaveBarcodePreviewFrameUseCase
import io.gallero.sdk.ui.view.interactor.SaveBarcodeTakenPictureUseCase
import camera.ScanResult
import logging.LoggerFactory
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Implements Router by forwarding navEvents and navigate to routerDelegate, so the view and the
 * ViewModel share one event stream.
 */
class BarcodeCameraViewModel(
    override val scanner: GalleroBarcodeDetector,
    private val saveBarcodeTakenPictureUseCase: SaveBarcodeTakenPictureUseCase,
    private val saveBarcodePreviewFrameUseCase: SaveBarcodePreviewFrameUseCase,
    private val barcodeScanningSession: BarcodeScanningSession,
    private val dispatchersProvider: IDispatchersProvider
) : ViewModel(),
    IBarcodeCameraView.ViewModel,
    Router {

    /**
     * Every navigation call in this class goes through this single instance, and the view collects
     * the same instance's navEvents.
     */
    private val routerDelegate = RouterImpl()

    /**
     * Zero disables the auto-close timer; any other value is read only when the camera opens.
     */
    private var autoCloseTimeInSeconds: Int = 0
    /**
     * Assigned only in startAutoCloseTimer and never cleared here, so the timeout starts at most
     * once per ViewModel, even if the camera reopens.
     */
    private var autoCloseTimer: Job? = null
    private var automaticSelectionEnabled: Boolean = false
    /**
     * Null means the setter was never called, and updateBarcodeScannerConfig then leaves the
     * detector's accepted document formats unchanged.
     */
    private var barcodeDocumentFormatsFilter: List<BarcodeDocumentFormat>? = null
    private var barcodeEngineMode: EngineMode = EngineMode.NextGen
    /**
     * Null means the detector's barcode format list is left unchanged, as with the document
     * formats above.
     */
    private var barcodeFormatsFilter: List<BarcodeFormat>? = null
    private var barcodeImageGenerationType: BarcodeImageGenerationType = BarcodeImageGenerationType.NONE
    /**
     * Written only in CAPTURED_IMAGE mode, where each new result replaces the old one; pageSnapped
     * reads it after saving the picture.
     */
    private var cachedBarcodeResult: BarcodeScanningResult? = null
    private var codeDensity: BarcodeDensity = BarcodeScannerAdditionalConfig.DEFAULT_CODE_DENSITY
    private var confirmationDialogEnabled: Boolean = false
    /**
     * Not used for waiting here; it is only copied into every scanned or selected navigation
     * event.
     */
    private var delayAfterScanMs: Long = 0L
    private var gs1HandlingMode: Gs1Handling = BarcodeScannerAdditionalConfig.DEFAULT_GS1_DECODING_HANDLING
    private var autoStopOnSuccess: Boolean = true
    private var initialScanDelayMs: Long = 0L
    private var minimum1DQuietZoneSize: Int = BarcodeScannerAdditionalConfig.DEFAULT_MIN_1D_QUIET_ZONE_SIZE
    private var lowPowerMode: Boolean = false
    private var minimumTextLength: Int = BarcodeScannerAdditionalConfig.DEFAULT_MIN_TEXT_LENGTH
    private var maximumTextLength: Int = BarcodeScannerAdditionalConfig.DEFAULT_MAX_TEXT_LENGTH
    private var msiPlesseyChecksumAlgorithms: EnumSet<MSIPlesseyChecksumAlgorithm> = BarcodeScannerAdditionalConfig.DEFAULT_MSI_PLESSEY_CHECKSUM_ALGORITHMS
    /**
     * Wall-clock time in milliseconds up to which results are discarded; for example, a camera
     * opened at 1,000,000 with a 500 ms initial delay ignores results up to and including
     * 1,000,500.
     */
    private var skipFramesUntil: Long = 0L
    private var stripCheckDigits: Boolean = false

    override val cameraOpened = MutableStateFlow(value = false)
    /**
     * True tells the view to stop delivering new frames; success handling, confirmation and
     * restart all toggle it.
     */
    override val stopNewFrames = MutableStateFlow(value = false)
    override val confirmationState = MutableStateFlow(value = IBarcodeCameraView.ViewModel.ConfirmationState.NOT_SHOWN)
    override val flash = MutableStateFlow(value = false)
    override val autoSnapEnabled = MutableStateFlow(value = false)
    /**
     * Unlike the plain fields, this is a flow, so a filter set later reaches observers at once
     * without reopening the camera.
     */
    override val barcodeFilter = MutableStateFlow<IBarcodeFilter>(BarcodeFilter())

    /**
     * Handles the successful detection of a barcode
     * through the camera controller
     *
     * @param barcodeScanningResult the scanning result to process
     */
    private suspend fun handleSuccessDetect(barcodeScanningResult: BarcodeScanningResult) {
        // Empty results return early, before any navigation and before the session is updated.
        if (barcodeScanningResult.barcodeItems.isEmpty())
            return

        when (barcodeImageGenerationType) {
            BarcodeImageGenerationType.NONE -> {
                // The camera keeps running after a hit when autoStopOnSuccess is false.
                stopNewFrames.value = autoStopOnSuccess
                if (autoStopOnSuccess) {
                    // With a confirmation dialog, the result is forwarded only after
                    // onResultConfirmed, not here.
                    if (confirmationDialogEnabled) {
                        stopNewFrames.value = true
                        navigate(
                            event =
                            BarcodeNavigationEvents.ShowConfirmationDialog(
                                barcodeScanningResult = barcodeScanningResult
                            )
                        )
                    } else {
                        navigate(
                            event =
                            BarcodeNavigationEvents.BarcodeScanned(
                                barcodeScanningResult = barcodeScanningResult,
                                delayAfterScanMs = delayAfterScanMs
                            )
                        )
                    }
                } else if (automaticSelectionEnabled) {
                    navigate(
                        event =
                        BarcodeNavigationEvents.BarcodesSelected(
                            barcodeItems = barcodeScanningResult.barcodeItems,
                            stopCamera = true,
                            delayAfterScanMillis = delayAfterScanMs
                        )
                    )
                }
            }
            BarcodeImageGenerationType.VIDEO_FRAME -> {
                // Navigation for this mode happens in savePreviewFrameAndFinish after the frame is
                // written; a result without previewFrame causes no navigation.
                stopNewFrames.value = autoStopOnSuccess
                barcodeScanningResult.previewFrame?.also { bitmap ->
                    savePreviewFrameAndFinish(
                        result = barcodeScanningResult,
                        bitmap = bitmap
                    )
                }
            }
            BarcodeImageGenerationType.CAPTURED_IMAGE -> {
                // Nothing is navigated here; the result waits for pageSnapped, and a later result
                // overwrites it.
                cachedBarcodeResult = barcodeScanningResult
            }
            else -> { /* ignore */ }
        }
        // Each non-empty result reaches the session whatever the mode, after the branch above has
        // run.
        barcodeScanningSession.pushNewBarcodeScanningResult(scanningResult = barcodeScanningResult)
    }

    /**
     * Handles a barcode scanning result delivered
     * by the camera
     *
     * @param result the detected results
     */
    override fun barcodeScanned(result: ScanResult<BarcodeScanningResult?, LicenseException>) {
        // A coroutine is needed because handleSuccessDetect and navigate suspend.
        viewModelScope.launch {
            // Skip frames until the initial scan delay has passed
            if (System.currentTimeMillis() <= skipFramesUntil) {
                return@launch
            }
            when (result) {
                is ScanResult.SuccessResult -> {
                    // A success carrying a null value is silently ignored.
                    result.value?.run {
                        handleSuccessDetect(
                            barcodeScanningResult =
                            this
                        )
                    }
                }
                is ScanResult.FailureResult -> navigate(event = CommonNavigationEvent.InvalidLicense)
            }
        }
    }

    /**
     * Callback to notify the ui that the camera
     * has been opened
     */
    override fun onCameraOpened() {
        // Configuration is applied only here, so setters called while the camera is open take
        // effect only on the next open.
        updateBarcodeScannerConfig()
        startAutoCloseTimer()

        // The skip window is measured from camera open; with initialScanDelayMs 0, only results
        // stamped at or before the open time are dropped.
        skipFramesUntil = System.currentTimeMillis() + initialScanDelayMs
    }

    /**
     * Callback to notify the ui that the cancel button
     * has been clicked
     */
    override fun onCancelClicked() {
        viewModelScope.launch {
            // performCancel with false sends the plain cancel event rather than the timeout event.
            performCancel(isTimeout = false)
        }
    }

    override fun onConfirmationRemoved() {
        // Resets the dialog state after the view has finished removing it.
        confirmationState.value = IBarcodeCameraView.ViewModel.ConfirmationState.NOT_SHOWN
    }

    override fun onFlashClicked() {
        flash.value = !flash.value
    }

    override fun onRestartScanning() {
        // REMOVED tells the view to take the dialog down, and frames resume at once.
        confirmationState.value = IBarcodeCameraView.ViewModel.ConfirmationState.REMOVED
        stopNewFrames.value = false
    }

    override fun onResultConfirmationPending() {
        confirmationState.value = IBarcodeCameraView.ViewModel.ConfirmationState.PENDING
        // Frames stay stopped while the user decides.
        stopNewFrames.value = true
    }

    override fun onResultConfirmed(result: BarcodeScanningResult) {
        viewModelScope.launch {
            // The state is reset only after the navigation event has been emitted.
            navigate(
                event =
                BarcodeNavigationEvents.BarcodeScanned(
                    barcodeScanningResult = result,
                    delayAfterScanMs = delayAfterScanMs
                )
            )
            confirmationState.value = IBarcodeCameraView.ViewModel.ConfirmationState.NOT_SHOWN
        }
    }

    /**
     * Reports the selected barcode item to the
     * client
     *
     * @param barcodeItem the selected barcode
     */
    override fun onSelectionOverlayBarcodeClicked(barcodeItem: BarcodeItem) {
        viewModelScope.launch {
            // stopCamera is false, so scanning continues and further items can be tapped.
            navigate(
                event =
                BarcodeNavigationEvents.BarcodesSelected(
                    barcodeItems = listOf(barcodeItem),
                    stopCamera = false,
                    delayAfterScanMillis = delayAfterScanMs
                )
            )
        }
    }

    /**
     * Stores a taken picture and adds
     * the persisted barcode result to it
     *
     * @param image the taken picture
     * @param imageOrientation orientation of the image
     */
    override fun pageSnapped(
        image: ByteArray,
        imageOrientation: Int
    ) {
        // Frames follow autoStopOnSuccess here, as in the success handler.
        stopNewFrames.value = autoStopOnSuccess
        // The picture is saved on the background dispatcher; each emitted path is combined with
        // the cached result, so without a cached result nothing is navigated.
        saveBarcodeTakenPictureUseCase.saveTakenPicture(
            image = image,
            imageOrientation = imageOrientation
        )
            .flowOn(dispatchersProvider.background)
            .onEach { path: String ->
                cachedBarcodeResult?.let {
                    navigate(
                        BarcodeNavigationEvents.BarcodeScanned(
                            barcodeScanningResult = it,
                            barcodeImagePath = path,
                            delayAfterScanMs = delayAfterScanMs
                        )
                    )
                }
            }
            .catch { error -> LoggerFactory.getLogger().error(error) }
            .launchIn(viewModelScope)
    }

    /**
     * Only lowers cameraOpened; no method in this class sets it back to true.
     */
    fun pause() {
        cameraOpened.value = false
    }

    /**
     * Handles the cancellation but
     * differentiates with a boolean
     * if the cancellation was triggered
     * by a timeout or not
     *
     * @param isTimeout if true, send SnappingTimeOut event,
     * if false send Cancel event
     */
    private suspend fun performCancel(isTimeout: Boolean) {
        // A true argument comes from the auto-close timer and a false one from the cancel button.
        navigate(
            event =
            if (isTimeout)
                BarcodeNavigationEvents.SnappingTimeOut
            else
                CommonNavigationEvent.Cancel
        )
    }

    /**
     * Adds a persisted barcode result
     * to the barcode result and propagates it
     *
     * @param result the base barcode result
     * @param bitmap the preview frame to persist
     */
    private fun savePreviewFrameAndFinish(
        result: BarcodeScanningResult,
        bitmap: Bitmap
    ) {
        // Same pipeline as pageSnapped: save in the background, navigate with the stored path, log
        // any error.
        saveBarcodePreviewFrameUseCase.savePreviewFrame(previewFrame = bitmap)
            .flowOn(dispatchersProvider.background)
            .onEach { path: String ->
                navigate(
                    event =
                    BarcodeNavigationEvents.BarcodeScanned(
                        barcodeScanningResult = result,
                        previewFramePath = path,
                        delayAfterScanMs = delayAfterScanMs
                    )
                )
            }
            .catch { error -> LoggerFactory.getLogger().error(error) }
            .launchIn(viewModelScope)
    }

    /**
     * Starts the timer if the
     * autoCloseTimeInSeconds is not zero
     */
    private fun startAutoCloseTimer() {
        // A zero timeout or an already started timer skips creation, so repeated camera opens do
        // not stack timers.
        if (autoCloseTimeInSeconds != 0 && autoCloseTimer == null) {
            autoCloseTimer = viewModelScope.launch {
                // Seconds are converted to milliseconds, for example 30 becomes 30000 before the
                // delay.
                delay(TimeUnit.MILLISECONDS.convert(autoCloseTimeInSeconds.toLong(), TimeUnit.SECONDS))
                performCancel(isTimeout = true)
            }
        }
    }

    /**
     * Updates the barcode scanner config
     * with new properties
     */
    private fun updateBarcodeScannerConfig() {
        // All detector settings are written in one modifyConfig block, built from the current
        // field values.
        scanner.modifyConfig {
            // Null filters are skipped so the detector keeps its own format settings.
            barcodeFormatsFilter?.also { formatList ->
                setBarcodeFormats(
                    barcodeFormats = formatList
                )
            }
            barcodeDocumentFormatsFilter?.also { documentFormatList ->
                setAcceptedDocumentFormats(
                    acceptedDocumentFormats = documentFormatList
                )
            }
            setEngineMode(engineMode = barcodeEngineMode)

            // A fresh additional config is built from every stored value each time, so defaults
            // apply to any setter that was not called.
            setAdditionalConfig(
                BarcodeScannerAdditionalConfig(
                    minimumTextLength = minimumTextLength,
                    maximumTextLength = maximumTextLength,
                    minimum1DQuietZoneSize = minimum1DQuietZoneSize,
                    gs1Handling = gs1HandlingMode,
                    msiPlesseyChecksumAlgorithms = msiPlesseyChecksumAlgorithms,
                    stripCheckDigits = stripCheckDigits,
                    lowPowerMode = lowPowerMode,
                    codeDensity = codeDensity
                )
            )

            when (barcodeImageGenerationType) {
                // Only this mode turns on preview frame saving; its success branch reads
                // previewFrame from the result.
                BarcodeImageGenerationType.VIDEO_FRAME -> setSaveCameraPreviewFrame(true)
                // Auto-snap is enabled after the same initial delay used to skip early frames.
                BarcodeImageGenerationType.CAPTURED_IMAGE -> viewModelScope.launch {
                    delay(initialScanDelayMs)
                    autoSnapEnabled.value = true
                }
                else -> { /* do nothing */ }
            }
        }
    }

    // region Configuration Methods

    override fun setAcceptedDocumentFormats(formats: List<BarcodeDocumentFormat>) {
        this.barcodeDocumentFormatsFilter = formats
    }

    override fun setAutoCancelTimeout(autoCloseTimeInSeconds: Int) {
        // Takes effect only if the timer has not started yet, since the timer is created once.
        this.autoCloseTimeInSeconds = autoCloseTimeInSeconds
    }

    override fun setAutomaticSelectionEnabled(automaticSelectionEnabled: Boolean) {
        this.automaticSelectionEnabled = automaticSelectionEnabled
    }

    override fun setAutoStopOnSuccess(autoStopOnSuccess: Boolean) {
        this.autoStopOnSuccess = autoStopOnSuccess
    }

    override fun setBarcodeFilter(barcodeFilter: IBarcodeFilter) {
        // Takes effect at once for observers, unlike the setters that wait for the camera to open.
        this.barcodeFilter.value = barcodeFilter
    }

    override fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>) {
        barcodeFormatsFilter = barcodeFormats
    }

    /**
     * Chooses the branch taken in both handleSuccessDetect and updateBarcodeScannerConfig.
     */
    fun setBarcodeImageGenerationType(barcodeImageGenerationType: BarcodeImageGenerationType) {
        this.barcodeImageGenerationType = barcodeImageGenerationType
    }

    override fun setConfirmationDialogEnabled(confirmationDialogEnabled: Boolean) {
        this.confirmationDialogEnabled = confirmationDialogEnabled
    }

    override fun setDelayAfterScanMs(delayAfterScanMs: Long) {
        this.delayAfterScanMs = delayAfterScanMs
    }

    override fun setInitialScanDelayMs(initialScanDelayMs: Long) {
        // Used both for the frame skip window and the delay before auto-snap is enabled.
        this.initialScanDelayMs = initialScanDelayMs
    }

    override fun setMinimum1DQuietZoneSize(minimum1DQuietZoneSize: Int) {
        this.minimum1DQuietZoneSize = minimum1DQuietZoneSize
    }

    override fun setLowPowerMode(lowPowerMode: Boolean) {
        this.lowPowerMode = lowPowerMode
    }

    override fun setMaximumTextLength(maximumTextLength: Int) {
        this.maximumTextLength = maximumTextLength
    }

    override fun setMinimumTextLength(minimumTextLength: Int) {
        this.minimumTextLength = minimumTextLength
    }

    override fun setMsiPlesseyChecksumAlgorithms(msiPlesseyChecksumAlgorithms: EnumSet<MSIPlesseyChecksumAlgorithm>) {
        this.msiPlesseyChecksumAlgorithms = msiPlesseyChecksumAlgorithms
    }

    override fun setStripCheckDigits(stripCheckDigits: Boolean) {
        this.stripCheckDigits = stripCheckDigits
    }

    override fun setCodeDensity(codeDensity: BarcodeDensity) {
        this.codeDensity = codeDensity
    }

    override fun setEngineMode(engineMode: EngineMode) {
        barcodeEngineMode = engineMode
    }

    override fun setGs1HandlingMode(gs1Handling: Gs1Handling) {
        gs1HandlingMode = gs1Handling
    }

    /**
     * Wrapper for the cameras flash status,
     * it is mutable to be updated outside of the
     * bounds of the viewmodel
     *
     * @param flashEnabled whether the flash
     * should be on or off
     */
    fun setFlashEnabled(flashEnabled: Boolean) {
        // Sets the value directly, whereas onFlashClicked toggles it.
        flash.value = flashEnabled
    }

    // endregion



    // region Router stuff

    override val navEvents: SharedFlow<Event>
        get() = routerDelegate.navEvents

    /**
     * Suspends until routerDelegate has accepted the event.
     */
    override suspend fun <T : Event> navigate(event: T) =
        routerDelegate.navigate(event)

    // endregion
}
