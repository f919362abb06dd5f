/*
 * Hosts a barcode scanner camera preview, plus a description view under the finder, flash and
 * cancel buttons, and a camera-permission placeholder, and binds them to two view models. The
 * constructor inflates the layouts and sets listeners. attachViewModel installs the detector and
 * callback and collects the view model's state flows, and attachPermissionViewModel collects the
 * permission flow and installs the overlay appearance delegate. Detected barcodes, camera-open
 * events, captured pictures and overlay clicks all go from the scanner view to the view model. Its
 * flows for open state, frame processing, flash, auto-snap and filter drive the scanner's view
 * controller. The overlay setters only store nullable overrides, which the delegate reads each
 * time a style is requested.
 */
package io.gallero.sdk.ui.view.barcode

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import camera.CameraModule
import camera.CameraPreviewMode
import camera.CaptureInfo
import camera.ZoomRange
import io.gallero.sdk.barcode.BarcodeDetectorFrameHandler
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.ui.BarcodeOverlayTextFormat
import io.gallero.sdk.barcode.ui.BarcodePolygonsView
import io.gallero.sdk.barcode.ui.IBarcodeScannerViewCallback
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.barcode.databinding.GalleroSdkBarcodeCameraViewBinding
import io.gallero.sdk.ui.barcode.databinding.GalleroSdkBarcodeDescriptionViewBinding
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.camera.setViewAsTopSafeArea
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeImageGenerationType
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Only a constructor taking a non-null AttributeSet is declared, so it is built by layout
 * inflation.
 */
class BarcodeCameraView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), IBarcodeCameraView {
    companion object {
        /**
         * Delay before treating the camera as open; used only when the scanner view does not use
         * CameraX.
         */
        private const val CAMERA_OPENED_DELAY_MILLIS = 300L
    }

    /**
     * Set by attachViewModel; the click listeners, the scanner callbacks and updateFlashState read
     * it, so they throw if they run before it is set.
     */
    private lateinit var viewModel: IBarcodeCameraView.ViewModel
    /**
     * Set by attachPermissionViewModel; the enable-camera button reads it.
     */
    private lateinit var permissionViewModel: IPermissionViewModel

    private var barcodeImageGenerationType: BarcodeImageGenerationType = BarcodeImageGenerationType.NONE

    /**
     * Every detected result is passed to viewModel.barcodeScanned, and the handler returns false
     * whatever the view model does.
     */
    private val barcodeFrameResultHandler = BarcodeDetectorFrameHandler.ResultHandler {
        viewModel.barcodeScanned(it)
        false
    }

    internal var cameraBinding: GalleroSdkBarcodeCameraViewBinding
    internal val descriptionBinding: GalleroSdkBarcodeDescriptionViewBinding
    /**
     * The placeholder layout is included in the camera layout, so this is taken from cameraBinding
     * rather than inflated separately.
     */
    internal var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding

    init {
        cameraBinding =
            GalleroSdkBarcodeCameraViewBinding.inflate(LayoutInflater.from(context), this, true)

        descriptionBinding =
            GalleroSdkBarcodeDescriptionViewBinding.inflate(
                LayoutInflater.from(context),
                cameraBinding.barcodeScannerView,
                false
            )
        cameraBinding.barcodeScannerView.finderViewController.addBottomPlaceholder(descriptionBinding.root)

        // Keep at least the extended bottom inset below the finder once the description view is measured
        descriptionBinding.root.let { placeholder ->
            if (ViewCompat.isLaidOut(placeholder) && !placeholder.isLayoutRequested) {
                // Already measured, so compare now; with a dimension of 120px and a height of 80px
                // the bottom inset becomes 120, while a height of 150px leaves the inset
                // unchanged.
                val height = placeholder.height.toFloat()
                if (height < resources.getDimension(R.dimen.extended_bottom_finder_inset)) {
                    cameraBinding.barcodeScannerView.finderViewController.setFinderInset(
                        bottom = resources.getDimension(R.dimen.extended_bottom_finder_inset).roundToInt()
                    )
                }
            } else {
                // Not yet laid out, so the same comparison waits for the first layout pass.
                placeholder.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removed at once so the check runs only on the first layout; later size
                        // changes do not reapply the inset.
                        v.removeOnLayoutChangeListener(this)
                        val height = v.height.toFloat()
                        if (height < resources.getDimension(R.dimen.extended_bottom_finder_inset)) {
                            cameraBinding.barcodeScannerView.finderViewController.setFinderInset(
                                bottom = resources.getDimension(R.dimen.extended_bottom_finder_inset).roundToInt()
                            )
                        }
                    }
                })
            }
        }

        permissionBinding = cameraBinding.cameraPermissionView

        // Both buttons go through viewModel, so clicks before attachViewModel fail.
        cameraBinding.cancelView.setOnClickListener { viewModel.onCancelClicked() }
        cameraBinding.flashBtn.setOnClickListener { viewModel.onFlashClicked() }
        // Visible only when the device reports a flash feature; INVISIBLE rather than GONE keeps
        // its space in the toolbar layout.
        cameraBinding.flashBtn.visibility =
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                .takeIf { it }
                ?.let { View.VISIBLE }
                ?: View.INVISIBLE

        setViewAsTopSafeArea(cameraBinding.barcodeScannerView.finderViewController, cameraBinding.cameraTopToolbar)
        permissionBinding.enableCameraBtn.setOnClickListener { permissionViewModel.onActivateCameraPermission() }
    }

    /**
     * Flash is applied before the view model is told; updateFlashState does nothing unless
     * cameraOpened is already true at this moment.
     */
    private fun doOnCameraOpen() {
        updateFlashState(viewModel.flash.value)
        viewModel.onCameraOpened()
    }

    private fun setBarcodeDetector(detector: GalleroBarcodeDetector) {
        cameraBinding.barcodeScannerView.initDetectionBehavior(
            barcodeDetector = detector,
            resultHandler = barcodeFrameResultHandler,
            callback = object : IBarcodeScannerViewCallback {
                override fun onCameraOpen() {
                    // CameraX reports the open immediately; the other path posts doOnCameraOpen on
                    // the scanner view's queue after CAMERA_OPENED_DELAY_MILLIS.
                    if (cameraBinding.barcodeScannerView.usesCameraX()) {
                        doOnCameraOpen()
                    } else {
                        cameraBinding.barcodeScannerView.postDelayed(
                            { doOnCameraOpen() },
                            CAMERA_OPENED_DELAY_MILLIS
                        )
                    }
                }

                override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                    // Flash is switched off through the controller before the image bytes and
                    // orientation go to the view model; neither flashBtn nor the view model's
                    // flash value is changed here.
                    cameraBinding.barcodeScannerView.viewController.useFlash(false)
                    viewModel.pageSnapped(image, captureInfo.imageOrientation)
                }

                override fun onSelectionOverlayBarcodeClicked(barcodeItem: BarcodeItem) {
                    viewModel.onSelectionOverlayBarcodeClicked(barcodeItem)
                }
            }
        )
    }

    private fun subscribePermissionViewModel(permissionViewModel: IPermissionViewModel) {
        // Without a lifecycle owner at call time nothing is collected, but the appearance delegate
        // below is still installed.
        findViewTreeLifecycleOwner()?.let { provider ->
            permissionViewModel.cameraPermissionGranted
                .onEach { granted -> updateCameraPermissionView(granted) }
                .launchIn(provider.lifecycleScope)
        }

        // The delegate reads the override fields on every call, so setters used after this point
        // take effect on the next style request.
        cameraBinding.barcodeScannerView.selectionOverlayController
            .setBarcodeAppearanceDelegate(object : BarcodePolygonsView.BarcodeAppearanceDelegate{
                override fun getPolygonStyle(
                    defaultStyle: BarcodePolygonsView.BarcodePolygonStyle,
                    barcodeItem: BarcodeItem
                ): BarcodePolygonsView.BarcodePolygonStyle {
                    // Each null override keeps the default. overlayPolygonColor feeds both stroke
                    // and fill, so setting only that color paints both, while the highlighted
                    // colors stay default.
                    return defaultStyle.copy(
                        strokeWidth = overlayStrokeWidth ?: defaultStyle.strokeWidth,
                        strokeColor = overlayPolygonColor ?: defaultStyle.strokeColor,
                        strokeHighlightedColor = overlayHighlightedPolygonColor ?: defaultStyle.strokeHighlightedColor,
                        fillColor = overlayPolygonColor ?: defaultStyle.fillColor,
                        fillHighlightedColor = overlayHighlightedPolygonColor ?: defaultStyle.fillHighlightedColor
                    )
                }

                override fun getTextViewStyle(
                    defaultStyle: BarcodePolygonsView.BarcodeTextViewStyle,
                    barcodeItem: BarcodeItem
                ): BarcodePolygonsView.BarcodeTextViewStyle {
                    // Same fallback rule for text: each override replaces only its own field of
                    // the default style.
                    return defaultStyle.copy(
                        textColor = overlayTextColor ?: defaultStyle.textColor,
                        textHighlightedColor = overlayTextHighlightedColor ?: defaultStyle.textHighlightedColor,
                        textContainerColor = overlayTextContainerColor ?: defaultStyle.textContainerColor,
                        textContainerHighlightedColor = overlayTextContainerHighlightedColor ?: defaultStyle.textContainerHighlightedColor,
                        textFormat = overlayTextFormat ?: defaultStyle.textFormat
                    )
                }
            })
    }

    private fun subscribeViews(viewModel: IBarcodeCameraView.ViewModel) {
        // Each flow is collected in the owner's lifecycleScope, so collection ends when that
        // lifecycle is destroyed; with no owner none of these flows drive the view.
        findViewTreeLifecycleOwner()?.let { provider ->
            viewModel.cameraOpened.onEach { open -> if (open) cameraBinding.barcodeScannerView.viewController.onResume() else cameraBinding.barcodeScannerView.viewController.onPause() }
                .launchIn(provider.lifecycleScope)
            // Inverted: stopNewFrames true disables frame processing.
            viewModel.stopNewFrames.onEach { stop -> cameraBinding.barcodeScannerView.viewController.setFrameProcessingEnabled(!stop) }
                .launchIn(provider.lifecycleScope)
            // Flash changes while the camera is closed are dropped by updateFlashState;
            // doOnCameraOpen applies the current value later.
            viewModel.flash.onEach { flash -> updateFlashState(flash) }
                .launchIn(provider.lifecycleScope)
            viewModel.autoSnapEnabled.onEach { enabled -> cameraBinding.barcodeScannerView.viewController.setAutoSnappingEnabled(enabled) }.launchIn(provider.lifecycleScope)
            viewModel.barcodeFilter.onEach { filter -> cameraBinding.barcodeScannerView.viewController.setBarcodeFilter(filter) }
                .launchIn(provider.lifecycleScope)

        }
    }

    /**
     * Granting hides the placeholder; the preview is restarted only on the CameraX path, and
     * denial just shows the placeholder.
     */
    private fun updateCameraPermissionView(granted: Boolean) {
        if (granted) {
            permissionBinding.cameraPermissionView.visibility = GONE
            if (cameraBinding.barcodeScannerView.usesCameraX()) {
                cameraBinding.barcodeScannerView.viewController.restartPreview()
            }
        } else {
            permissionBinding.cameraPermissionView.visibility = VISIBLE
        }
    }

    /**
     * Button state and torch change together, and only while cameraOpened is true.
     */
    private fun updateFlashState(flash: Boolean) {
        if (viewModel.cameraOpened.value) {
            cameraBinding.flashBtn.isChecked = flash
            cameraBinding.barcodeScannerView.viewController.useFlash(flash)
        }
    }

    override fun attachPermissionViewModel(viewModel: IPermissionViewModel) {
        permissionViewModel = viewModel
        subscribePermissionViewModel(permissionViewModel)
    }

    /**
     * The field is assigned before the detector is set so the callbacks and result handler have a
     * view model to call.
     */
    override fun attachViewModel(viewModel: IBarcodeCameraView.ViewModel) {
        this.viewModel = viewModel

        setBarcodeDetector(this.viewModel.scanner)
        subscribeViews(viewModel)
    }

    /**
     * Preview mode is forced to FILL_IN after initCamera, replacing any mode set earlier through
     * setCameraPreviewMode; call that setter afterwards to use another mode.
     */
    internal fun initCameraView(cameraUiSettings: CameraUiSettings){
        cameraBinding.barcodeScannerView.initCamera(cameraUiSettings)
        cameraBinding.barcodeScannerView.cameraConfiguration.setCameraPreviewMode(CameraPreviewMode.FILL_IN)
    }

    override fun lockMinFocusDistance(lock: Boolean) {
        cameraBinding.barcodeScannerView.cameraConfiguration.lockMinFocusDistance(lock)
    }

    override fun onDetachedFromWindow() {
        // The camera is closed before the base class detaches the view.
        cameraBinding.barcodeScannerView.viewController.closeCamera()
        super.onDetachedFromWindow()
    }

    override fun setBarcodeHighlightedDelegate(barcodeHighlightDelegate: BarcodePolygonsView.BarcodeHighlightDelegate) {
        cameraBinding.barcodeScannerView.selectionOverlayController.setBarcodeHighlightedDelegate(
            barcodeHighlightDelegate
        )
    }

    /**
     * Only stored.
     */
    fun setBarcodeImageGenerationType(barcodeImageGenerationType: BarcodeImageGenerationType) {
        this.barcodeImageGenerationType = barcodeImageGenerationType
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        cameraBinding.barcodeScannerView.cameraConfiguration.setCameraModule(cameraModule)
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        cameraBinding.barcodeScannerView.cameraConfiguration.setCameraOrientationMode(cameraOrientationMode)
    }

    /**
     * A mode set here before initCameraView is replaced by FILL_IN.
     */
    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        cameraBinding.barcodeScannerView.cameraConfiguration.setCameraPreviewMode(cameraPreviewMode)
    }

    /**
     * Sets the physical zoom range on the camera configuration.
     */
    override fun setCameraZoomRange(zoomRange: ZoomRange) {
        cameraBinding.barcodeScannerView.cameraConfiguration.setPhysicalZoomRange(zoomRange)
    }

    override fun setCameraZoomRatio(ratio: Float) {
        cameraBinding.barcodeScannerView.cameraConfiguration.setPhysicalZoomRatio(ratio)
    }

    override fun setSelectionOverlayEnabled(enabled: Boolean) {
        cameraBinding.barcodeScannerView.selectionOverlayController.setEnabled(enabled)
    }

    /**
     * Overlay overrides: null keeps the scanner's default style, and any set value replaces the
     * matching default in the delegate.
     */
    internal var overlayHighlightedPolygonColor: Int? = null
    internal var overlayTextHighlightedColor: Int? = null
    internal var overlayTextContainerHighlightedColor: Int? = null

    internal var overlayPolygonColor: Int? = null
    internal var overlayTextColor: Int? = null
    internal var overlayTextContainerColor: Int? = null
    internal var overlayStrokeWidth: Float? = null
    internal var overlayTextFormat: BarcodeOverlayTextFormat? = null

    /**
     * The overlay setters only store values; nothing is redrawn until the overlay next asks the
     * delegate, which exists only after attachPermissionViewModel.
     */
    override fun setSelectionOverlayHighlightedPolygonColor(color: Int) {
        overlayHighlightedPolygonColor = color
    }

    override fun setSelectionOverlayHighlightedTextColor(color: Int) {
        overlayTextHighlightedColor = color
    }

    override fun setSelectionOverlayHighlightedTextContainerColor(color: Int) {
        overlayTextContainerHighlightedColor = color
    }

    override fun setSelectionOverlayPolygonColor(color: Int) {
        overlayPolygonColor = color
    }

    override fun setSelectionOverlayTextColor(color: Int) {
        overlayTextColor = color
    }

    override fun setSelectionOverlayTextContainerColor(color: Int) {
        overlayTextContainerColor = color
    }

    override fun setSelectionOverlayTextFormat(format: BarcodeOverlayTextFormat) {
        overlayTextFormat = format
    }

    /**
     * Passed to the view controller as the barcode detection interval, in milliseconds.
     */
    override fun setSuccessfulDetectionInterval(intervalMillis: Long) {
        cameraBinding.barcodeScannerView.viewController.setBarcodeDetectionInterval(intervalMillis)
    }
}
