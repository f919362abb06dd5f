/*
 * Backs a document-scanning camera screen, holding its settings and state as flows the view
 * observes and turning each snapped picture into a saved draft page. pageSnapped raises
 * pictureProcessing and starts a save job, which may apply the selected filter before appending
 * the page to snappedPages. In single-page mode, or once a multi-page limit is reached, the pages
 * are finalized and a CloseSnapping event is sent. Cancelling removes the draft pages and sends
 * Cancel. Navigation goes through an internal RouterImpl, and the angle and size thresholds are
 * range-checked before they reach the scanner.
 */
package io.gallero.sdk.ui.view.camera

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.gallero.sdk.AspectRatio
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionStatus
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.ui.coroutines.IDispatchersProvider
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.utils.Router
import io.gallero.sdk.ui.utils.RouterImpl
import io.gallero.sdk.ui.view.interactor.FilterDraftDocumentPageUseCase
import io.gallero.sdk.ui.view.interactor.FinalizePagesUseCase
import io.gallero.sdk.ui.view.interactor.RemoveDraftPageUseCase
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase
import io.gallero.sdk.util.log.Logger

import camera.CaptureInfo

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import logging.LoggerFactory

/**
 * Serves both as the camera view's model and as its Router, so screens can collect navEvents from
 * it directly.
 */
class DocumentScannerCameraViewModel(
    override val scanner: ContourDetector,
    private val saveTakenPictureUseCase: SaveTakenPictureUseCase,
    private val filterDraftDocumentPageUseCase: FilterDraftDocumentPageUseCase,
    private val removeDraftPageUseCase: RemoveDraftPageUseCase,
    private val finalizePagesUseCase: FinalizePagesUseCase,
    private val dispatchersProvider: IDispatchersProvider,
) : ViewModel(),
    ICameraView.ViewModel,
    Router {
    /**
     * navEvents and navigate pass straight through to this instance.
     */
    private val router = RouterImpl()
    /**
     * Passed to every saveTakenPicture call; stays 1f until setImageScale changes it.
     */
    private var imageScale = 1f
    /**
     * Read at each save, so a later setDocumentImageSizeLimit affects only pictures saved after
     * it.
     */
    private var documentImageSizeLimit = PageStorageProcessor.Configuration.DEFAULT().documentImageSizeLimit

    private val logger: Logger = LoggerFactory.getLogger()

    /**
     * While null, onKeyEvent never consumes a key.
     */
    override var hardwareButtonKeyCode: Int? = null
    /**
     * Null means multi-page capture has no page limit.
     */
    private var maxNumberOfPages: Int? = null

    /**
     * Holds only the latest save, so a new snap can cancel the previous one.
     */
    private var saveTakenPictureJob: Job? = null

    override var shutterButtonHidden = false

    override val cameraOpened = MutableStateFlow(false)
    override val stopNewFrames = MutableStateFlow(false)
    override val flash = MutableStateFlow(false)
    override val snappedPages = MutableStateFlow(emptyList<Page>())
    override val autoSnapping = MutableStateFlow(true)
    /**
     * With no replay, a status emitted while nothing is collecting is dropped.
     */
    override val detectionStatus = MutableSharedFlow<DetectionStatus>(0)

    /**
     * Eager sharing keeps the count current from construction, starting at 0, even before anyone
     * collects it.
     */
    override val snappedPagesCount =
        snappedPages.map { it.size }.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, 0)

    override val forceUserGuidance = MutableStateFlow(value = false)

    override val requiredAspectRatio = MutableStateFlow(value = listOf<AspectRatio>())

    override val imageFilterType = MutableStateFlow(value = ImageFilterType.NONE)
    override val shutterSoundEnabled = MutableStateFlow(true)

    /**
     * Null until setAutosnappingSensitivity is called.
     */
    override val autosnapSensitivity = MutableStateFlow(null as Float?)

    /**
     * Like detectionStatus, this has no replay, so a snap emitted with no collector is lost.
     */
    override val snapEvent = MutableSharedFlow<Unit>(0)
    override val pictureProcessing = MutableStateFlow(false)
    override val multiPage: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val ignoreBadAspectRatio: MutableStateFlow<Boolean> =
        MutableStateFlow(value = false)

    /**
     * Both defaults fall inside 0..100, so the checks pass and the scanner is configured before
     * the view uses it.
     */
    init {
        setAcceptedAngleScore(DEFAULT_ACCEPTED_ANGLE_SCORE)
        setAcceptedSizeScore(DEFAULT_ACCEPTED_SIZE_SCORE)
    }

    private fun finalizePagesAndClose() {
        viewModelScope.launch {
            // If finalizing fails, the draft pages are removed and Cancel is sent, and the
            // CloseSnapping navigation below is skipped.
            var failed = false
            // Collecting runs the finalization to completion; catch handles any error it throws.
            finalizePagesUseCase.finalizePages(snappedPages.value)
                .catch {
                    logger.logException(it)
                    removeDraftPageUseCase.removeDraftPages(snappedPages.value).collect()
                    navigate(CommonNavigationEvent.Cancel)
                    failed = true
                }
                .collect()
            if (failed) return@launch
            navigate(
                DocumentScannerNavigationEvent.CloseSnapping(
                    snappedPages.value,
                    flash.value,
                    multiPage.value,
                    autoSnapping.value,
                ),
            )
        }
    }

    private fun storePageInDraftRepository(
        image: ByteArray,
        captureInfo: CaptureInfo,
    ) {
        // Only the most recent picture is stored; a pending save is cancelled.
        saveTakenPictureJob?.cancel()
        saveTakenPictureJob =
            viewModelScope.launch {
                val scannerResult =
                    saveTakenPictureUseCase.saveTakenPicture(
                        image,
                        captureInfo,
                        imageScale,
                        documentImageSizeLimit = documentImageSizeLimit,
                    )
                // The map body runs only when the flow is collected below, and the page is added
                // there, not at the save call.
                val savedPage =
                    scannerResult.map {
                        // With NONE the saved page is kept as is; otherwise the filtered page
                        // returned by applyFilter is used in its place.
                        val pageWithAppliedFilterOrOriginal =
                            imageFilterType.value
                                .takeIf { filter -> filter != ImageFilterType.NONE }
                                ?.let { filter ->
                                    filterDraftDocumentPageUseCase.applyFilter(it, filter)
                                }
                                ?: it
                        snappedPages.value = snappedPages.value + pageWithAppliedFilterOrOriginal
                        // && binds tighter than ||, so single-page mode closes after the first
                        // page. With multi-page on and a limit of 3, it closes when the third page
                        // makes the size 3. pictureProcessing is left true on this path.
                        if (!multiPage.value || maxNumberOfPages != null && snappedPages.value.size >= maxNumberOfPages!!) {
                            finalizePagesAndClose()
                            return@map
                        }
                        pictureProcessing.value = false
                    }

                // flowOn moves the save and map steps to the background dispatcher. catch clears
                // pictureProcessing and logs errors from either step.
                savedPage
                    .flowOn(dispatchersProvider.background)
                    .catch {
                        pictureProcessing.value = false
                        logger.logException(it)
                    }
                    .collect()
            }
    }

    override val navEvents
        get() = router.navEvents

    /**
     * navigate suspends, so every caller here launches it in viewModelScope.
     */
    override suspend fun <T : Event> navigate(event: T) = router.navigate(event)

    override fun onAutoSnappingClicked() {
        autoSnapping.value = !autoSnapping.value
    }

    override fun onCameraOpened() {
        pictureProcessing.value = false
    }

    override fun onCancelClicked() {
        viewModelScope.launch {
            // Drafts are removed before Cancel is sent, because collect waits for the removal flow
            // to complete.
            removeDraftPageUseCase.removeDraftPages(snappedPages.value).collect()
            navigate(CommonNavigationEvent.Cancel)
        }
    }

    override fun onFinishCurrentState() = finalizePagesAndClose()

    override fun onFlashClicked() {
        // Flash toggles are ignored while cameraOpened is false, which pause sets.
        if (!cameraOpened.value) return
        flash.value = !flash.value
    }

    /**
     * Returns true only for the configured key, telling the caller the event was consumed. The
     * emit runs in a coroutine because it suspends.
     */
    fun onKeyEvent(keyCode: Int): Boolean {
        if (hardwareButtonKeyCode != null && keyCode == hardwareButtonKeyCode) {
            viewModelScope.launch {
                snapEvent.emit(Unit)
            }
            return true
        }
        return false
    }

    override fun onLicenseInvalid() {
        viewModelScope.launch {
            navigate(CommonNavigationEvent.InvalidLicense)
        }
    }

    override fun onMultiPageClicked() {
        multiPage.value = multiPage.value.not()
    }

    override fun onSavePagesClicked() {
        finalizePagesAndClose()
    }

    override fun pageSnapped(
        image: ByteArray,
        captureInfo: CaptureInfo,
    ) {
        // Set before the save starts; the save job clears it, except when the pages are being
        // finalized.
        pictureProcessing.value = true
        storePageInDraftRepository(image, captureInfo)
    }

    fun pause() {
        cameraOpened.value = false
    }

    fun setAcceptedAngleScore(angleScore: Double) {
        // The range is inclusive: 0 and 100 pass, -1 or 100.5 throws before the scanner is
        // touched.
        if (angleScore < 0 || angleScore > 100) {
            throw IllegalArgumentException("Invalid acceptedAngleScore value.")
        }
        scanner.setAcceptedAngleScore(angleScore)
    }

    fun setAcceptedSizeScore(sizeScore: Double) {
        // Same inclusive 0..100 rule as the angle score.
        if (sizeScore < 0 || sizeScore > 100) {
            throw IllegalArgumentException("Invalid acceptedSizeScore value.")
        }
        scanner.setAcceptedSizeScore(sizeScore)
    }

    fun setAutoSnappingEnabled(enabled: Boolean) {
        autoSnapping.value = enabled
    }

    fun setAutosnappingSensitivity(sensitivity: Float) {
        autosnapSensitivity.value = sensitivity
    }

    /**
     * Takes effect from the next snapped picture.
     */
    fun setDocumentImageSizeLimit(documentImageSizeLimit: PageStorageProcessor.Configuration.Size) {
        this.documentImageSizeLimit = documentImageSizeLimit
    }

    fun setFlashEnabled(enabled: Boolean) {
        flash.value = enabled
    }

    fun setForceUserGuidance(enabled: Boolean) {
        forceUserGuidance.value = enabled
    }

    override fun setIgnoreBadAspectRatio(enabled: Boolean) {
        ignoreBadAspectRatio.value = enabled
    }

    fun setImageFilterType(imageFilterType: ImageFilterType) {
        this.imageFilterType.value = imageFilterType
    }

    /**
     * Not validated; the value goes unchanged to saveTakenPicture.
     */
    fun setImageScale(imageScale: Float) {
        this.imageScale = imageScale
    }

    /**
     * Checked only in multi-page mode, against the count after each page is added.
     */
    fun setMaxNumberOfPages(maxPages: Int) {
        this.maxNumberOfPages = maxPages
    }

    fun setMultiPageEnabled(enabled: Boolean) {
        multiPage.value = enabled
    }

    fun setRequiredAspectRatio(requiredPageAspectRatios: List<AspectRatio>) {
        requiredAspectRatio.value = requiredPageAspectRatios
    }

    fun setShutterSoundEnabled(enabled: Boolean) {
        shutterSoundEnabled.value = enabled
    }

    override fun updateDetectionStatus(status: DetectionStatus) {
        // With no buffer, emit suspends until every current collector has received the status, so
        // it runs in a coroutine.
        viewModelScope.launch {
            detectionStatus.emit(status)
        }
    }

    companion object {
        /**
         * Applied in init through the same setters, within the accepted 0..100 range.
         */
        const val DEFAULT_ACCEPTED_ANGLE_SCORE: Double = 75.0
        const val DEFAULT_ACCEPTED_SIZE_SCORE: Double = 80.0
    }
}
