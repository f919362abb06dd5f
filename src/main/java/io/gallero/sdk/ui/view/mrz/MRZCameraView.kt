/*
 * Hosts the camera preview for MRZ scanning, wires its buttons to two view models and passes each
 * scan result to the camera view model. `attachViewModel` must run before any button or scan
 * callback, since those read lateinit fields it sets. It stores the frame handler before
 * subscribing, because the `stopNewFrames` collector uses that handler. The flows are collected in
 * the view tree's lifecycle scope. Flash changes take effect only while `cameraOpened` is true,
 * and `doOnCameraOpened` applies the current flash value again once the camera really opens.
 */
package io.gallero.sdk.ui.view.mrz

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import camera.CameraModule
import camera.CameraPreviewMode
import camera.ScanResult

import io.gallero.mrzscanner.model.MRZGenericDocument
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.LicenseException
import io.gallero.sdk.mrzscanner.MRZScanner
import io.gallero.sdk.mrzscanner.MRZScannerFrameHandler
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.camera.setViewAsTopSafeArea
import io.gallero.sdk.ui.mrz.R
import io.gallero.sdk.ui.mrz.databinding.GalleroSdkMrzCameraViewBinding
import io.gallero.sdk.ui.mrz.databinding.GalleroSdkMrzDescriptionViewBinding
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.mrz.IMRZCameraView.ViewModel

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Gets scan results by registering itself with the frame handler as a result handler.
 */
open class MRZCameraView constructor(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs), IMRZCameraView, MRZScannerFrameHandler.ResultHandler {

    companion object {
        /**
         * This is the only aspect ratio given to the finder overlay in `init`.
         */
        private val FINDER_ASPECT_RATIO = AspectRatio(296.0, 60.0)
    }

    /**
     * The cancel and flash listeners read this field, so a click before `attachViewModel` throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var cameraViewModel: ViewModel
    lateinit var permissionViewModel: IPermissionViewModel
    val cameraBinding: GalleroSdkMrzCameraViewBinding
    /**
     * Set in `setMrzScanner`, which `attachViewModel` calls before `subscribeViews`.
     */
    private lateinit var mrzScannerFrameHandler: MRZScannerFrameHandler
    val descriptionBinding: GalleroSdkMrzDescriptionViewBinding
    val permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding

    init {
        // `getLayoutRes` is open and runs during construction, so a subclass override cannot use
        // that subclass's own fields yet. The `!!` fails at once if the layout lacks
        // `cameraRootLayout`.
        cameraBinding =
            GalleroSdkMrzCameraViewBinding.bind(
                LayoutInflater.from(context).inflate(getLayoutRes(), this, true)
                    .findViewById<View>(R.id.cameraRootLayout)!!,
            )
        // Binds to the same root as the camera binding, so both bindings find their views in one
        // inflated layout.
        descriptionBinding = GalleroSdkMrzDescriptionViewBinding.bind(cameraBinding.root)
        permissionBinding = cameraBinding.cameraPermissionView

        cameraBinding.cancelView.setOnClickListener { cameraViewModel.onCancelClicked() }
        cameraBinding.flashBtn.setOnClickListener { cameraViewModel.onFlashClicked() }

        context.packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
            .let {
                // `INVISIBLE`, not `GONE`, keeps the button's space in the layout on devices
                // without a flash.
                cameraBinding.flashBtn.visibility = if (it) View.VISIBLE else View.INVISIBLE
            }

        permissionBinding.enableCameraBtn.setOnClickListener { permissionViewModel.onActivateCameraPermission() }

        with(cameraBinding) {
            finderOverlay.requiredAspectRatios = listOf(FINDER_ASPECT_RATIO)
            finderOverlay.setViewAsTopSafeArea(cameraTopToolbar)
        }
    }

    /**
     * Registered as the camera-open callback in `initCameraView`. It turns off the shutter sound,
     * applies the view model's current flash value and starts continuous focus.
     */
    private fun doOnCameraOpened() {
        with(cameraBinding.galleroCameraView) {
            setShutterSound(false)
            updateFlashState(cameraViewModel.flash.value)
            continuousFocus()
        }
    }

    private fun setMrzScanner(scanner: MRZScanner) {
        mrzScannerFrameHandler = MRZScannerFrameHandler.attach(cameraBinding.galleroCameraView, scanner)
            .apply { addResultHandler(this@MRZCameraView) }
    }

    private fun subscribePermissionViewModel(model: IPermissionViewModel) {
        // Subscribes nothing if the view has no lifecycle owner yet, for example before it is
        // attached to a window. Collection stops when the owner's scope is cancelled.
        ViewTreeLifecycleOwner.get(this)?.lifecycleScope?.apply {
            // A true permission value is passed on as `hidden`, so granting permission hides the
            // placeholder.
            model.cameraPermissionGranted.onEach { hidden ->
                updateCameraPermissionView(hidden)
            }.launchIn(this)
        }
    }

    private fun subscribeViews(model: ViewModel) {
        ViewTreeLifecycleOwner.get(this)?.lifecycleScope?.apply {
            // The view model drives the camera: true resumes the preview and false pauses it.
            model.cameraOpened.onEach { opened ->
                if (opened) {
                    cameraBinding.galleroCameraView.onResume()
                } else {
                    cameraBinding.galleroCameraView.onPause()
                }
            }.launchIn(this)

            // Turns frame analysis off while the view model asks for no new frames, for example
            // true gives `setEnabled(false)`.
            model.stopNewFrames.onEach { stopNewFrames ->
                mrzScannerFrameHandler.setEnabled(!stopNewFrames)
            }.launchIn(this)

            model.flash.onEach { flashOn ->
                updateFlashState(flashOn)
            }.launchIn(this)
        }
    }

    private fun updateFlashState(flashOn: Boolean) {
        // Flash requests that arrive while the camera is closed are dropped here.
        // `doOnCameraOpened` reapplies the latest value later.
        if (cameraViewModel.cameraOpened.value) {
            cameraBinding.flashBtn.isChecked = flashOn
            cameraBinding.galleroCameraView.useFlash(flashOn)
        }
    }

    protected open fun getLayoutRes(): Int = R.layout.gallero_sdk_mrz_camera_view

    override fun attachViewModel(viewModel: ViewModel) {
        cameraViewModel = viewModel
        setMrzScanner(viewModel.scanner)
        subscribeViews(viewModel)
    }

    override fun attachPermissionViewModel(viewModel: IPermissionViewModel) {
        permissionViewModel = viewModel
        subscribePermissionViewModel(viewModel)
    }

    /**
     * Forwards every result, whether a document or a `LicenseException`, without checking it.
     */
    override fun handle(result: ScanResult<MRZGenericDocument, LicenseException>): Boolean {
        cameraViewModel.mrzCodeScanned(result)
        return false
    }

    /**
     * Picks CameraX or the CWAC camera from the settings. A CameraX lifecycle owner is set only if
     * the view tree has one when this runs.
     */
    fun initCameraView(cameraUiSettings: CameraUiSettings) {
        with(cameraBinding.galleroCameraView) {
            if (cameraUiSettings.useCameraX) {
                ViewTreeLifecycleOwner.get(this@MRZCameraView)?.let {
                    cameraBinding.galleroCameraView.setLifecycleOwner(it)
                }
            }
            setCameraType(
                if (cameraUiSettings.useCameraX) {
                    GalleroCameraContainerView.CameraType.CAMERA_X
                } else {
                    GalleroCameraContainerView.CameraType.CWAC_CAMERA
                },
            )
            setPreviewMode(CameraPreviewMode.FILL_IN)
            setCameraOpenCallback { doOnCameraOpened() }
        }
    }

    override fun onDetachedFromWindow() {
        // Closes the camera before the view leaves the window, so the camera does not stay open
        // for a detached view.
        cameraBinding.galleroCameraView.onCloseCamera()
        super.onDetachedFromWindow()
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        cameraBinding.galleroCameraView.cameraModule = cameraModule
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        cameraBinding.galleroCameraView.previewMode = cameraPreviewMode
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Modes other than portrait and landscape make no lock call.
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> cameraBinding.galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> cameraBinding.galleroCameraView.lockToLandscape(true)
            else -> {}
        }
    }

    // Hides the permission placeholder once camera permission is granted
    protected open fun updateCameraPermissionView(hidden: Boolean) {
        if (hidden) {
            permissionBinding.cameraPermissionView.visibility = View.GONE
        } else {
            permissionBinding.cameraPermissionView.visibility = View.VISIBLE
        }
    }
}
