/*
 * Hosts the live camera preview for generic text scanning, with its finder overlay, flash and
 * cancel buttons, a camera permission placeholder and a layer that draws recognized word boxes. It
 * passes recognition results to an attached view model. The init block inflates the layout and
 * sets default zoom, finder height and aspect ratio. attachViewModel builds the frame handler from
 * the view model's recognizer and collects the view model's flows. initCameraView picks the camera
 * backend and registers doOnCameraOpened. Results reach handle, which the shake pause controller
 * gates before they are drawn and forwarded. attachViewModel must run before any button click or
 * camera frame, because viewModel and frameHandler are lateinit.
 */
package io.gallero.sdk.ui.view.generictext

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import camera.CameraModule
import camera.FrameHandler
import camera.CameraPreviewMode
import camera.ScanResult
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.camera.setViewAsTopSafeArea
import io.gallero.sdk.ui.generictext.databinding.GalleroSdkGenericTextCameraViewBinding
import io.gallero.sdk.ui.generictext.databinding.GalleroSdkGenericTextDescriptionViewBinding
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
import io.gallero.sdk.ui.view.interactor.ShakePauseController
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import textrecognition.GenericTextFrameHandler
import textrecognition.GenericTextRecognizer
import textrecognition.GenericTextResult

class TextDataCameraView(
        context: Context,
        attrs: AttributeSet
) : FrameLayout(context, attrs), ITextDataCameraView, GenericTextFrameHandler.ResultListener {

    /**
     * Assigned only in setGenericTextRecognizer; the stopNewFrames collector reads it, so
     * subscribeViews has to run after that assignment, as attachViewModel does.
     */
    private lateinit var frameHandler: GenericTextFrameHandler

    private var genericTextRecognizer: GenericTextRecognizer? = null
    private lateinit var permissionViewModel: IPermissionViewModel

    /**
     * Decides in handle whether a result is used; its delay comes from each step, and it is
     * resumed and paused as the view attaches to and detaches from the window.
     */
    private val pauseController: ShakePauseController = ShakePauseController(context)
    private lateinit var viewModel: ITextDataCameraView.ViewModel

    internal lateinit var binding: GalleroSdkGenericTextCameraViewBinding
    internal lateinit var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding
    internal lateinit var descriptionBinding: GalleroSdkGenericTextDescriptionViewBinding

    init {
        binding = GalleroSdkGenericTextCameraViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding.cameraPermissionView.apply {
            permissionBinding = this
            enableCameraBtn.setOnClickListener {
                // permissionViewModel is lateinit, so a click before attachPermissionViewModel
                // throws UninitializedPropertyAccessException.
                permissionViewModel.onActivateCameraPermission()
            }
        }

        // Binds to the same root as the camera layout, so the description views have to exist
        // inside that inflated layout.
        descriptionBinding = GalleroSdkGenericTextDescriptionViewBinding.bind(binding.root)

        binding.cancelView.setOnClickListener {
            viewModel.onCancelClicked()
        }
        binding.flashBtn.setOnClickListener {
            viewModel.onFlashClicked()
        }

        binding.galleroCameraView.setPhysicalZoom(DEFAULT_ZOOM_LEVEL)
        // Converts dp to pixels with the current density, then truncates. For example, 50 dp at
        // density 2.0 gives 100 px.
        val finderHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                TextDataScannerStep.DEFAULT_FINDER_HEIGHT,
                getResources().getDisplayMetrics()
        ).toInt()
        binding.finderOverlay.setFixedFinderHeight(finderHeight)
        binding.finderOverlay.setRequiredAspectRatios(listOf(DEFAULT_ASPECT_RATIO))

        // INVISIBLE rather than GONE keeps the button's space in the layout on devices without a
        // flash.
        binding.flashBtn.setVisibility(
                if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
                    VISIBLE
                else INVISIBLE
        )

        setViewAsTopSafeArea(
                binding.finderOverlay,
                binding.cameraTopToolbar
        )
    }

    private fun doOnCameraOpened() {
        binding.galleroCameraView.setShutterSound(false)
        binding.galleroCameraView.continuousFocus()

        // Flash changes are applied only while cameraOpened is true, so the current value is
        // applied again once the camera has actually opened.
        updateFlashState(viewModel.flash.value)
        // Keeps the word box preview in sync with the camera frame geometry
        binding.galleroCameraView.addFrameHandler(object : FrameHandler() {
            override fun handleFrame(previewFrame: FrameHandler.PreviewFrame): Boolean {
                binding.wordboxPreview.setFrameWidth(previewFrame.width)
                binding.wordboxPreview.setFrameHeight(previewFrame.height)
                binding.wordboxPreview.setFrameOrientation(previewFrame.orientation)
                return false
            }
        })
    }

    private fun setGenericTextRecognizer(genericTextRecognizer: GenericTextRecognizer) {
        this.genericTextRecognizer = genericTextRecognizer

        // Calling attachViewModel again creates a new handler and listener registration; this view
        // receives its results through handle.
        frameHandler = GenericTextFrameHandler.create(binding.galleroCameraView, genericTextRecognizer).also {
            it.addResultListener(this@TextDataCameraView)
        }
    }

    private fun subscribePermissionViewModel(model: IPermissionViewModel) {
        // Nothing is collected if no lifecycle owner is found, for example before the view is
        // attached to a window, and no later retry is made.
        findViewTreeLifecycleOwner()?.lifecycleScope?.let { scope ->
            model.cameraPermissionGranted.onEach { permissionGranted ->
                updateCameraPermissionView(permissionGranted)
            }.launchIn(scope)
        }
    }

    private fun subscribeViews(model: ITextDataCameraView.ViewModel) {
        findViewTreeLifecycleOwner()?.lifecycleScope?.let { scope ->
            model.cameraOpened.onEach { opened ->
                if (opened) {
                    // The cameraOpened flow alone drives preview resume and pause.
                    binding.galleroCameraView.onResume()
                } else {
                    binding.galleroCameraView.onPause()
                }
            }.launchIn(scope)

            model.flash.onEach { flashState ->
                updateFlashState(flashState)
            }.launchIn(scope)

            // While stopNewFrames is true the frame handler is disabled, so no new frames are
            // recognized.
            model.stopNewFrames.onEach { newFrameStopped ->
                frameHandler.setEnabled(!newFrameStopped)
            }.launchIn(scope)

            // A null step is skipped, and the previous step's configuration stays in place.
            model.currentStep.onEach { scannerStep ->
                configureScannerForStep(scannerStep ?: return@onEach)
            }.launchIn(scope)
        }
    }

    private fun updateCameraPermissionView(permissionGranted: Boolean) {
        if (permissionGranted) {
            permissionBinding.cameraPermissionView.visibility = View.GONE
        } else {
            permissionBinding.cameraPermissionView.visibility = View.VISIBLE
        }
    }

    private fun updateFlashState(flashState: Boolean) {
        // When the camera is not open the request is dropped, and the button state does not change
        // either.
        if (viewModel.cameraOpened.value) {
            binding.flashBtn.isChecked = flashState
            binding.galleroCameraView.useFlash(flashState)
        }
    }

    override fun attachPermissionViewModel(viewModel: IPermissionViewModel) {
        permissionViewModel = viewModel
        subscribePermissionViewModel(viewModel)
    }

    override fun attachViewModel(viewModel: ITextDataCameraView.ViewModel) {
        this.viewModel = viewModel
        setGenericTextRecognizer(viewModel.scanner)
        subscribeViews(viewModel)
    }

    fun configureScannerForStep(step: TextDataScannerStep) {
        // Each step sets the shake delay, guidance text, zoom, finder height and aspect ratio,
        // replacing the defaults from init.
        pauseController.delayAfterMove = step.significantShakeDelay
        descriptionBinding.finderDescription.text = step.guidanceText
        binding.finderOverlay.setZoomLevel(step.preferredZoom)
        val finderHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                step.unzoomedFinderHeight,
                getResources().getDisplayMetrics()
        ).toInt()
        binding.finderOverlay.setFixedFinderHeight(finderHeight)
        binding.finderOverlay.setRequiredAspectRatios(listOf(step.aspectRatio))
    }

    override fun handle(result: ScanResult<GenericTextResult, LicenseException>): Boolean {
        // When check() returns false, the result is discarded completely and reaches neither the
        // preview nor the view model.
        if (pauseController.check()) {
            if (result is ScanResult.SuccessResult) {
                // Posts the update to the view's message queue so the word boxes are drawn on the
                // UI thread.
                post {
                    binding.wordboxPreview.setWordBoxes(result.value.wordBoxes)
                }
            }

            // Both success and failure results are forwarded; only successes update the word box
            // preview.
            viewModel.genericTextScanned(result)
        }

        return false
    }

    internal fun initCameraView(cameraUiSettings: CameraUiSettings) {
        // CameraX is bound to the view tree's lifecycle owner. If none is found, CAMERA_X is still
        // selected, but no owner is set.
        binding.galleroCameraView.setCameraType(
                if (cameraUiSettings.useCameraX) {
                    findViewTreeLifecycleOwner()?.let { owner ->
                        binding.galleroCameraView.setLifecycleOwner(owner)
                    }
                    GalleroCameraContainerView.CameraType.CAMERA_X
                } else GalleroCameraContainerView.CameraType.CWAC_CAMERA
        )

        binding.galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        // doOnCameraOpened reads viewModel, so attachViewModel has to have run before the camera
        // opens.
        binding.galleroCameraView.setCameraOpenCallback { doOnCameraOpened() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pauseController.onResume()
    }

    override fun onDetachedFromWindow() {
        // Closes the camera before the pause controller stops and before the superclass detaches.
        binding.galleroCameraView.onCloseCamera()
        pauseController.onPause()

        super.onDetachedFromWindow()
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        binding.galleroCameraView.setCameraModule(cameraModule)
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Any mode other than PORTRAIT or LANDSCAPE leaves the orientation unlocked.
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> {
                binding.galleroCameraView.lockToPortrait(true)
            }
            CameraOrientationMode.LANDSCAPE -> {
                binding.galleroCameraView.lockToLandscape(true)
            }
            else -> {
            }
        }
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        binding.galleroCameraView.setPreviewMode(cameraPreviewMode)
    }

    companion object {
        /**
         * A 4:1 finder used until the first step sets its own aspect ratio.
         */
        private val DEFAULT_ASPECT_RATIO = AspectRatio(4.0, 1.0)
        private const val DEFAULT_ZOOM_LEVEL = 1.4f
    }
}
