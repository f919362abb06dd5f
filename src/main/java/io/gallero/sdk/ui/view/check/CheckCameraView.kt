/*
 * Shows a camera preview for capturing checks and connects the camera container, finder overlay
 * and permission placeholder to two view models. The constructor inflates the layout and wires the
 * buttons, and initCameraView configures the camera and its callbacks. attachViewModel first
 * builds the frame handler and auto-snapping controller and then collects the view model's flows,
 * which drive preview, flash, hint, progress and capture state. Recognized frames and snapped
 * pictures flow back to the view model, while pictureProcessing pauses and restarts preview, frame
 * handling and auto-snapping around each capture.
 */
package io.gallero.sdk.ui.view.check

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.camera.setViewAsTopSafeArea
import io.gallero.sdk.ui.check.databinding.GalleroSdkCheckCameraViewBinding
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import camera.CameraModule
import camera.CaptureInfo
import camera.PictureCallback
import camera.CameraPreviewMode
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import io.gallero.sdk.barcode.BarcodeAutoSnappingController.AutoSnappingCallback
import checkrecognizer.CheckAutoSnappingController
import checkrecognizer.CheckFrameHandler
import check.CheckRecognizer

/**
 * Camera view for Check recognition.
 */
class CheckCameraView : FrameLayout, ICheckRecognizerView {

    internal var binding: GalleroSdkCheckCameraViewBinding
    internal var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding

    /**
     * Assigned in attachViewModel; because it is lateinit, tapping cancel or flash, or opening the
     * camera, before that call throws.
     */
    private lateinit var viewModel: ICheckRecognizerView.ViewModel

    /**
     * Created in setCheckRecognizer, which must run before subscribeViews because several flow
     * collectors call into it.
     */
    private lateinit var frameHandler: CheckFrameHandler

    /**
     * Created alongside the frame handler and starts disabled; only the high-resolution flag and
     * the end of picture processing turn it on.
     */
    private lateinit var autoSnappingController: CheckAutoSnappingController

    /**
     * Set by attachPermissionViewModel; the enable-camera button needs it to be set before it is
     * tapped.
     */
    private lateinit var permissionViewModel: IPermissionViewModel

    /**
     * Optional listener notified by the internal auto-snapping wrapper each time the controller
     * auto-snaps.
     */
    var snappingCallback: AutoSnappingCallback? = null

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        binding = GalleroSdkCheckCameraViewBinding.inflate(LayoutInflater.from(context), this, true)
        permissionBinding = binding.cameraPermissionView

        binding.cancelView.setOnClickListener { viewModel.onCancelClicked() }
        binding.flashBtn.setOnClickListener { viewModel.onFlashClicked() }

        permissionBinding.enableCameraBtn.setOnClickListener {
            permissionViewModel.onActivateCameraPermission()
        }

        // INVISIBLE rather than GONE keeps the button's layout space on devices without a flash.
        binding.flashBtn.visibility =
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

        binding.finderOverlay.setViewAsTopSafeArea(binding.cameraTopToolbar)
    }

    /**
     * Registered as the camera-open callback, it reapplies the current flash value, because
     * updateFlashState ignores flash emissions while the camera is still closed.
     */
    private fun onCameraOpenInit() {
        with(binding.galleroCameraView) {
            setShutterSound(false)
            continuousFocus()
        }

        updateFlashState(viewModel.flash.value)
    }

    /**
     * Flash is switched off first, so a flash that was on for the capture does not stay lit while
     * the picture is processed.
     */
    private fun onPictureTaken(bytes: ByteArray, captureInfo: CaptureInfo) {
        binding.galleroCameraView.useFlash(false)
        viewModel.onCheckSnapped(bytes, captureInfo)
    }

    private fun setCheckRecognizer(checkRecognizer: CheckRecognizer) {
        frameHandler = CheckFrameHandler.create(binding.galleroCameraView, checkRecognizer)
        // Every recognition result from the frame handler is forwarded unchanged to the view
        // model.
        frameHandler.setResultCallback { result ->
            viewModel.onCheckRecognized(result)
            false
        }

        autoSnappingController =
            CheckAutoSnappingController.create(binding.galleroCameraView, frameHandler)
        // The external callback is only notified; snapping is never reported as handled here.
        autoSnappingController.setAutoSnappingCallback(object : AutoSnappingCallback {
            override fun onAutoSnapping(): Boolean {
                snappingCallback?.onAutoSnapping()
                return false
            }
        })
        // Starts off so that nothing auto-snaps until captureHighResolutionImage emits true.
        autoSnappingController.isEnabled = false
    }

    private fun subscribePermissionViewModel(viewModel: IPermissionViewModel) {
        // When no lifecycle owner is found in the view tree, it returns without subscribing, and
        // the permission placeholder then never updates.
        val lifecycleOwner = this.findViewTreeLifecycleOwner() ?: return
        val viewScope = lifecycleOwner.lifecycleScope
        viewModel.cameraPermissionGranted
            .onEach { isGranted -> updateCameraPermissionView(isGranted) }
            .launchIn(viewScope)
    }

    private fun subscribeViews(viewModel: ICheckRecognizerView.ViewModel) {
        val lifecycleOwner = this.findViewTreeLifecycleOwner() ?: return
        val viewScope = lifecycleOwner.lifecycleScope

        // The camera follows the view model: true resumes the preview and false pauses it.
        viewModel.cameraOpened
            .onEach { isOpened -> if (isOpened) binding.galleroCameraView.onResume() else binding.galleroCameraView.onPause() }
            .launchIn(viewScope)
        viewModel.flash
            .onEach { isEnabled -> updateFlashState(isEnabled) }
            .launchIn(viewScope)
        // For example, false pauses the frame handler and disables auto-snapping, while true
        // resumes the handler and enables snapping.
        viewModel.captureHighResolutionImage
            .onEach { isHighRes ->
                frameHandler.setPaused(!isHighRes)
                autoSnappingController.isEnabled = isHighRes
            }
            .launchIn(viewScope)
        viewModel.hint
            .onEach { hint ->
                binding.hint.visibility =
                    if (hint.isNotEmpty()) View.VISIBLE else View.GONE
                binding.hint.text = hint
            }
            .launchIn(viewScope)

        // pictureProcessing also toggles the frame handler, so whichever of the two flows emits
        // last decides its state.
        viewModel.shouldProcessFrames.onEach { isEnabled ->
            frameHandler.setEnabled(isEnabled)
        }.launchIn(viewScope)

        viewModel.pictureProcessing
            .onEach { inProgress ->
                binding.progressView.visibility = if (inProgress) View.VISIBLE else View.GONE
                binding.flashBtn.isEnabled = !inProgress
                // Frame handling and auto-snapping are switched off before the preview stops, so
                // no further frames or snaps arrive while a picture is processed.
                if (inProgress) {
                    frameHandler.setEnabled(false)
                    autoSnappingController.isEnabled = false
                    binding.galleroCameraView.stopPreview()
                    binding.fadeAnimationView.startProgressAnimation()
                } else {
                    binding.fadeAnimationView.stopProgressAnimation()
                    // The frame handler is re-enabled regardless of the last shouldProcessFrames
                    // value.
                    frameHandler.setEnabled(true)
                    // Auto-snapping is restored from the current high-resolution flag rather than
                    // set to true, so it comes back only in high-resolution mode.
                    autoSnappingController.isEnabled = viewModel.captureHighResolutionImage.value
                    binding.cameraTopToolbar.visibility = View.VISIBLE
                    binding.galleroCameraView.continuousFocus()
                    binding.galleroCameraView.startPreview()
                }
            }
            .launchIn(viewScope)
    }

    private fun updateCameraPermissionView(isCameraAllowed: Boolean) {
        permissionBinding.cameraPermissionView.visibility =
            if (isCameraAllowed) View.GONE else View.VISIBLE
    }

    private fun updateFlashState(enabled: Boolean) {
        // While the camera is closed, neither the button nor the torch changes, and
        // onCameraOpenInit applies the value later.
        if (viewModel.cameraOpened.value) {
            binding.flashBtn.isChecked = enabled
            binding.galleroCameraView.useFlash(enabled)
        }
    }

    /**
     * The view model is stored before the recognizer is set up, and both happen before
     * subscribing, because collectors use the frame handler and controller.
     */
    override fun attachViewModel(viewModel: ICheckRecognizerView.ViewModel) {
        this.viewModel = viewModel
        setCheckRecognizer(viewModel.checkRecognizer)
        subscribeViews(viewModel)
    }

    override fun attachPermissionViewModel(viewModel: IPermissionViewModel) {
        this.permissionViewModel = viewModel
        subscribePermissionViewModel(viewModel)
    }

    /**
     * Call this before the camera opens, since it registers the picture and camera-open callbacks.
     */
    internal fun initCameraView(cameraUiSettings: CameraUiSettings) {
        binding.galleroCameraView.setCameraType(
            if (cameraUiSettings.useCameraX) {
                // The lifecycle owner is bound only if one is found; the CameraX type is set
                // either way.
                val lifecycleOwner = this.findViewTreeLifecycleOwner()
                if (lifecycleOwner != null) {
                    binding.galleroCameraView.setLifecycleOwner(lifecycleOwner)
                }
                GalleroCameraContainerView.CameraType.CAMERA_X
            } else {
                GalleroCameraContainerView.CameraType.CWAC_CAMERA
            }
        )

        binding.galleroCameraView.setPreviewMode(CameraPreviewMode.FIT_IN)
        binding.galleroCameraView.setForceMaxSnappingSize(true)

        // The overlay is held to an 8.5 by 4.5 ratio, about 1.89 times wider than tall.
        binding.finderOverlay.setRequiredAspectRatios(
            listOf(DEFAULT_CHECK_ASPECT_RATIO)
        )

        binding.galleroCameraView.addPictureCallback(object : PictureCallback() {
            override fun onPictureTaken(bytes: ByteArray, captureInfo: CaptureInfo) {
                this@CheckCameraView.onPictureTaken(bytes, captureInfo)
            }
        })
        binding.galleroCameraView.setCameraOpenCallback { onCameraOpenInit() }
    }

    /** @exclude */
    override fun onDetachedFromWindow() {
        // The camera is closed before the superclass detaches the view.
        binding.galleroCameraView.onCloseCamera()
        super.onDetachedFromWindow()
    }

    /** @exclude */
    override fun setCameraModule(cameraModule: CameraModule) {
        binding.galleroCameraView.setCameraModule(cameraModule)
    }

    /**
     * Only PORTRAIT and LANDSCAPE lock the camera, each to its own orientation.
     */
    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> binding.galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> binding.galleroCameraView.lockToLandscape(true)
            else -> {
                // does nothing
            }
        }
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        binding.galleroCameraView.setPreviewMode(cameraPreviewMode)
    }

    companion object {
        private const val DEFAULT_ZOOM_LEVEL = 1.4f
        /**
         * A width-to-height ratio of 8.5 to 4.5 used for the finder overlay.
         */
        private val DEFAULT_CHECK_ASPECT_RATIO = AspectRatio(8.5, 4.5)
    }
}
