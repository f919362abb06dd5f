/*
 * Implements a license plate scanning screen: it inflates a layout with a camera preview, a finder
 * overlay, flash and cancel buttons and a permission placeholder, then forwards button presses and
 * scan results to view models attached from outside. The attach methods must run after the view
 * has a ViewTreeLifecycleOwner, because every flow is collected in that owner's lifecycleScope and
 * collection is skipped when no owner is found. Flows from the view model drive the flash, pausing
 * and resuming the preview around a confirmation step, and whether the frame handler keeps
 * delivering frames. A result reaches the view model only when the shake pause controller allows
 * it, and a successful result with a plate turns frame delivery off.
 */
package io.gallero.sdk.ui.view.licenseplate

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.camera.setViewAsTopSafeArea
import io.gallero.sdk.ui.licenseplate.databinding.GalleroSdkLicensePlateCameraViewBinding
import io.gallero.sdk.ui.licenseplate.databinding.GalleroSdkLicensePlateDescriptionViewBinding
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.interactor.ShakePauseController
import licenseplate.LicensePlateFrameHandler
import licenseplate.LicensePlateScanner
import camera.CameraModule
import camera.CameraPreviewMode
import camera.ScanResult
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LicensePlateCameraView : FrameLayout, ILicensePlateCameraView, LicensePlateFrameHandler.Listener {

    internal var binding: GalleroSdkLicensePlateCameraViewBinding
    internal var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding
    internal var descriptionBinding: GalleroSdkLicensePlateDescriptionViewBinding
    private lateinit var permissionViewModel: IPermissionViewModel
    /**
     * Set only by attachViewModel; the click listeners, updateFlashState and handle all read it,
     * so using any of them before attachment throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ILicensePlateCameraView.ViewModel
    private lateinit var frameHandler: LicensePlateFrameHandler

    /**
     * Gates incoming results after device movement; its delay is set to
     * DEFAULT_SHAKE_DELAY_LICENSE_PLATE in the constructor and can be replaced through
     * setSignificantShakeDelay.
     */
    private val pauseController: ShakePauseController = ShakePauseController(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding = GalleroSdkLicensePlateCameraViewBinding.inflate(LayoutInflater.from(context), this, true)
        permissionBinding = binding.cameraPermissionView
        // Binds to the root that was already inflated instead of inflating its own layout, so the
        // description views must be part of the camera view layout.
        descriptionBinding = GalleroSdkLicensePlateDescriptionViewBinding.bind(binding.root)

        binding.cancelView.setOnClickListener { viewModel.onCancelClicked() }
        binding.flashBtn.setOnClickListener { viewModel.onFlashClicked() }
        permissionBinding.enableCameraBtn.setOnClickListener { permissionViewModel.onActivateCameraPermission() }

        binding.galleroCameraView.setPhysicalZoom(DEFAULT_ZOOM_LEVEL)
        binding.finderOverlay.setRequiredAspectRatios(listOf(DEFAULT_ASPECT_RATIO))

        // INVISIBLE rather than GONE keeps the button's space in the layout on devices without a
        // flash.
        binding.flashBtn.visibility = if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        pauseController.apply {
            delayAfterMove = DEFAULT_SHAKE_DELAY_LICENSE_PLATE
        }

        binding.finderOverlay.setViewAsTopSafeArea(binding.cameraTopToolbar)
    }

    /**
     * Runs through the camera open callback registered in initCameraView, which re-applies the
     * view model's flash value once the camera can accept it.
     */
    private fun onCameraOpenInit() {
        binding.galleroCameraView.setShutterSound(false)
        binding.galleroCameraView.continuousFocus()

        updateFlashState(viewModel.flash.value)
    }

    private fun setLicensePlateScanner(scanner: LicensePlateScanner) {
        // Registering this view as listener routes every frame result to handle.
        frameHandler = LicensePlateFrameHandler.create(binding.galleroCameraView, scanner)
        frameHandler.attachListener(this)
    }

    private fun subscribePermissionViewModel(model: IPermissionViewModel) {
        // With no lifecycle owner nothing is collected, and the permission placeholder keeps its
        // initial visibility.
        val owner = ViewTreeLifecycleOwner.get(this)
        owner?.lifecycleScope?.apply {
            model.cameraPermissionGranted
                .onEach(::updateCameraPermissionView)
                .launchIn(this)
        }
    }

    private fun subscribeViews(model: ILicensePlateCameraView.ViewModel) {
        // Called with the latest pair from the combined flows below.
        fun onConfirmationStateChange(camOpened: Boolean, state: ILicensePlateCameraView.ViewModel.ConfirmationState) {
            when (state) {
                ILicensePlateCameraView.ViewModel.ConfirmationState.NOT_SHOWN -> {

                    // Outside a confirmation, the camera follows cameraOpened: for example, (true,
                    // NOT_SHOWN) resumes it and (false, NOT_SHOWN) pauses it.
                    binding.galleroCameraView.apply {
                        if (camOpened) {
                            onResume()
                        } else {
                            onPause()
                        }
                    }
                }

                // While a confirmation is pending, the flash is switched off, the preview stops
                // and queued recognitions are cleared.
                ILicensePlateCameraView.ViewModel.ConfirmationState.PENDING -> {
                    binding.galleroCameraView.useFlash(false)
                    binding.galleroCameraView.stopPreview()
                    model.onCleanRecognitionQueue()
                }

                // After the confirmation goes away, the preview restarts and the flash is restored
                // from the model's current value.
                ILicensePlateCameraView.ViewModel.ConfirmationState.REMOVED -> {
                    binding.galleroCameraView.startPreview()
                    model.onConfirmationRemoved()
                    updateFlashState(model.flash.value)
                }

                else -> Unit
            }
        }

        val owner = ViewTreeLifecycleOwner.get(this)
        owner?.lifecycleScope?.apply {
            model.flash
                .onEach { updateFlashState(it) }
                .launchIn(this)

            // combine emits whenever either flow changes, so opening the camera while the state is
            // NOT_SHOWN also triggers a resume.
            combine(model.cameraOpened, model.confirmationState) { opened, state ->
                opened to state
            }.onEach {
                onConfirmationStateChange(it.first, it.second)
            }.launchIn(this)

            model.stopNewFrames
                .onEach {
                    // Reads frameHandler, which attachViewModel creates before calling
                    // subscribeViews; reversing that order would throw on the first emission.
                    frameHandler.setEnabled(!it)
                }
                .launchIn(this)
        }
    }

    private fun updateCameraPermissionView(granted: Boolean) {
        permissionBinding.cameraPermissionView.visibility = if (granted) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun updateFlashState(flag: Boolean) {
        // Flash changes made while the camera is closed only come from the model value;
        // onCameraOpenInit applies it once the camera opens.
        if (viewModel.cameraOpened.value) {
            binding.flashBtn.isChecked = flag
            binding.galleroCameraView.useFlash(flag)
        }
    }

    override fun attachPermissionViewModel(viewModel: IPermissionViewModel) {
        permissionViewModel = viewModel
        subscribePermissionViewModel(viewModel)
    }

    override fun attachViewModel(viewModel: ILicensePlateCameraView.ViewModel) {
        this.viewModel = viewModel
        // The scanner has to be set before subscribing, because the stopNewFrames collector uses
        // frameHandler.
        setLicensePlateScanner(viewModel.scanner)
        subscribeViews(viewModel)
    }

    override fun handle(result: ScanResult<LicensePlateScanner.Result, LicenseException>): Boolean {
        // Results that arrive while the controller is pausing after movement are dropped without
        // reaching the view model.
        if (pauseController.check()) {
            viewModel.licensePlateScanned(result)

            // Stop processing further frames once a plate has been found
            if (result is ScanResult.SuccessResult && result.value.hasPlate()) {
                frameHandler.setEnabled(false)
            }
        }

        // Returns false for every result, whether or not it was passed on.
        return false
    }

    internal fun initCameraView(cameraUiSettings: CameraUiSettings) {
        binding.galleroCameraView.apply {
            // For CameraX a lifecycle owner is handed to the camera view when one exists; with no
            // owner the type is still CAMERA_X but no owner is set.
            setCameraType(
                if (cameraUiSettings.useCameraX) {
                    ViewTreeLifecycleOwner.get(this@LicensePlateCameraView)?.let {
                        setLifecycleOwner(it)
                    }

                    GalleroCameraContainerView.CameraType.CAMERA_X
                } else {
                    GalleroCameraContainerView.CameraType.CWAC_CAMERA
                }
            )
            // FILL_IN is the default here; setCameraPreviewMode can replace it later.
            setPreviewMode(CameraPreviewMode.FILL_IN)

            setCameraOpenCallback { onCameraOpenInit() }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pauseController.onResume()
    }

    override fun onDetachedFromWindow() {
        // The camera is closed before the pause controller stops and before the superclass
        // detaches.
        binding.galleroCameraView.onCloseCamera()
        pauseController.onPause()
        super.onDetachedFromWindow()
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        binding.galleroCameraView.setCameraModule(cameraModule)
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Any other mode leaves the camera view's orientation setting unchanged.
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> binding.galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> binding.galleroCameraView.lockToLandscape(true)
            else -> {
            }
        }
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        binding.galleroCameraView.setPreviewMode(cameraPreviewMode)
    }

    internal fun setSignificantShakeDelay(delay: Long) {
        // Replaces the constructor default of 1000 for the post-movement pause.
        pauseController.delayAfterMove = delay
    }

    companion object {
        private const val DEFAULT_SHAKE_DELAY_LICENSE_PLATE = 1000L
        /**
         * Applied as the physical zoom in the constructor; the aspect ratio below gives the finder
         * a 4:1 width to height shape.
         */
        private const val DEFAULT_ZOOM_LEVEL = 1.4f
        private val DEFAULT_ASPECT_RATIO = AspectRatio(4.0, 1.0)
    }
}
