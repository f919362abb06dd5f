/*
 * Shows a camera preview with a finder overlay for scanning health insurance cards and shows the
 * scanner's status as a description text under the finder. The host calls initCameraView,
 * attachViewModel and attachPermissionViewModel. The view model's flows, collected in the view
 * tree's lifecycle scope, open or pause the camera, turn frame handling on and off, and set the
 * flash, while clicks on cancel and flash go back to it. Scan results arrive through handle, which
 * queues a text update on the description view and passes every result to the view model. A
 * separate placeholder is shown or hidden from the permission view model's flow.
 */
package io.gallero.sdk.ui.view.hic

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import camera.CameraModule
import camera.CameraPreviewMode
import camera.ScanResult
import io.gallero.hicscanner.model.HealthInsuranceCardDetectionStatus
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.LicenseException
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner
import io.gallero.sdk.hicscanner.HealthInsuranceCardScannerFrameHandler
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.camera.setViewAsTopSafeArea
import io.gallero.sdk.ui.ehic.R
import io.gallero.sdk.ui.ehic.databinding.GalleroSdkHicCameraViewBinding
import io.gallero.sdk.ui.ehic.databinding.GalleroSdkHicDescriptionViewBinding
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.math.roundToInt

/**
 * Registers itself as a result handler on the frame handler created in setHicScanner, so scanner
 * results come back through handle.
 */
class HealthInsuranceCardCameraView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs), IHealthInsuranceCardCameraView, HealthInsuranceCardScannerFrameHandler.ResultHandler {

    internal val cameraBinding: GalleroSdkHicCameraViewBinding
    internal val descriptionBinding: GalleroSdkHicDescriptionViewBinding
    internal val permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding

    /**
     * Set only in attachViewModel. The click listeners, updateFlashState and handle all read it,
     * so using any of them before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: IHealthInsuranceCardCameraView.ViewModel

    private lateinit var permissionViewModel: IPermissionViewModel

    /**
     * Assigned in setHicScanner. The stopNewFrames collector uses it, so the scanner must be
     * attached before subscribeViews runs.
     */
    private lateinit var healthInsuranceCardScannerFrameHandler: HealthInsuranceCardScannerFrameHandler

    /**
     * Each of these four texts overrides its themed string when it is not empty. Left empty,
     * showCurrentDetectionStatus reads the matching theme attribute instead.
     */
    var detectionStatusFailedDetectionText: String = ""
    var detectionStatusFailedValidationText: String = ""
    var detectionStatusSuccessText: String = ""
    var detectionStatusDefaultText: String = ""


    init {
        cameraBinding = GalleroSdkHicCameraViewBinding.inflate(LayoutInflater.from(context), this, true)
        permissionBinding = cameraBinding.cameraPermissionView
        descriptionBinding = GalleroSdkHicDescriptionViewBinding.bind(cameraBinding.root)

        // If the placeholder already has a settled layout, its height is checked now; otherwise
        // the check waits for its first layout change. In both cases, a placeholder shorter than
        // extended_bottom_finder_inset widens the finder's bottom inset to that dimension. For
        // example, a 40px placeholder against a 96px dimension gives a bottom inset of 96.
        if (cameraBinding.finderBottomPlaceholder.isLaidOut && !cameraBinding.finderBottomPlaceholder.isLayoutRequested) {
            if (cameraBinding.finderBottomPlaceholder.height < resources.getDimension(R.dimen.extended_bottom_finder_inset)) {
                cameraBinding.finderOverlay.setFinderInset(bottom = resources.getDimension(R.dimen.extended_bottom_finder_inset).roundToInt())
            }
        } else {
            cameraBinding.finderBottomPlaceholder.addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself first, so the height check runs only once,
                        // on the first layout pass.
                        view.removeOnLayoutChangeListener(this)
                        if (view.height < resources.getDimension(R.dimen.extended_bottom_finder_inset)) {
                            cameraBinding.finderOverlay.setFinderInset(bottom = resources.getDimension(R.dimen.extended_bottom_finder_inset).roundToInt())
                        }
                    }
                }
            )
        }

        cameraBinding.cancelView.setOnClickListener { viewModel.onCancelClicked() }
        cameraBinding.flashBtn.setOnClickListener { viewModel.onFlashClicked() }

        val flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        // INVISIBLE, unlike GONE, keeps the button's space, so the toolbar layout does not shift
        // on devices without a flash.
        cameraBinding.flashBtn.visibility = if (flashAvailable) View.VISIBLE else View.INVISIBLE

        // The finder is held to a ratio of 320 by 218, about 1.47 units wide for each unit of
        // height.
        cameraBinding.finderOverlay.requiredAspectRatios = listOf(FINDER_ASPECT_RATIO)
        cameraBinding.finderOverlay
            .setViewAsTopSafeArea(cameraBinding.cameraTopToolbar)

        permissionBinding.enableCameraBtn.setOnClickListener { permissionViewModel.onActivateCameraPermission() }
    }

    /**
     * Runs through the open callback set in initCameraView. The flash is applied again here
     * because updateFlashState does nothing while the view model reports the camera as closed.
     */
    private fun doOnCameraOpened() {
        cameraBinding.galleroCameraView.setShutterSound(false)
        updateFlashState(viewModel.flash.value)
        cameraBinding.galleroCameraView.continuousFocus()
    }

    /**
     * The handler is attached to the camera view so it receives its frames.
     */
    private fun setHicScanner(scanner: HealthInsuranceCardScanner) {
        healthInsuranceCardScannerFrameHandler =
            HealthInsuranceCardScannerFrameHandler.attach(cameraBinding.galleroCameraView, scanner)
        healthInsuranceCardScannerFrameHandler.addResultHandler(this)
    }

    /**
     * Each of the three named statuses picks its own text, and any other status falls back to the
     * default finder description. A non-empty custom text wins. Otherwise the string resource id
     * is read from the theme attribute, and getResourceId returns 0 if the attribute is not set.
     */
    private fun showCurrentDetectionStatus(status : HealthInsuranceCardDetectionStatus?) {
        // without a status the current description is left unchanged
        if (status == null) return
        when (status) {
            HealthInsuranceCardDetectionStatus.FAILED_DETECTION -> {
                if (detectionStatusFailedDetectionText != "")
                    descriptionBinding.finderDescription.text = detectionStatusFailedDetectionText
                else {
                    // The finally block recycles the TypedArray even if reading the resource id
                    // throws.
                    val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.hic_detection_status_failed_detection_text))
                    val textResId = try {
                        typedArray.getResourceId(0, 0)
                    } finally {
                        typedArray.recycle()
                    }
                    descriptionBinding.finderDescription.setText(textResId)
                }
            }
            HealthInsuranceCardDetectionStatus.INCOMPLETE_VALIDATION -> {
                if (detectionStatusFailedValidationText != "")
                    descriptionBinding.finderDescription.text = detectionStatusFailedValidationText
                else {
                    val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.hic_detection_status_failed_validation_text))
                    val textResId = try {
                        typedArray.getResourceId(0, 0)
                    } finally {
                        typedArray.recycle()
                    }
                    descriptionBinding.finderDescription.setText(textResId)
                }
            }
            HealthInsuranceCardDetectionStatus.SUCCESS -> {
                if (detectionStatusSuccessText != "")
                    descriptionBinding.finderDescription.text = detectionStatusSuccessText
                else {
                    val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.hic_detection_status_success_text))
                    val textResId = try {
                        typedArray.getResourceId(0, 0)
                    } finally {
                        typedArray.recycle()
                    }
                    descriptionBinding.finderDescription.setText(textResId)
                }
            }
            else -> {
                // Covers every status other than FAILED_DETECTION, INCOMPLETE_VALIDATION and
                // SUCCESS.
                if (detectionStatusDefaultText != "")
                    descriptionBinding.finderDescription.text = detectionStatusDefaultText
                else {
                    val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.hic_finder_description))
                    val textResId = try {
                        typedArray.getResourceId(0, 0)
                    } finally {
                        typedArray.recycle()
                    }
                    descriptionBinding.finderDescription.setText(textResId)
                }
            }
        }
    }

    private fun subscribePermissionViewModel(viewModel: IPermissionViewModel) {
        // If the view has no lifecycle owner in its tree yet, nothing is collected and the
        // placeholder never updates. Collection stops when the owner's lifecycle scope is
        // cancelled.
        findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
            viewModel.cameraPermissionGranted
                .onEach { updateCameraPermissionView(it) }
                .launchIn(lifecycleOwner.lifecycleScope)
        }
    }

    private fun subscribeViews(viewModel: IHealthInsuranceCardCameraView.ViewModel) {

        findViewTreeLifecycleOwner()?.let { lifecycleOwner ->

            viewModel.cameraOpened.onEach {
                // Opening resumes the preview and closing pauses it.
                if (it) {
                    cameraBinding.galleroCameraView.onResume()
                } else {
                    cameraBinding.galleroCameraView.onPause()
                }
            }.launchIn(lifecycleOwner.lifecycleScope)

            // The flag is inverted: true stops new frames by disabling the frame handler.
            viewModel.stopNewFrames.onEach { stopScanning ->
                healthInsuranceCardScannerFrameHandler.setEnabled(!stopScanning)
            }.launchIn(lifecycleOwner.lifecycleScope)

            viewModel.flash.onEach { flash ->
                updateFlashState(flash)
            }.launchIn(lifecycleOwner.lifecycleScope)
        }
    }

    private fun updateCameraPermissionView(permission: Boolean) {
        // A granted permission removes the placeholder from layout entirely; a denied one shows it
        // over the camera.
        permissionBinding.root.visibility = if (permission) View.GONE else View.VISIBLE
    }

    private fun updateFlashState(enabled: Boolean) {
        // While the view model's cameraOpened is false, both the button state and the torch are
        // left untouched.
        if (viewModel.cameraOpened.value) {
            cameraBinding.flashBtn.isChecked = enabled
            cameraBinding.galleroCameraView.useFlash(enabled)
        }
    }

    override fun attachPermissionViewModel(viewModel: IPermissionViewModel) {
        this.permissionViewModel = viewModel
        subscribePermissionViewModel(viewModel)
    }

    override fun attachViewModel(viewModel: IHealthInsuranceCardCameraView.ViewModel) {
        // The view model is stored before anything else, because the scanner setup and the flow
        // collectors both depend on it being set.
        this.viewModel = viewModel
        setHicScanner(viewModel.scanner)
        subscribeViews(viewModel)
    }

    /**
     * A success with a null value or null status leaves the description unchanged, and so does any
     * failure, since both pass null on. The method always returns false.
     */
    override fun handle(result: ScanResult<HealthInsuranceCardRecognitionResult, LicenseException>): Boolean {
        when (result) {
            is ScanResult.SuccessResult -> {
                // post queues the text update on the view's message queue instead of setting it
                // directly.
                descriptionBinding.finderDescription.post { showCurrentDetectionStatus(result.value?.status) }
            }
            is ScanResult.FailureResult -> {
                descriptionBinding.finderDescription.post { showCurrentDetectionStatus(null) }
            }
        }

        // Every result, success or failure, reaches the view model, after the text update has been
        // queued.
        viewModel.healthInsuranceCardScanned(result)
        return false
    }

    /**
     * With CameraX, the lifecycle owner is handed to the camera view only if one is found; either
     * way the type is set to CAMERA_X.
     */
    internal fun initCameraView(cameraUiSettings: CameraUiSettings) {

        val cameraType = if (cameraUiSettings.useCameraX) {
            findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
                cameraBinding.galleroCameraView.setLifecycleOwner(lifecycleOwner)
            }
            GalleroCameraContainerView.CameraType.CAMERA_X
        } else {
            GalleroCameraContainerView.CameraType.CWAC_CAMERA
        }
        cameraBinding.galleroCameraView.cameraType = cameraType
        // FILL_IN is only the default here; setCameraPreviewMode can change it later.
        cameraBinding.galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)
        cameraBinding.galleroCameraView.setCameraOpenCallback { doOnCameraOpened() }
    }

    override fun onDetachedFromWindow() {
        // The camera is closed before the superclass detaches the view.
        cameraBinding.galleroCameraView.onCloseCamera()
        super.onDetachedFromWindow()
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        cameraBinding.galleroCameraView.setCameraModule(cameraModule)
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Other orientation modes make no lock call at all.
        when(cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> cameraBinding.galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> cameraBinding.galleroCameraView.lockToLandscape(true)
            else -> { }
        }
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        cameraBinding.galleroCameraView.setPreviewMode(cameraPreviewMode)
    }

    companion object {
        /**
         * Width and height units for the finder's required aspect ratio, used in init.
         */
        private val FINDER_ASPECT_RATIO = AspectRatio(320.0, 218.0)
    }
}
