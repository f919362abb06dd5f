/*
 * Hosts a document-scanner camera screen: it inflates the layout, routes button taps to a view
 * model and turns the view model's flows into camera-controller calls and UI state.
 * Contour-detector results go to viewModel.updateDetectionStatus. They come back through the
 * detectionStatus flow, which is combined with the snapping flags to choose a guidance hint.
 * Captured bytes go to viewModel.pageSnapped, and the pictureProcessing flow locks the controls
 * until processing ends. attachViewModel and attachPermissionViewModel must run before any tap
 * reaches the lateinit view models, and only after the view has a view-tree lifecycle owner;
 * without an owner no flow is collected.
 */
package io.gallero.sdk.ui.view.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.transition.Slide
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionStatus
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.setViewAsTopSafeArea
import io.gallero.sdk.ui.docdetector.R
import io.gallero.sdk.ui.docdetector.databinding.GalleroSdkCameraViewBinding
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import java.util.concurrent.TimeUnit
import camera.CameraModule
import camera.CameraPreviewMode
import camera.CaptureInfo
import camera.ScanResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import scanner.ContourDetectorListener

class DocumentScannerCameraView : FrameLayout, ICameraView {
    companion object {
        /**
         * Delay after the camera opens before the shutter gets its click listener; until then,
         * shutter taps and snapEvent emissions do nothing, because snapEvent checks
         * hasOnClickListeners.
         */
        private const val TAKE_PICTURE_BTN_DELAY_MILLIS = 1000L
        /**
         * How long a shown hint stays visible before hideHintRunnable hides it.
         */
        private const val HINT_DELAY_MS = 5000L
    }

    private lateinit var permissionViewModel: IPermissionViewModel
    private lateinit var viewModel: ICameraView.ViewModel

    /**
     * When empty, the save button uses the snapped_pages_count plural; otherwise this is used as a
     * format string with the page count, so "%d pages" with 3 gives "3 pages".
     */
    var pageText: String = ""

    /**
     * Format string for the save button's content description, filled with the page count; when
     * empty, the content description is cleared to null.
     */
    var pageTextContentDescription: String = ""

    /**
     * Each hint string here, when non-empty, overrides the themed attribute text that
     * showUserGuidance would otherwise resolve for its detection status.
     */
    var hintTooDark: String = ""

    var hintTooNoisy: String = ""

    var hintNothingDetected: String = ""

    var hintBadAspectRatio: String = ""

    var hintBadAngles: String = ""

    var hintTooSmall: String = ""

    var hintOffCenter: String = ""

    var hintDontMove: String = ""

    lateinit var binding: GalleroSdkCameraViewBinding

    /** Camera permission view binding */
    lateinit var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding

    /**
     * Inflates the layout and attaches it to this FrameLayout, then wires the buttons. Their
     * listeners read the lateinit view models only when clicked.
     */
    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        binding = GalleroSdkCameraViewBinding.inflate(LayoutInflater.from(context), this, true)

        permissionBinding = binding.cameraPermissionView

        setViewAsTopSafeArea(binding.documentScannerView.finderViewController, binding.cameraTopToolbar)

        with(binding) {
            cancelBtn.setOnClickListener { viewModel.onCancelClicked() }
            saveBtn.setOnClickListener { viewModel.onSavePagesClicked() }
            autoSnapBtn.setOnClickListener { viewModel.onAutoSnappingClicked() }
            multiPageBtn.setOnClickListener { viewModel.onMultiPageClicked() }
            flashBtn.setOnClickListener { viewModel.onFlashClicked() }

        }

        with(permissionBinding) {
            enableCameraBtn.setOnClickListener { permissionViewModel.onActivateCameraPermission() }
        }

        // The flash toggle is shown only on devices that report a camera flash.
        binding.flashBtn.visibility =
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) View.VISIBLE else View.GONE
    }

    /**
     * Detection status whose hint is currently displayed, used to skip repeated emissions. It is
     * null when no hint is shown, so the next status of any kind is displayed.
     */
    private var previousDetectionStatus: DetectionStatus? = null

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view; it only
     * schedules hint hiding.
     */
    private val hintHandler = Handler()
    /**
     * Resets previousDetectionStatus along with hiding, so a later emission of the same status
     * shows its hint again instead of being skipped as a duplicate.
     */
    private val hideHintRunnable = {
        binding.hint.visibility = View.GONE
        previousDetectionStatus = null
    }

    /**
     * Shows the hint, announces its text for accessibility services, and schedules the auto-hide
     * after HINT_DELAY_MS.
     */
    private fun displayHint() {
        val hint = binding.hint
        hint.visibility = View.VISIBLE
        hint.announceForAccessibility(hint.text)
        hintHandler.postDelayed(hideHintRunnable, HINT_DELAY_MS)
    }

    /**
     * Hides the hint and clears its text without cancelling any pending hide runnable; that
     * runnable would just hide the view again.
     */
    private fun hideHint() {
        binding.hint.text = ""
        binding.hint.visibility = View.GONE
    }

    /**
     * Disables the shutter so repeated taps cannot start a second capture; updateCameraMode
     * enables it again when pictureProcessing turns false.
     */
    private fun makeSnap() {
        binding.shutterBtn.isEnabled = false
        binding.documentScannerView.viewController.takePicture(false)
    }

    /**
     * True only in manual mode with forced guidance and an acceptable status. For example,
     * autoSnapping=false, forceUserGuidance=true and OK_BUT_BAD_ASPECT_RATIO with
     * ignoreBadAspectRatio=true gives true, so showUserGuidance hides the hint.
     */
    private fun manualSnapGuidanceStatusOk(
        autoSnapping: Boolean,
        forceUserGuidance: Boolean,
        detectionStatus: DetectionStatus?
    ): Boolean {

        val statusOk = (detectionStatus == DetectionStatus.OK) ||
                ((detectionStatus == DetectionStatus.OK_BUT_BAD_ASPECT_RATIO) && viewModel.ignoreBadAspectRatio.value)

        return (autoSnapping.not() && forceUserGuidance && statusOk)
    }

    /**
     * Manual mode without forced guidance means no hints are shown at all.
     */
    private fun manualSnapNoGuidance(
        forceUserGuidance: Boolean,
        autoSnapping: Boolean
    ) = forceUserGuidance.not() && autoSnapping.not()


    private fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
        viewModel.pageSnapped(image, captureInfo)
    }

    private fun setContourDetector(detector: ContourDetector) {
        with(binding) {
            // A SuccessResult forwards its detection status to the view model, a FailureResult
            // reports an invalid license, and other results are ignored. The callback returns
            // false for every result.
            documentScannerView.initDetector(detector,
                { scanResult ->
                    when (scanResult) {
                        is ScanResult.SuccessResult -> {
                            viewModel.updateDetectionStatus(scanResult.value.detectionStatus)
                        }

                        is ScanResult.FailureResult -> {
                            viewModel.onLicenseInvalid()
                        }

                        else -> {}
                    }
                    false
                },
                object : ContourDetectorListener {
                    // Applies the shutter-sound setting and the current flash value to the newly
                    // opened camera, then notifies the view model. The shutter listener is
                    // installed only after TAKE_PICTURE_BTN_DELAY_MILLIS.
                    override fun onCameraOpen() {
                        with(documentScannerView.cameraConfiguration) {
                            setShutterSound(viewModel.shutterSoundEnabled.value)
                        }
                        updateFlashState(viewModel.flash.value)
                        viewModel.onCameraOpened()
                        documentScannerView.postDelayed(
                            {
                                binding.shutterBtn.setOnClickListener { makeSnap() }
                            },
                            TAKE_PICTURE_BTN_DELAY_MILLIS
                        )
                    }

                    override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                        this@DocumentScannerCameraView.onPictureTaken(image, captureInfo)
                    }
                })
        }
    }

    /**
     * Chooses and shows the hint for a detection status. Nothing is shown when the snap mode needs
     * no guidance or the status is already displayed. For example, with autoSnapping=true,
     * ERROR_TOO_DARK and previous status null, the text is hintTooDark if set, otherwise the
     * too_dark_hint theme string; it is shown and hidden 5000 ms later.
     */
    private fun showUserGuidance(
        detectionStatus: DetectionStatus?,
        autoSnapping: Boolean,
        forceUserGuidance: Boolean
    ) {

        if (manualSnapGuidanceStatusOk(autoSnapping, forceUserGuidance, detectionStatus) ||
            manualSnapNoGuidance(forceUserGuidance, autoSnapping)
        ) {
            hideHint()
            previousDetectionStatus = null
            return
        }
        // Prevents repeated accessibility announcements and keeps the running hide timer from
        // restarting while the same status persists.
        if (previousDetectionStatus == detectionStatus) return
        // Cancels the pending hide so the new hint gets the full HINT_DELAY_MS.
        hintHandler.removeCallbacksAndMessages(null)
        var hintAttribute: Int
        var hintText: String? = null
        // Each branch picks a theme attribute as the fallback text, and a non-empty custom string
        // takes precedence over it.
        when (detectionStatus) {
            DetectionStatus.OK -> {
                hintAttribute = R.attr.dont_move_hint
                if (hintDontMove != "") hintText = hintDontMove
            }

            DetectionStatus.OK_OFF_CENTER -> {
                hintAttribute = R.attr.off_center_hint
                if (hintOffCenter != "") hintText = hintOffCenter
            }

            DetectionStatus.OK_BUT_TOO_SMALL -> {
                hintAttribute = R.attr.too_small_hint
                if (hintTooSmall != "") hintText = hintTooSmall
            }

            DetectionStatus.OK_BUT_BAD_ANGLES -> {
                hintAttribute = R.attr.bad_angles_hint
                if (hintBadAngles != "") hintText = hintBadAngles
            }

            DetectionStatus.OK_BUT_BAD_ASPECT_RATIO -> {
                // With bad aspect ratios ignored, this status is treated like OK and shows the
                // don't-move hint.
                if (viewModel.ignoreBadAspectRatio.value) {

                    hintAttribute = R.attr.dont_move_hint
                    if (hintDontMove != "") hintText = hintDontMove
                } else {
                    hintAttribute = R.attr.bad_aspect_ratio_hint
                    if (hintBadAspectRatio != "") hintText = hintBadAspectRatio
                }
            }

            DetectionStatus.ERROR_NOTHING_DETECTED -> {
                hintAttribute = R.attr.nothing_detected_hint
                if (hintNothingDetected != "") hintText = hintNothingDetected
            }

            DetectionStatus.ERROR_TOO_NOISY -> {
                hintAttribute = R.attr.too_noisy_hint

                if (hintTooNoisy != "") hintText = hintTooNoisy
            }

            DetectionStatus.ERROR_TOO_DARK -> {
                hintAttribute = R.attr.too_dark_hint
                if (hintTooDark != "") hintText = hintTooDark
            }

            else -> {
                // A null status or any status not listed above clears the hint and the
                // deduplication state.
                hideHint()
                previousDetectionStatus = null
                return
            }
        }
        val hintView = binding.hint
        if (hintText != null) {
            hintView.text = hintText
        } else {
            // Resolves the theme attribute to a string resource id; getResourceId returns 0 if the
            // theme does not define it. The finally block recycles the TypedArray even if setText
            // throws.
            val a = context.obtainStyledAttributes(intArrayOf(hintAttribute))
            try {
                val hint = a.getResourceId(0, 0)
                hintView.setText(hint)
            } finally {
                a.recycle()
            }
        }
        previousDetectionStatus = detectionStatus
        displayHint()
    }

    /**
     * Collection runs in the lifecycle owner's scope and stops with it. If the view has no owner
     * yet, nothing is subscribed.
     */
    private fun subscribePermissionViewModel(viewModel: IPermissionViewModel) {
        findViewTreeLifecycleOwner()?.lifecycleScope?.let {

            viewModel.cameraPermissionGranted
                .onEach {
                    updateCameraPermissionView(it)
                }.launchIn(it)
        }
    }

    /** Camera state combined from several view model flows into one value. */
    private data class CameraViewState(
        val autoSnapping: Boolean,
        val forceUserGuidance: Boolean,
        val pictureProcessing: Boolean,
        val multiPage: Boolean
    )

    /** Subscribe camera view to view model events flows */
    private fun subscribeViews(viewModel: ICameraView.ViewModel) {
        /**
         * Each call launches a new set of collectors in the owner's lifecycleScope. Nothing is
         * launched if the view is not yet attached to a tree with a lifecycle owner.
         */
        findViewTreeLifecycleOwner()?.lifecycleScope?.let {

            // The view model's camera-open state resumes or pauses the scanner controller.
            viewModel.cameraOpened.onEach { isOpened ->
                if (isOpened) binding.documentScannerView.viewController.onResume()
                else binding.documentScannerView.viewController.onPause()
            }.launchIn(it)

            viewModel.stopNewFrames.onEach { stopNewFrames ->
                binding.documentScannerView.viewController.setFrameProcessingEnabled(!stopNewFrames)
            }.launchIn(it)

            viewModel.flash.onEach {
                updateFlashState(it)
            }.launchIn(it)

            viewModel.multiPage.onEach {
                updateMultiPageState(it)
            }.launchIn(it)

            // combine emits once all four flows have a value, and again whenever any one changes;
            // each emission reapplies the whole camera mode.
            combine(
                viewModel.autoSnapping,
                viewModel.forceUserGuidance,
                viewModel.pictureProcessing,
                viewModel.multiPage
            ) { autoSnapping: Boolean, forceUserGuidance: Boolean, pictureProcessing: Boolean, multiPage: Boolean ->
                CameraViewState(
                    autoSnapping,
                    forceUserGuidance,
                    pictureProcessing,
                    multiPage
                )
            }.onEach {
                updateCameraMode(it)
            }.launchIn(it)

            // No onEach is needed here: launchIn collects the combined flow, which runs this
            // transform for every change. Posting defers showUserGuidance to the hint view's
            // message queue.
            combine(
                viewModel.autoSnapping,
                viewModel.forceUserGuidance,
                viewModel.detectionStatus
            ) { autoSnapping, forceUserGuidance, detectionStatus ->
                binding.hint.post {
                    showUserGuidance(
                        detectionStatus,
                        autoSnapping,
                        forceUserGuidance
                    )
                }
            }.launchIn(it)

            // Converts the view model's ratios into the SDK AspectRatio type that the controller
            // expects.
            viewModel.requiredAspectRatio.onEach { ratios ->
                with(binding) {
                    with(documentScannerView.viewController) {
                        setRequiredAspectRatios(ratios.map { ratio -> AspectRatio(ratio.width, ratio.height) })
                    }
                }
            }.launchIn(it)

            viewModel.snappedPagesCount.onEach {
                updateSaveBtn(it)
            }.launchIn(it)

            // A null sensitivity leaves the controller's current setting unchanged.
            viewModel.autosnapSensitivity.onEach { sensitivity ->
                sensitivity?.let {
                    binding.documentScannerView.viewController.setAutoSnappingSensitivity(it)
                }
            }.launchIn(it)

            viewModel.ignoreBadAspectRatio.onEach {
                binding.documentScannerView.viewController.setIgnoreBadAspectRatio(it)
            }.launchIn(it)

            // Programmatic snaps are honoured only after the shutter listener is installed, which
            // is also when manual taps start working.
            viewModel.snapEvent.onEach {
                if (binding.shutterBtn.hasOnClickListeners()) {
                    makeSnap()
                }
            }.launchIn(it)
        }
    }

    /**
     * Polygon drawing and frame processing stay on whenever auto-snapping or forced guidance is
     * active. Auto-snapping itself is enabled after a one-second delay (TimeUnit conversion gives
     * 1000 ms). After the delay the checkbox is re-read, so turning it off during the wait keeps
     * auto-snapping off.
     */
    private suspend fun updateAutoSnappingState(autoSnap: Boolean, forceUserGuidance: Boolean) {
        binding.autoSnapBtn.isChecked = autoSnap
        binding.documentScannerView.polygonConfiguration.setPolygonEnabled(autoSnap || forceUserGuidance)
        with(binding) {
            with(documentScannerView.viewController) {
                setFrameProcessingEnabled(autoSnap || forceUserGuidance)
                if (autoSnap) {
                    shutterBtn.showAutoButton()
                    findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
                        lifecycleOwner.lifecycleScope.launch {
                            delay(TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS))
                            with(documentScannerView.viewController) {
                                setAutoSnappingEnabled(autoSnapBtn.isChecked)
                            }
                        }
                    }
                } else {
                    shutterBtn.showManualButton()
                    setAutoSnappingEnabled(false)
                }
            }
        }
    }

    /**
     * Destructuring takes only the first three components; multi-page state is read from
     * viewModel.multiPage.value instead. While processing, detection is stopped, every control is
     * disabled and the shutter slides out. Afterwards the controls, preview and focus are
     * restored.
     */
    private suspend fun updateCameraMode(viewState: CameraViewState) {
        val (autoSnap, forceUserGuidance, pictureProcessing) = viewState
        if (pictureProcessing) {
            with(binding) {
                with(documentScannerView.viewController) {
                    setFrameProcessingEnabled(false)
                    setAutoSnappingEnabled(false)
                }
                progressView.visibility = View.VISIBLE

                fadeAnimationView.startProgressAnimation()
                documentScannerView.polygonConfiguration.setPolygonEnabled(false)
                hint.visibility = View.GONE

                flashBtn.isEnabled = false
                autoSnapBtn.isEnabled = false
                multiPageBtn.isEnabled = false
                shutterBtn.isEnabled = false
                saveBtn.isEnabled = false

                // The Slide transition animates the shutter's change to GONE on the next layout
                // pass.
                TransitionManager.beginDelayedTransition(cameraRootLayout, Slide())
                shutterBtn.visibility = View.GONE
            }
        } else {
            with(binding) {
                progressView.visibility = View.GONE
                fadeAnimationView.stopProgressAnimation()
                flashBtn.isEnabled = true
                autoSnapBtn.isEnabled = true
                multiPageBtn.isEnabled = true
                shutterBtn.isEnabled = true
                saveBtn.isEnabled = true

                updateAutoSnappingState(autoSnap, forceUserGuidance)

                multiPageBtn.isChecked = viewModel.multiPage.value

                binding.cameraTopToolbar.visibility = View.VISIBLE
                documentScannerView.viewController.continuousFocus()
                documentScannerView.viewController.startPreview()

                // The shutter slides back only when the view model has not asked for it to stay
                // hidden.
                if (!viewModel.shutterButtonHidden) {
                    TransitionManager.beginDelayedTransition(cameraRootLayout, Slide())
                    shutterBtn.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun updateCameraPermissionView(hasGranted: Boolean) {
        with(permissionBinding) {
            cameraPermissionView.visibility = if (hasGranted) View.GONE else View.VISIBLE
        }
    }

    /**
     * Flash changes are applied only while the view model reports the camera as open; otherwise
     * they are ignored here, and onCameraOpen applies the current value later.
     */
    private fun updateFlashState(useFlash: Boolean) {
        if (viewModel.cameraOpened.value) {
            binding.flashBtn.isChecked = useFlash
            binding.documentScannerView.viewController.useFlash(useFlash)
        }
    }

    private fun updateMultiPageState(isMultiPage: Boolean) {
        if (viewModel.cameraOpened.value) {
            binding.multiPageBtn.isChecked = isMultiPage
        }
    }

    /**
     * Builds the save button label from the page count. For example, with pageText empty and 2
     * pages, the plural resource is formatted with 2. With 0 or fewer pages the button is hidden.
     */
    @SuppressLint("SetTextI18n")
    private fun updateSaveBtn(snappedPages: Int) {
        val pageSaveText =
            if (pageText == "") resources.getQuantityString(
                R.plurals.snapped_pages_count,
                snappedPages,
                snappedPages
            ) else String.format(pageText, snappedPages)
        binding.saveBtn.text = pageSaveText
        if (pageTextContentDescription.isEmpty()) {
            binding.saveBtn.contentDescription = null
        } else {
            val pageTextCD = String.format(pageTextContentDescription, snappedPages)
            binding.saveBtn.contentDescription = pageTextCD
        }
        binding.saveBtn.visibility = if (snappedPages <= 0) View.GONE else View.VISIBLE
    }

    override fun attachPermissionViewModel(viewModel: IPermissionViewModel) {
        permissionViewModel = viewModel
        subscribePermissionViewModel(viewModel)
    }

    /**
     * The view model must be stored before the detector and subscriptions are set up, because
     * their callbacks read it.
     */
    override fun attachViewModel(viewModel: ICameraView.ViewModel) {
        this.viewModel = viewModel
        setContourDetector(viewModel.scanner)
        subscribeViews(viewModel)
    }

    fun initCameraView(cameraUiSettings: CameraUiSettings) {
        binding.documentScannerView.applyCameraUiSettings(cameraUiSettings)
    }

    /**
     * Closes the camera before the framework detaches the view.
     */
    override fun onDetachedFromWindow() {
        binding.documentScannerView.viewController.closeCamera()
        super.onDetachedFromWindow()
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        binding.documentScannerView.cameraConfiguration.setCameraModule(cameraModule)
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        binding.documentScannerView.cameraConfiguration.setCameraOrientationMode(cameraOrientationMode)
    }

    override fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        binding.documentScannerView.cameraConfiguration.setCameraPreviewMode(cameraPreviewMode)
    }
}
