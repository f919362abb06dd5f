/*
 * Hosts the document scanner camera preview, then turns the camera view model's state into camera,
 * shutter, flash and hint behavior. attachViewModel stores the view model and connects the contour
 * detector: each scan result goes to updateDetectionStatus, and each captured picture goes to
 * pageSnapped. It then collects the view model's flows in the view tree's lifecycle scope.
 * showUserGuidance works with hintHandler and previousDetectionStatus so that each hint is shown
 * once per status change and hidden after a timeout. Attaching needs a lifecycle owner in the view
 * tree, and the cancel and flash buttons read the lateinit view model, so they work only after
 * attachViewModel.
 */
package io.gallero.sdk.ui.view.camera

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.transition.Slide
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import camera.CameraModule
import camera.CameraPreviewMode
import camera.CaptureInfo
import camera.ScanResult
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionStatus
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.setViewAsTopSafeArea
import io.gallero.sdk.ui.docdetector.databinding.GalleroSdkFinderViewBinding
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import scanner.ContourDetectorListener

/**
 * The constructor takes a non-null AttributeSet, so the view is built through layout inflation or
 * with explicit attributes.
 */
class FinderDocumentScannerCameraView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs), ICameraView {

    companion object {
        /**
         * Sets how long a shown hint stays visible before hideHintRunnable hides it. A new status
         * cancels the pending hide, so the new hint gets its own full delay.
         */
        private const val HINT_DELAY_MS = 5000L
        /**
         * Sets how long after the camera opens the shutter click listener is installed. Until then
         * snapEvent is ignored, because hasOnClickListeners() is still false.
         */
        private const val TAKE_PICTURE_BTN_DELAY_MILLIS = 1000L
    }

    /**
     * Holds the status whose hint text was last set. showUserGuidance returns early when the same
     * status repeats, so the hint is not announced again and its hide timer is not restarted. The
     * field is reset to null whenever the hint is hidden.
     */
    private var previousDetectionStatus: DetectionStatus? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. Every
     * pending hide is cleared with removeCallbacksAndMessages(null).
     */
    private val hintHandler = Handler()
    /**
     * Runs HINT_DELAY_MS after a hint is shown. Clearing previousDetectionStatus lets the same
     * status show its hint again the next time it is reported. Unlike hideHint, this keeps the
     * text.
     */
    private val hideHintRunnable: () -> Unit = {
        binding.hint.visibility = View.GONE
        previousDetectionStatus = null
    }
    private lateinit var viewModel: ICameraView.ViewModel
    private lateinit var permissionViewModel: IPermissionViewModel

    /**
     * Sets custom hint texts per detection status. An empty string means the text comes from the
     * matching theme attribute instead.
     */
    var hintTooDark = ""
    var hintTooNoisy = ""
    var hintOffCenter = ""
    var hintNothingDetected = ""
    var hintBadAspectRatio = ""
    var hintBadAngles = ""
    var hintTooSmall = ""
    var hintDontMove = ""
    /**
     * The init block reads this value, and because the property initializer runs first, init
     * always sees true. A later change does not move the hint back out of the finder placeholder.
     * updateAutoSnappingState reapplies setFinderEnabled with the current value.
     */
    var finderViewEnabled: Boolean = true
    /**
     * The polygon shows only when this is true and, in updateAutoSnappingState, auto-snapping or
     * forced guidance is also on.
     */
    var polygonViewEnabled: Boolean = false
    /**
     * When true, the scanner is held to the finder's required aspect ratios. When false, it gets
     * an empty list.
     */
    var lockDocumentAspectRatioToFinder: Boolean = true
        set(lock) {
            // Before attachViewModel, viewModel.requiredAspectRatio cannot be read. The stored
            // flag is applied later by the requiredAspectRatio collector in subscribeViews.
            if (::viewModel.isInitialized) {
                binding.documentScannerView.viewController.setRequiredAspectRatios(
                    if (lock) viewModel.requiredAspectRatio.value else emptyList()
                )
            }
            // The requiredAspectRatio collector reads this backing field on every emission.
            field = lock
        }

    lateinit var binding: GalleroSdkFinderViewBinding
    lateinit var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding

    init {
        // attachToParent is true, so the inflated layout becomes a child of this FrameLayout.
        binding = GalleroSdkFinderViewBinding.inflate(LayoutInflater.from(context), this, true)
        permissionBinding = binding.cameraPermissionView
        setViewAsTopSafeArea(
            binding.documentScannerView.finderViewController,
            binding.cameraTopToolbar,
        )

        // These lambdas read the lateinit view models at click time. A tap before the matching
        // attach call throws UninitializedPropertyAccessException.
        binding.cancel.setOnClickListener { viewModel.onCancelClicked() }
        binding.flashBtn.setOnClickListener { viewModel.onFlashClicked() }
        permissionBinding.enableCameraBtn.setOnClickListener { permissionViewModel.onActivateCameraPermission() }

        // Devices without the camera-flash feature never show the flash button.
        binding.flashBtn.visibility =
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) View.VISIBLE else View.GONE
        binding.documentScannerView.polygonConfiguration.setPolygonViewVisible(polygonViewEnabled)
        binding.documentScannerView.finderViewController.setFinderEnabled(finderViewEnabled)

        // Moves the hint into a ConstraintLayout that the finder controller hosts, keeping the
        // hint's original layout params. removeView must come first, because a view with a parent
        // cannot be added to another layout.
        if (finderViewEnabled) {
            val hint = binding.hint
            val layoutParams = hint.layoutParams
            binding.root.removeView(hint)

            val finderViewController =
                binding.documentScannerView.finderViewController
            val placeholder = ConstraintLayout(context)
            placeholder.addView(hint, layoutParams)
            finderViewController.addFinderPlaceholder(placeholder)
        }
    }

    /**
     * Shows and announces the current hint text and schedules the hide. showUserGuidance clears
     * earlier callbacks first, so only the latest hide is pending.
     */
    private fun displayHint(detectionStatus: DetectionStatus?) {
        binding.hint.visibility = View.VISIBLE
        binding.hint.announceForAccessibility(binding.hint.text)

        hintHandler.postDelayed({ hideHintRunnable() }, HINT_DELAY_MS)
    }

    /**
     * Unlike hideHintRunnable, this also clears the text.
     */
    private fun hideHint() {
        binding.hint.text = ""
        binding.hint.visibility = View.GONE
    }

    override fun attachPermissionViewModel(viewModel: IPermissionViewModel) {
        this.permissionViewModel = viewModel
        subscribePermissionViewModel(viewModel)
    }

    /**
     * The view model must be stored before the detector callbacks and flow subscriptions are set
     * up, because both read this.viewModel.
     */
    override fun attachViewModel(viewModel: ICameraView.ViewModel) {
        this.viewModel = viewModel

        setContourDetector(viewModel.scanner)

        subscribeViews(viewModel)
    }

    fun initCameraView(cameraUiSettings: CameraUiSettings) {
        binding.documentScannerView.initCamera(cameraUiSettings)
    }

    /**
     * Disabling the shutter blocks repeat taps. updateCameraMode enables it again when
     * pictureProcessing becomes false.
     */
    private fun makeSnap() {
        binding.shutterBtn.isEnabled = false
        binding.documentScannerView.viewController.takePicture(false)
    }

    /**
     * Returns true only in manual mode with forced guidance and a snappable status. For example,
     * autoSnapping=false, forceUserGuidance=true, OK_BUT_BAD_ASPECT_RATIO and
     * ignoreBadAspectRatio=true give true, so the hint is hidden.
     */
    private fun manualSnapGuidanceStatusOk(
        autoSnapping: Boolean,
        forceUserGuidance: Boolean,
        detectionStatus: DetectionStatus?
    ): Boolean {
        return if (!autoSnapping && forceUserGuidance) {
            detectionStatus == DetectionStatus.OK
                    || (detectionStatus == DetectionStatus.OK_BUT_BAD_ASPECT_RATIO && viewModel.ignoreBadAspectRatio.value)
        } else {
            false
        }
    }

    /**
     * Returns true in plain manual mode, where no guidance hints are shown at all.
     */
    private fun manualSnapNoGuidance(forceUserGuidance: Boolean, autoSnapping: Boolean) =
        !forceUserGuidance && !autoSnapping

    private fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
        viewModel.pageSnapped(image, captureInfo)
    }

    /**
     * A successful scan result forwards its detection status. A failure result reports an invalid
     * license instead. The result lambda returns false in every case.
     */
    private fun setContourDetector(detector: ContourDetector) {
        binding.documentScannerView.initScanning(
            detector,
            { scanResult ->
                when (scanResult) {
                    is ScanResult.SuccessResult -> viewModel.updateDetectionStatus(
                        scanResult.value.detectionStatus
                    )

                    is ScanResult.FailureResult -> viewModel.onLicenseInvalid()
                }
                return@initScanning false
            },
            object : ContourDetectorListener {
                // Applies the shutter sound and flash from the current view-model values, then
                // reports the camera as opened. Manual snapping starts only after
                // TAKE_PICTURE_BTN_DELAY_MILLIS.
                override fun onCameraOpen() {
                    binding.documentScannerView.cameraConfiguration.setShutterSound(viewModel.shutterSoundEnabled.value)
                    // This takes effect only if viewModel.cameraOpened is already true at this
                    // point, because updateFlashState checks it.
                    updateFlashState(viewModel.flash.value)
                    viewModel.onCameraOpened()
                    binding.documentScannerView.postDelayed({
                        binding.shutterBtn.setOnClickListener { makeSnap() }
                    }, TAKE_PICTURE_BTN_DELAY_MILLIS)
                }

                override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                    // The qualified this is needed because this override has the same name and
                    // signature as the outer method.
                    this@FinderDocumentScannerCameraView.onPictureTaken(image, captureInfo)
                }
            },
        )
    }

    /**
     * Works in this order: hide the hint for snappable or unguided manual states, skip repeated
     * statuses, cancel the pending hide, pick the text for the status, record the status, then
     * display.
     */
    private fun showUserGuidance(
        detectionStatus: DetectionStatus?,
        autoSnapping: Boolean,
        forceUserGuidance: Boolean
    ) {

        if (
            manualSnapGuidanceStatusOk(autoSnapping, forceUserGuidance, detectionStatus) ||
            manualSnapNoGuidance(forceUserGuidance, autoSnapping)
        ) {
            hideHint()
            previousDetectionStatus = null
            return
        }

        // If OK_OFF_CENTER arrives twice in a row, the second call returns here without touching
        // the timer. The hint then disappears HINT_DELAY_MS after the first call.
        if (previousDetectionStatus == detectionStatus) {
            return
        }


        // Cancels the pending hide so the new hint gets the full HINT_DELAY_MS.
        hintHandler.removeCallbacksAndMessages(null)
        when (detectionStatus) {
            // Each status branch works the same way. An empty custom string means the text is read
            // from a theme attribute. getResourceId(0, 0) returns 0 when the theme does not define
            // it, so the theme must supply each attribute whose custom text is empty.
            DetectionStatus.OK_OFF_CENTER -> if (hintOffCenter == "") {
                val values = context.obtainStyledAttributes(
                    intArrayOf(
                        io.gallero.sdk.ui.docdetector.R.attr.off_center_hint
                    )
                )
                // The finally block recycles the TypedArray even if the read throws.
                val resourceId: Int = try {
                    values.getResourceId(0, 0)
                } finally {
                    values.recycle()
                }
                binding.hint.setText(resourceId)
            } else {
                binding.hint.text = hintOffCenter
            }
            DetectionStatus.ERROR_NOTHING_DETECTED -> if (hintNothingDetected == "") {
                val values = context.obtainStyledAttributes(
                    intArrayOf(
                        io.gallero.sdk.ui.docdetector.R.attr.nothing_detected_hint
                    )
                )
                val resourceId: Int = try {
                    values.getResourceId(0, 0)
                } finally {
                    values.recycle()
                }
                binding.hint.setText(resourceId)
            } else {
                binding.hint.text = hintNothingDetected
            }
            DetectionStatus.ERROR_TOO_DARK -> if (hintTooDark == "") {
                val values = context.obtainStyledAttributes(
                    intArrayOf(
                        io.gallero.sdk.ui.docdetector.R.attr.too_dark_hint
                    )
                )
                val resourceId: Int = try {
                    values.getResourceId(0, 0)
                } finally {
                    values.recycle()
                }
                binding.hint.setText(resourceId)
            } else {
                binding.hint.text = hintTooDark
            }
            DetectionStatus.ERROR_TOO_NOISY -> if (hintTooNoisy == "") {
                val values = context.obtainStyledAttributes(
                    intArrayOf(
                        io.gallero.sdk.ui.docdetector.R.attr.too_noisy_hint
                    )
                )
                val resourceId: Int = try {
                    values.getResourceId(0, 0)
                } finally {
                    values.recycle()
                }
                binding.hint.setText(resourceId)
            } else {
                binding.hint.text = hintTooNoisy
            }
            // When bad aspect ratios are ignored, this status shows the same "don't move" text as
            // OK. Otherwise it shows the bad-aspect-ratio text. In forced-guidance manual mode
            // with ignoring on, the early return already hid the hint.
            DetectionStatus.OK_BUT_BAD_ASPECT_RATIO -> {
                // The initial 0 is always overwritten inside whichever branch reads a resource.
                var resourceId = 0
                if (viewModel.ignoreBadAspectRatio.value)
                    if (hintDontMove == "") {
                        val values = context.obtainStyledAttributes(
                            intArrayOf(
                                io.gallero.sdk.ui.docdetector.R.attr.dont_move_hint
                            )
                        )
                        resourceId = try {
                            values.getResourceId(0, 0)
                        } finally {
                            values.recycle()
                        }
                        binding.hint.setText(resourceId)
                    } else {
                        binding.hint.text = hintDontMove
                    }
                else
                    if (hintBadAspectRatio == "") {
                        val values = context.obtainStyledAttributes(
                            intArrayOf(
                                io.gallero.sdk.ui.docdetector.R.attr.bad_aspect_ratio_hint
                            )
                        )
                        resourceId = try {
                            values.getResourceId(0, 0)
                        } finally {
                            values.recycle()
                        }
                        binding.hint.setText(resourceId)
                    } else {
                        binding.hint.text = hintBadAspectRatio
                    }

            }
            DetectionStatus.OK_BUT_BAD_ANGLES -> if (hintBadAngles == "") {
                val values = context.obtainStyledAttributes(
                    intArrayOf(
                        io.gallero.sdk.ui.docdetector.R.attr.bad_angles_hint
                    )
                )
                val resourceId: Int = try {
                    values.getResourceId(0, 0)
                } finally {
                    values.recycle()
                }
                binding.hint.setText(resourceId)
            } else {
                binding.hint.text = hintBadAngles
            }
            DetectionStatus.OK_BUT_TOO_SMALL -> if (hintTooSmall == "") {
                val values = context.obtainStyledAttributes(
                    intArrayOf(
                        io.gallero.sdk.ui.docdetector.R.attr.too_small_hint
                    )
                )
                val resourceId: Int = try {
                    values.getResourceId(0, 0)
                } finally {
                    values.recycle()
                }
                binding.hint.setText(resourceId)
            } else {
                binding.hint.text = hintTooSmall
            }
            // This branch is reached only while auto-snapping, because both manual cases return
            // before the when.
            DetectionStatus.OK -> if (hintDontMove == "") {
                val values = context.obtainStyledAttributes(
                    intArrayOf(
                        io.gallero.sdk.ui.docdetector.R.attr.dont_move_hint
                    )
                )
                val resourceId: Int = try {
                    values.getResourceId(0, 0)
                } finally {
                    values.recycle()
                }
                binding.hint.setText(resourceId)
            } else {
                binding.hint.text = hintDontMove
            }
            else -> {
                hideHint()
                previousDetectionStatus = null
                return
            }
        }
        // The status is recorded only after its text is set. The else branch returns before this
        // line, so it is never recorded.
        previousDetectionStatus = detectionStatus

        displayHint(detectionStatus)
    }

    /**
     * If no lifecycle owner is found in the view tree, nothing is collected and the permission
     * placeholder never updates. Collection stops when the owner's lifecycle scope is cancelled.
     */
    private fun subscribePermissionViewModel(viewModel: IPermissionViewModel) {
        findViewTreeLifecycleOwner()?.let { owner ->
            val scope = owner.lifecycleScope

            viewModel.cameraPermissionGranted
                .onEach { isGranted -> updateCameraPermissionView(isGranted) }
                .launchIn(scope)
        }
    }

    /**
     * Each flow gets its own collector in the owner's lifecycleScope. Calling attachViewModel
     * again launches another full set of collectors.
     */
    private fun subscribeViews(viewModel: ICameraView.ViewModel) {
        findViewTreeLifecycleOwner()?.let { owner ->
            val scope = owner.lifecycleScope

            viewModel.cameraOpened
                .onEach { isOpen ->
                    if (isOpen) {
                        // Resumes or pauses the camera controller as the view model reports the
                        // camera open state.
                        binding.documentScannerView.viewController.onResume()
                    } else {
                        binding.documentScannerView.viewController.onPause()
                    }
                }
                .launchIn(scope)

            // The flag is inverted, so true stops frame processing.
            viewModel.stopNewFrames
                .onEach { stopFrames ->
                    binding.documentScannerView.viewController.setFrameProcessingEnabled(!stopFrames)
                }
                .launchIn(scope)

            viewModel.flash
                .onEach { on ->
                    updateFlashState(on)
                }
                .launchIn(scope)

            // The finder always gets the ratios. The scanner gets them only while
            // lockDocumentAspectRatioToFinder is true.
            viewModel.requiredAspectRatio
                .onEach { aspectRatios ->
                    binding.documentScannerView.finderViewController.setRequiredAspectRatios(aspectRatios)
                    if (lockDocumentAspectRatioToFinder) {
                        binding.documentScannerView.viewController.setRequiredAspectRatios(aspectRatios)
                    } else {
                        binding.documentScannerView.viewController.setRequiredAspectRatios(emptyList())
                    }
                }
                .launchIn(scope)

            // combine emits once all four flows have produced a value, then again on every change
            // to any of them. multiPage is carried in the state, but updateCameraMode does not
            // read it.
            combine(
                viewModel.autoSnapping,
                viewModel.forceUserGuidance,
                viewModel.pictureProcessing,
                viewModel.multiPage
            ) { autoSnapping, forceUserGuidance, pictureProcessing, multiPage ->
                CameraViewState(
                    autoSnapping,
                    forceUserGuidance,
                    pictureProcessing,
                    multiPage
                )
            }
                .onEach { viewState ->
                    updateCameraMode(viewState)
                }
                .launchIn(scope)

            // Posting to the hint queues showUserGuidance on the hint's UI message queue after the
            // current work. The Boolean from post is simply collected by launchIn.
            combine(
                viewModel.autoSnapping,
                viewModel.forceUserGuidance,
                viewModel.detectionStatus
            ) { autoSnapping, forceUserGuidance, detectionStatus ->
                binding.hint.post {
                    showUserGuidance(detectionStatus, autoSnapping, forceUserGuidance)
                }
            }
                .launchIn(scope)

            // A null sensitivity leaves the controller's current setting unchanged.
            viewModel.autosnapSensitivity
                .onEach { sensitivity ->
                    sensitivity?.let {
                        binding.documentScannerView.viewController.setAutoSnappingSensitivity(it)
                    }
                }
                .launchIn(scope)

            viewModel.ignoreBadAspectRatio
                .onEach { ignoreAspectRatio ->
                    binding.documentScannerView.viewController.setIgnoreBadAspectRatio(
                        ignoreAspectRatio
                    )
                }
                .launchIn(scope)

            // A snap request does nothing until onCameraOpen has installed the shutter listener
            // after its delay.
            viewModel.snapEvent
                .onEach {
                    if (binding.shutterBtn.hasOnClickListeners()) {
                        makeSnap()
                    }
                }
                .launchIn(scope)
        }
    }

    /**
     * Frame processing runs only when detection results are used, which means auto-snapping or
     * forced guidance. In plain manual mode it stays off.
     */
    private suspend fun updateAutoSnappingState(autoSnapping: Boolean, forceUserGuidance: Boolean) {
        // Show polygon on top of camera preview?
        binding.documentScannerView.polygonConfiguration.setPolygonViewVisible(polygonViewEnabled && (autoSnapping || forceUserGuidance))

        // Show finder?
        binding.documentScannerView.finderViewController.setFinderEnabled(finderViewEnabled)

        // Enable frame processing?
        binding.documentScannerView.viewController.setFrameProcessingEnabled(autoSnapping || forceUserGuidance)

        val shutterButton = binding.shutterBtn

        // Set shutter button for auto or manual snapping mode.
        if (autoSnapping) {
            shutterButton.showAutoButton()
            findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                delay(TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS))
            }
        } else {
            shutterButton.showManualButton()
        }

        // Auto-snapping is switched last, after frame processing has been set for the same mode.
        binding.documentScannerView.viewController.setAutoSnappingEnabled(autoSnapping)
    }

    /**
     * While a picture is processing, the camera is frozen: frames and auto-snap stop, progress
     * shows, and the polygon, hint and shutter are hidden. When processing ends, the snapping mode
     * is restored and focus and preview restart.
     */
    private suspend fun updateCameraMode(
        cameraViewState: CameraViewState
    ) {
        binding.progressView.visibility =
            if (cameraViewState.pictureProcessing) View.VISIBLE else View.GONE
        // This also enables the shutter again after makeSnap disabled it, once processing
        // finishes.
        binding.flashBtn.isEnabled = !cameraViewState.pictureProcessing
        binding.shutterBtn.isEnabled = !cameraViewState.pictureProcessing
        with(cameraViewState) {
            if (pictureProcessing) {
                binding.documentScannerView.viewController.setFrameProcessingEnabled(false)
                binding.documentScannerView.viewController.setAutoSnappingEnabled(false)

                binding.fadeAnimationView.startProgressAnimation()

                binding.documentScannerView.polygonConfiguration.setPolygonViewVisible(false)

                binding.hint.visibility = View.GONE

                // Calling beginDelayedTransition before the visibility change makes the change
                // animate with a Slide.
                TransitionManager.beginDelayedTransition(binding.cameraRootLayout, Slide())
                binding.shutterBtn.visibility = View.GONE
            } else {
                binding.fadeAnimationView.stopProgressAnimation()
                updateAutoSnappingState(autoSnapping, forceUserGuidance)
                // show the toolbar in all cases!
                binding.cameraTopToolbar.visibility = View.VISIBLE
                binding.documentScannerView.viewController.continuousFocus()
                binding.documentScannerView.viewController.startPreview()

                // A shutter button the view model marks as hidden stays hidden after processing.
                if (!viewModel.shutterButtonHidden) {
                    TransitionManager.beginDelayedTransition(binding.cameraRootLayout, Slide())
                    binding.shutterBtn.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun updateCameraPermissionView(isGranted: Boolean) {
        if (isGranted) {
            permissionBinding.cameraPermissionView.visibility = View.GONE
        } else {
            permissionBinding.cameraPermissionView.visibility = View.VISIBLE
        }
    }

    private fun updateFlashState(isOn: Boolean) {
        // Flash changes are ignored while the camera is closed. onCameraOpen reapplies the current
        // value.
        if (viewModel.cameraOpened.value) {
            binding.flashBtn.isChecked = isOn
            binding.documentScannerView.viewController.useFlash(isOn)
        }
    }

    override fun onDetachedFromWindow() {
        // The camera is closed before the view leaves the window.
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

    /**
     * Holds one combined snapshot of the mode flows, passed to updateCameraMode on each emission.
     */
    internal data class CameraViewState(
        val autoSnapping: Boolean,
        val forceUserGuidance: Boolean,
        val pictureProcessing: Boolean,
        val multiPage: Boolean
    )
}
