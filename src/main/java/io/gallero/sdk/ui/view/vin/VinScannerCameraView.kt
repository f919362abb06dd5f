/*
 * Hosts a camera preview with a wide VIN finder overlay. Camera frames go through a
 * VinScanFrameHandler, which hands each result to handle here, and accepted results are forwarded
 * to the attached view model. attachViewModel and attachPermissionViewModel must be called before
 * the cancel, flash or permission buttons are clicked, because those listeners read lateinit
 * properties. The flow subscriptions start only if a view-tree lifecycle owner is already present
 * when the view models are attached. View model state opens or pauses the camera, sets the flash
 * and switches frame delivery on and off. A shake pause controller gates incoming results and is
 * resumed and paused as the view attaches to and detaches from the window.
 */
package io.gallero.sdk.ui.view.vin

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.camera.setViewAsTopSafeArea
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.interactor.ShakePauseController
import io.gallero.sdk.ui.vin.databinding.GalleroSdkVinScannerCameraViewBinding
import io.gallero.sdk.ui.vin.databinding.GalleroSdkVinScannerDescriptionViewBinding
import camera.CameraModule
import camera.CameraPreviewMode
import camera.ScanResult
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import vin.scanner.VinScanFrameHandler
import vin.scanner.VinScanResult
import vin.scanner.VinScanner

/**
 * A view that provides camera functionality to scan VIN,
 * that could be inserted anywhere to provide such feature.
 */
@SuppressLint("ViewConstructor")
class VinScannerCameraView internal constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs), IVinScannerCameraView, VinScanFrameHandler.VinResultHandler {

    /**
     * The finder is nine times wider than it is tall, and its height is fixed at
     * FINDER_FIXED_HEIGHT dp, which init converts to pixels.
     */
    companion object {
        private val FINDER_ASPECT_RATIO = AspectRatio(9.0, 1.0)
        internal const val FINDER_FIXED_HEIGHT = 50f
    }

    private lateinit var viewModel: IVinScannerCameraView.ViewModel
    /**
     * setVinScanner must run before subscribeViews, because the stopNewFrames collector uses the
     * lateinit frameHandler that setVinScanner creates.
     */
    override fun attachViewModel(viewModel: IVinScannerCameraView.ViewModel) {
        this.viewModel = viewModel
        setVinScanner(viewModel.scanner)
        subscribeViews(viewModel)
    }

    private lateinit var permissionViewModel: IPermissionViewModel
    override fun attachPermissionViewModel(viewModel: IPermissionViewModel) {
        this.permissionViewModel = viewModel
        subscribePermissionViewModel(viewModel)
    }

    private lateinit var frameHandler: VinScanFrameHandler
    private val pauseController = ShakePauseController(context)
    internal var binding: GalleroSdkVinScannerCameraViewBinding
    internal var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding
    internal var descriptionBinding: GalleroSdkVinScannerDescriptionViewBinding
    private var scanner: VinScanner? = null

    init {
        binding = GalleroSdkVinScannerCameraViewBinding.inflate(LayoutInflater.from(context), this, true)
        // A click before attachPermissionViewModel throws, since permissionViewModel is lateinit.
        permissionBinding = binding.cameraPermissionView.apply {
            enableCameraBtn.setOnClickListener {
                permissionViewModel.onActivateCameraPermission()
            }
        }

        // Binds to the same root, so finderDescription is looked up inside this view's inflated
        // layout.
        descriptionBinding = GalleroSdkVinScannerDescriptionViewBinding.bind(binding.root)
        binding.cancelView.setOnClickListener {
            viewModel.onCancelClicked()
        }
        binding.flashBtn.setOnClickListener{
            viewModel.onFlashClicked()
        }

        // Converts dp to whole pixels, for example 50 dp at density 2.0 gives 100 px, with toInt
        // truncating any fraction.
        binding.finderOverlay.setFixedFinderHeight(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                FINDER_FIXED_HEIGHT,
                resources.displayMetrics
            ).toInt()
        )
        binding.finderOverlay.setRequiredAspectRatios(listOf(FINDER_ASPECT_RATIO))
        // INVISIBLE rather than GONE keeps the button's space in the toolbar on devices without a
        // flash.
        binding.flashBtn.visibility = context.packageManager.run {
                if (hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) View.VISIBLE
                else View.INVISIBLE
            }
        setViewAsTopSafeArea(binding.finderOverlay, binding.cameraTopToolbar)
    }

    private fun setVinScanner(scanner: VinScanner) {
        this.scanner = scanner
        // Registering this view below routes every scan result from the camera frames into handle.
        frameHandler = VinScanFrameHandler.attachTo(binding.galleroCameraView, scanner)
        frameHandler.addResultHandler(this)
    }

    private fun subscribePermissionViewModel(model: IPermissionViewModel) {
        // With no lifecycle owner found, nothing is collected and the placeholder keeps its
        // inflated visibility.
        findViewTreeLifecycleOwner()?.run {
            model.cameraPermissionGranted
                .onEach {
                    updateCameraPermissionView(it)
                }.launchIn(lifecycleScope)
        }
    }

    private fun subscribeViews(model: IVinScannerCameraView.ViewModel) {
        findViewTreeLifecycleOwner()?.run {
            model.cameraOpened
                .onEach {
                    // true resumes the preview and false pauses it.
                    if (it) binding.galleroCameraView.onResume()
                    else binding.galleroCameraView.onPause()
                }
                .launchIn(lifecycleScope)

            model.flash
                .onEach {
                    updateFlashState(it)
                }
                .launchIn(lifecycleScope)

            model.stopNewFrames
                .onEach {
                    // Frames are processed only while stopNewFrames is false.
                    frameHandler.setEnabled(it.not())
                }
                .launchIn(lifecycleScope)
        }
    }

    private fun updateCameraPermissionView(cameraPermissionGranted: Boolean) {
        permissionBinding.cameraPermissionView.visibility = if (cameraPermissionGranted) View.GONE else View.VISIBLE
    }

    private fun updateFlashState(enabled: Boolean) {
        // Flash changes are ignored while the camera is closed, and the open callback in
        // initCameraView reapplies the current flash value once it opens.
        if (viewModel.cameraOpened.value) {
            binding.flashBtn.setChecked(
                enabled
            )
            binding.galleroCameraView.useFlash(enabled)
        }
    }

    override fun handle(result: ScanResult<VinScanResult, LicenseException>): Boolean {
        // Results that arrive while the shake controller rejects them are dropped without reaching
        // the view model.
        if(pauseController.check()) {
            viewModel.vinScanned(result)
            // Only a successful, validated VIN stops further frames. Failed or license-error
            // results are still reported, and scanning continues.
            if (result is ScanResult.SuccessResult && result.value.validationSuccessful) {
                frameHandler.setEnabled(false)
            }
        }
        return false
    }

    internal fun initCameraView(cameraUiSettings: CameraUiSettings) {
        binding.galleroCameraView.apply {
            // For CameraX the preview is bound to the view-tree lifecycle owner when one exists.
            // Otherwise no owner is set.
            cameraType = if (cameraUiSettings.useCameraX) {
                findViewTreeLifecycleOwner()?.let {
                    binding.galleroCameraView.setLifecycleOwner(it)
                }
                GalleroCameraContainerView.CameraType.CAMERA_X
            } else {
                GalleroCameraContainerView.CameraType.CWAC_CAMERA
            }
            previewMode = CameraPreviewMode.FILL_IN

            // Runs once the camera opens: it mutes the shutter, enables continuous focus and
            // applies the flash value that was skipped while the camera was closed.
            setCameraOpenCallback {
                binding.galleroCameraView.apply {
                    setShutterSound(false)
                    continuousFocus()
                }

                updateFlashState(viewModel.flash.value)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pauseController.onResume()
    }

    override fun onDetachedFromWindow() {
        // The camera is closed before the superclass detach runs.
        binding.galleroCameraView.onCloseCamera()
        pauseController.onPause()
        super.onDetachedFromWindow()
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        binding.galleroCameraView.setCameraModule(cameraModule)
    }
    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> {
                binding.galleroCameraView.lockToPortrait(true)
            }
            CameraOrientationMode.LANDSCAPE -> {
                binding.galleroCameraView.lockToLandscape(true)
            }
            else -> {
                // do nothing
            }
        }
    }
    /**
     * initCameraView sets FILL_IN, so a value set here before that call is overwritten.
     */
    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        binding.galleroCameraView.previewMode = cameraPreviewMode
    }

    internal fun setFinderGuidance(hint: String) {
        descriptionBinding.finderDescription.setHint(hint)
    }

    internal fun setSignificantShakeDelay(significantShakeDelay: Long) {
        pauseController.delayAfterMove = significantShakeDelay
    }
}
