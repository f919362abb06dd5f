/*
 * Camera view that scans generic documents: it inflates its layout, wires the toolbar buttons to a
 * view model, and feeds camera frames to a recognizer through a frame handler whose results go
 * back to that view model. attachViewModel must run before any click or result arrives, because it
 * sets the lateinit view model, installs the frame handler and starts flow collectors in the
 * view-tree lifecycle scope. Those collectors open or pause the camera, enable or disable frame
 * delivery, keep the flash in sync and show one toast per recognition step. initCameraView picks
 * the camera backend and registers the open callback that applies shutter, flash and focus
 * settings.
 */
package io.gallero.sdk.ui.view.genericdocument

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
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
import io.gallero.sdk.ui.genericdocument.databinding.GalleroSdkGenericDocumentCameraViewBinding
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentViewConfiguration
import io.gallero.sdk.ui.view.widget.ToastView

import camera.CameraModule
import camera.CameraPreviewMode
import camera.ScanResult

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import recognition.GenericDocumentFrameHandler
import recognizer.GenericDocumentRecognitionResult
import recognizer.GenericDocumentRecognizer

class GenericDocumentCameraView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs), IGenericDocumentCameraView, GenericDocumentFrameHandler.ResultHandler {

    /**
     * Set only by attachViewModel; the click listeners, updateFlashState and handle all read it,
     * so they throw if they run earlier.
     */
    private lateinit var cameraViewModel: IGenericDocumentCameraView.ViewModel
    /**
     * Kept so that installing a new recognizer can detach the previous handler; stays null until
     * attachViewModel runs.
     */
    private var frameHandler: GenericDocumentFrameHandler? = null

    private lateinit var permissionViewModel: IPermissionViewModel

    /**
     * Read each time a toast is shown, so replacing it affects the next toast only.
     */
    var appearanceConfiguration: GenericDocumentViewConfiguration =
        GenericDocumentViewConfiguration.prepareDefault(context)

    internal val binding: GalleroSdkGenericDocumentCameraViewBinding =
        GalleroSdkGenericDocumentCameraViewBinding.inflate(LayoutInflater.from(context), this, true)

    internal val permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding = binding.cameraPermissionView

    init {
        // The lambdas read cameraViewModel when clicked, not here, so wiring them before
        // attachViewModel compiles but a click before it throws
        // UninitializedPropertyAccessException.
        binding.cancelView.setOnClickListener { cameraViewModel.onCancelClicked() }
        binding.flashBtn.setOnClickListener { cameraViewModel.onFlashClicked() }
        permissionBinding.enableCameraBtn.setOnClickListener { cameraViewModel.onActivateCameraPermission() }

        // INVISIBLE rather than GONE keeps the button's space, so the toolbar layout does not
        // shift on devices without flash.
        binding.flashBtn.visibility =
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) View.VISIBLE else View.INVISIBLE

        binding.finderOverlay.requiredAspectRatios = listOf(FINDER_ASPECT_RATIO)
        setViewAsTopSafeArea(
            binding.finderOverlay,
            binding.cameraTopToolbar
        )
    }

    private fun doOnCameraOpened() {
        binding.galleroCameraView.setShutterSound(false)
        // Flash changes made while the camera was closed are skipped by updateFlashState, so the
        // current value is applied here once the camera opens.
        updateFlashState(cameraViewModel.flash.value)
        binding.galleroCameraView.continuousFocus()
    }

    private fun setDocumentRecognizer(
        recognizer: GenericDocumentRecognizer
    ) {
        // The old handler loses its result handlers and is removed from the camera, so it no
        // longer receives frames or sends results to this view after a second call.
        frameHandler?.let { frameHandler ->
            frameHandler.clearResultHandlers()
            binding.galleroCameraView.removeFrameHandler(frameHandler)
        }

        frameHandler = GenericDocumentFrameHandler.create(binding.galleroCameraView, recognizer)
            .apply { addResultHandler(this@GenericDocumentCameraView) }
    }

    private fun showToast(msg: String) {
        binding.genericDocumentToastView.setToastBackgroundColor(appearanceConfiguration.tipBackgroundColor)
        binding.genericDocumentToastView.setTextColor(appearanceConfiguration.tipTextColor)
        binding.genericDocumentToastView.showToast(msg, ToastView.Duration.SHORT)
    }

    override fun attachPermissionViewModel(viewModel: IPermissionViewModel) {
        permissionViewModel = viewModel
        subscribePermissionViewModel(viewModel)
    }

    override fun attachViewModel(viewModel: IGenericDocumentCameraView.ViewModel) {
        cameraViewModel = viewModel

        setDocumentRecognizer(cameraViewModel.scanner)

        subscribeViews(viewModel)
    }

    private fun subscribePermissionViewModel(viewModel: IPermissionViewModel) {
        // With no lifecycle owner found, nothing is collected and the permission placeholder keeps
        // its current visibility.
        findViewTreeLifecycleOwner()?.lifecycleScope?.let { lifecycleScope ->
            viewModel.cameraPermissionGranted
                .onEach { updateCameraPermissionView(granted = it) }
                .launchIn(lifecycleScope)
        }
    }

    private fun subscribeViews(viewModel: IGenericDocumentCameraView.ViewModel) {
        viewModel.run {
            // All four collectors run in the owner's lifecycleScope and stop when that scope is
            // cancelled; with no owner found, none of them start.
            findViewTreeLifecycleOwner()?.lifecycleScope?.run {
                cameraOpened.onEach { isOpened ->
                    if (isOpened) binding.galleroCameraView.onResume()
                    else binding.galleroCameraView.onPause()
                }.launchIn(this)

                // When the flag is true, frame delivery to the recognizer is switched off; nothing
                // happens while frameHandler is null.
                stopNewFrames.onEach { flag -> frameHandler?.setEnabled(!flag) }
                    .launchIn(this)

                flash.onEach { updateFlashState(it) }
                    .launchIn(this)

                // FRONT_DONE prompts for the back side and BACK_DONE for the front side; any other
                // step shows no toast.
                scanningStep.onEach {
                    when (it) {
                        DocumentRecognitionStep.INITIAL -> showToast(appearanceConfiguration.startScanningTitle)
                        DocumentRecognitionStep.FRONT_DONE -> showToast(appearanceConfiguration.scanBackSideTitle)
                        DocumentRecognitionStep.BACK_DONE -> showToast(appearanceConfiguration.scanFrontSideTitle)
                        DocumentRecognitionStep.ALL_DONE -> showToast(appearanceConfiguration.scannedEverythingTitle)
                        else -> { }
                    }
                }.launchIn(this)
            }
        }
    }

    private fun updateCameraPermissionView(granted: Boolean) {
        permissionBinding.cameraPermissionView.visibility =
            if (granted) View.GONE else View.VISIBLE
    }

    private fun updateFlashState(enabled: Boolean) {
        // Skipped while the camera is closed; doOnCameraOpened applies the latest value once it
        // opens.
        if (cameraViewModel.cameraOpened.value) {
            binding.flashBtn.isChecked = enabled
            binding.galleroCameraView.useFlash(enabled)
        }
    }

    /**
     * Every result, whether a recognition or a license failure, goes to the view model; the method
     * returns false in every case.
     */
    override fun handle(result: ScanResult<GenericDocumentRecognitionResult, LicenseException>): Boolean {
        cameraViewModel.documentScanned(result)
        return false
    }

    internal fun initCameraView(cameraUiSettings: CameraUiSettings) {
        binding.galleroCameraView.setCameraType(
            if (cameraUiSettings.useCameraX) {
                // For CameraX, the view-tree lifecycle owner is passed to the camera view when one
                // is found.
                findViewTreeLifecycleOwner()?.let { binding.galleroCameraView.setLifecycleOwner(it) }
                GalleroCameraContainerView.CameraType.CAMERA_X
            } else {
                GalleroCameraContainerView.CameraType.CWAC_CAMERA
            }
        )
        binding.galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        // Shutter, flash and focus are applied only after the camera reports that it is open.
        binding.galleroCameraView.setCameraOpenCallback { doOnCameraOpened() }
    }

    override fun onDetachedFromWindow() {
        // The camera is closed before the standard detach runs.
        binding.galleroCameraView.onCloseCamera()
        super.onDetachedFromWindow()
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        binding.galleroCameraView.setCameraModule(cameraModule)
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Other modes make no lock call, so the camera view keeps its existing orientation
        // setting.
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> binding.galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> binding.galleroCameraView.lockToLandscape(true)
            else -> {}
        }
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        binding.galleroCameraView.setPreviewMode(cameraPreviewMode)
    }

    companion object {
        /**
         * Width 320 by height 218, a ratio of about 1.47 to 1 for the finder overlay.
         */
        private val FINDER_ASPECT_RATIO = AspectRatio(320.0, 218.0)
    }
}
