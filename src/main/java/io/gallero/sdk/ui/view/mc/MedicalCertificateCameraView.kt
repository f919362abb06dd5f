/*
 * A FrameLayout that shows the camera preview for medical certificate scanning, connects it to a
 * view model and mirrors that view model's state in the hint, flash, progress and permission
 * views. attachViewModel stores the view model, builds the frame handler and auto-snapping
 * controller from its scanner, and only then subscribes to its flows. subscribeViews uses both of
 * those objects, so that order matters. initCameraView picks the camera backend and registers the
 * picture and camera-open callbacks. All flow collection depends on the view tree having a
 * lifecycle owner; if there is none, nothing is subscribed.
 */
package io.gallero.sdk.ui.view.mc

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.camera.setViewAsTopSafeArea
import io.gallero.sdk.ui.mc.databinding.GalleroSdkMcCameraViewBinding
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import medicalcertificate.DefaultAutoSnappingController
import medicalcertificate.MedicalCertificateFrameHandler
import medicalcertificate.MedicalCertificateScanner
import camera.CameraModule
import camera.CaptureInfo
import camera.PictureCallback
import camera.CameraPreviewMode
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import io.gallero.sdk.barcode.BarcodeAutoSnappingController.AutoSnappingCallback

/**
 * Camera view of the medical certificate recognizer screen.
 * Also updates the hint, flash and camera permission views.
 */
class MedicalCertificateCameraView(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs), IMedicalCertificateRecognizerView {

    /**
     * Set only by attachViewModel. The button listeners and camera callbacks read it, so a click
     * or a camera open before attachment throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: IMedicalCertificateRecognizerView.ViewModel
    private lateinit var frameHandler: MedicalCertificateFrameHandler
    private lateinit var autoSnappingController: DefaultAutoSnappingController
    /**
     * Set by attachPermissionViewModel. Tapping the enable-camera button before that call throws.
     */
    private lateinit var permissionViewModel: IPermissionViewModel
    /**
     * Inflated in init with attachToParent set to true, so the layout's views become children of
     * this FrameLayout.
     */
    internal var binding: GalleroSdkMcCameraViewBinding
    internal var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding

    init {
        binding = GalleroSdkMcCameraViewBinding.inflate(LayoutInflater.from(context), this, true)
        permissionBinding = binding.cameraPermissionView

        // The orientation is read once, at construction. If the configuration changes without
        // recreating the view, the old ratio stays.
        val isPortrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // The list always holds one entry. In portrait it is AspectRatio(3.0, 4.0), and otherwise
        // AspectRatio(4.0, 3.0).
        val documentAspectRatios = listOf(if (isPortrait) AspectRatio(SMALLER_SIZE, BIGGER_SIZE) else AspectRatio(BIGGER_SIZE, SMALLER_SIZE))

        binding.finderOverlay.setRequiredAspectRatios(documentAspectRatios)

        val innerFinder = binding.innerFinder
        val layoutParams = innerFinder.layoutParams as ConstraintLayout.LayoutParams
        // The ratio string is built from the first required aspect ratio, width first, so the
        // inner finder follows the same orientation choice as the overlay.
        layoutParams.dimensionRatio = "${documentAspectRatios[0].width}:${documentAspectRatios[0].height}"

        // In portrait the ratio string is "3.0:4.0", because the Double values keep their
        // decimals. Assigning the params back to the view makes the new ratio take effect.
        innerFinder.layoutParams = layoutParams

        binding.cancelBtn.setOnClickListener { viewModel.onCancelClicked() }
        binding.flashBtn.setOnClickListener { viewModel.onFlashClicked() }
        permissionBinding.enableCameraBtn.setOnClickListener { permissionViewModel.onActivateCameraPermission() }

        // INVISIBLE rather than GONE keeps the button's space in the layout on devices without a
        // flash.
        val hasFlash = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        binding.flashBtn.visibility = if (hasFlash) View.VISIBLE else View.INVISIBLE

        setViewAsTopSafeArea(binding.finderOverlay, binding.cameraTopToolbar)
    }

    /**
     * Receives forwarded auto-snapping notifications. When it is null, the notification is
     * dropped.
     */
    var snappingCallback: AutoSnappingCallback?  = null

    /**
     * Turns the shutter sound off, re-applies the view model's current flash value to the freshly
     * opened camera, and enables continuous focus.
     */
    private fun doOnCameraOpened() {
        binding.galleroCameraView.setShutterSound(false)
        updateFlashState(viewModel.flash.value)
        binding.galleroCameraView.continuousFocus()
    }

    private fun onPictureTaken(picture: ByteArray, captureInfo: CaptureInfo) {
        // Switches the flash off as soon as a picture arrives, then hands the bytes and capture
        // info to the view model.
        binding.galleroCameraView.useFlash(false)
        viewModel.medicalCertificateSnapped(picture, captureInfo)
    }

    /** Creates the frame handler and the auto-snapping controller for the given scanner. */
    private fun setMedicalCertificateRecognizer(mc: MedicalCertificateScanner) {
        frameHandler = MedicalCertificateFrameHandler.create(binding.galleroCameraView, mc).apply {
            // Every recognition result goes to viewModel.onResult, and the callback then returns
            // false to the frame handler.
            setResultCallback {
                viewModel.onResult(it)
                false
            }
        }

        autoSnappingController = DefaultAutoSnappingController.create(binding.galleroCameraView, frameHandler)
        autoSnappingController.autoSnappingCallback = object : AutoSnappingCallback {
            // Forwards to snappingCallback but returns false no matter what that callback returns.
            override fun onAutoSnapping(): Boolean {
                snappingCallback?.onAutoSnapping()
                return false
            }

        }
    }

    /** listen for camera permission changes */
    private fun subscribePermissionViewModel(permissionViewModel: IPermissionViewModel) {
        // With no lifecycle owner found, the permission placeholder is never updated by this view.
        findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
            lifecycleOwner.lifecycleScope.let { lifecycleScope ->
                permissionViewModel.cameraPermissionGranted.onEach { hasPermission ->
                    updateCameraPermissionView(hasPermission)
                }.launchIn(lifecycleScope)
            }
        }
    }

    /** observe ViewModel */
    private fun subscribeViews(viewModel: IMedicalCertificateRecognizerView.ViewModel) {
        // Collection runs in the owner's lifecycleScope, which is cancelled when that lifecycle is
        // destroyed.
        findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
            lifecycleOwner.lifecycleScope.let { lifecycleScope ->
                viewModel.cameraOpened.onEach { resumeCamera ->
                    if (resumeCamera) binding.galleroCameraView.onResume() else binding.galleroCameraView.onPause()
                }.launchIn(lifecycleScope)

                // Flash changes reach the camera only while cameraOpened is true. That check lives
                // in updateFlashState.
                viewModel.flash.onEach { useFlash ->
                    updateFlashState(useFlash)
                }.launchIn(lifecycleScope)

                // An empty hint hides the label with GONE, so it takes no space. Any other text
                // shows it.
                viewModel.hint.onEach { newHint ->
                    binding.hint.visibility = if (newHint.isNotEmpty()) View.VISIBLE else View.GONE
                    binding.hint.text = newHint
                }.launchIn(lifecycleScope)

                // Both this flow and pictureProcessing set frameHandler's enabled state, so the
                // latest emission from either one wins. For example, pictureProcessing turning
                // false re-enables frames even if shouldProcessFrames last sent false.
                viewModel.shouldProcessFrames.onEach { enabled ->
                    frameHandler.setEnabled(enabled)
                }.launchIn(lifecycleScope)

                // While a picture is processing, detection and auto-snapping are off, the preview
                // is stopped and the fade animation runs. When processing ends, each of these is
                // reversed and the preview restarts with continuous focus.
                viewModel.pictureProcessing.onEach { isProcessing ->
                    // update views
                    binding.progressView.visibility = if (isProcessing) View.VISIBLE else View.GONE

                    // Blocks flash toggling while a snapped picture is being processed.
                    binding.flashBtn.isEnabled = !isProcessing

                    // update camera
                    if (!isProcessing) {
                        binding.fadeAnimationView.stopProgressAnimation()

                        frameHandler.setEnabled(true)
                        autoSnappingController.setEnabled(true)
                        binding.cameraTopToolbar.visibility = View.VISIBLE
                        binding.galleroCameraView.continuousFocus()
                        binding.galleroCameraView.startPreview()
                    } else {
                        frameHandler.setEnabled(false)
                        autoSnappingController.setEnabled(false)
                        binding.galleroCameraView.stopPreview()
                        binding.fadeAnimationView.startProgressAnimation()
                    }
                }.launchIn(lifecycleScope)
            }
        }
    }

    /** update camera permission view */
    private fun updateCameraPermissionView(permissionGranted: Boolean) {
        // The placeholder is visible exactly when the permission is not granted.
        permissionBinding.cameraPermissionView.visibility = if (permissionGranted) View.GONE else View.VISIBLE
    }

    /** trigger flash state  */
    private fun updateFlashState(useFlash: Boolean) {
        // Ignores flash requests while the camera is closed, leaving both the button state and the
        // camera untouched.
        if (viewModel.cameraOpened.value) {
            binding.flashBtn.isChecked = useFlash
            binding.galleroCameraView.useFlash(useFlash)
        }
    }

    /** attach ([IMedicalCertificateRecognizerView.ViewModel]) */
    override fun attachViewModel(viewModel: IMedicalCertificateRecognizerView.ViewModel) {
        // The field must be set before subscribing, and the recognizer built before subscribing,
        // because the subscriptions read frameHandler and autoSnappingController.
        this.viewModel = viewModel
        setMedicalCertificateRecognizer(viewModel.scanner)
        subscribeViews(viewModel)
    }
    override fun attachPermissionViewModel(viewModel: IPermissionViewModel) {
        this.permissionViewModel = viewModel
        subscribePermissionViewModel(viewModel)
    }

    /** set [CameraUiSettings], called internally */
    internal fun initCameraView(cameraUiSettings: CameraUiSettings) {
        // initial camera selection
        binding.galleroCameraView.setCameraType(
            if (cameraUiSettings.useCameraX) {
                // CameraX gets this view's lifecycle owner when one exists. If none is found, the
                // CameraX type is still chosen, but without an owner.
                this@MedicalCertificateCameraView.findViewTreeLifecycleOwner()?.let {
                    binding.galleroCameraView.setLifecycleOwner(it)
                }

                GalleroCameraContainerView.CameraType.CAMERA_X
            } else {
                GalleroCameraContainerView.CameraType.CWAC_CAMERA
            }
        )

        // the preview fills the whole camera view
        binding.galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)

        // we need to make sure the final image will have the natural full quality (resolution)
        binding.galleroCameraView.setForceMaxSnappingSize(true)

        // Routes every captured image through this view's onPictureTaken, which turns the flash
        // off before passing the image on.
        binding.galleroCameraView.addPictureCallback(object : PictureCallback() {
            override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                this@MedicalCertificateCameraView.onPictureTaken(image, captureInfo)
            }
        })

        // Once the camera is open, the flash, focus and shutter-sound setup runs in
        // doOnCameraOpened.
        binding.galleroCameraView.setCameraOpenCallback {
            doOnCameraOpened()
        }
    }

    /**
     * The camera is closed before the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        binding.galleroCameraView.onCloseCamera()
        super.onDetachedFromWindow()
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        binding.galleroCameraView.setCameraModule(cameraModule)
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Any mode other than PORTRAIT or LANDSCAPE leaves the camera's current orientation lock
        // unchanged.
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> binding.galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> binding.galleroCameraView.lockToLandscape(true)
            else -> {
            }
        }
    }

    /**
     * Overrides the FILL_IN mode that initCameraView sets, if called after it.
     */
    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        binding.galleroCameraView.setPreviewMode(cameraPreviewMode)
    }

    companion object {
        /**
         * Sides of the finder aspect ratio: SMALLER_SIZE:BIGGER_SIZE in portrait,
         * BIGGER_SIZE:SMALLER_SIZE otherwise.
         */
        const val BIGGER_SIZE = 4.0
        /**
         * With these values the portrait finder ratio is 3.0:4.0 and the landscape ratio is
         * 4.0:3.0.
         */
        const val SMALLER_SIZE = 3.0
    }
}
