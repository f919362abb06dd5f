/*
 * Defines the contract between the barcode camera view and its view model. The view is configured
 * through setters for camera module, orientation, zoom and selection overlay, and is connected
 * with attachViewModel and attachPermissionViewModel; BaseBarcodeScannerActivity calls both on
 * every resume. The nested ViewModel shares its state as mutable state flows that either side can
 * read and write. It takes detector settings through setters and receives camera and user events
 * such as snapped pages, scan results and confirmation steps.
 */
package io.gallero.sdk.ui.view.barcode

import io.gallero.sdk.LicenseException
import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.barcode.entity.BarcodeDensity
import io.gallero.sdk.barcode.entity.BarcodeDocumentFormat
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.EngineMode
import io.gallero.sdk.barcode.entity.Gs1Handling
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm
import io.gallero.sdk.barcode.ui.BarcodeOverlayTextFormat
import io.gallero.sdk.barcode.ui.BarcodePolygonsView
import io.gallero.sdk.ui.view.base.IPermissionViewModel
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import java.util.EnumSet
import camera.CameraModule
import camera.ZoomRange
import camera.ScanResult
import kotlinx.coroutines.flow.MutableStateFlow

interface IBarcodeCameraView {

    interface ViewModel {
        val stopNewFrames: MutableStateFlow<Boolean>
        val barcodeFilter: MutableStateFlow<IBarcodeFilter>

        /**
         * BaseBarcodeScannerActivity writes this flow directly, copying each camera permission
         * value into it.
         */
        val cameraOpened: MutableStateFlow<Boolean>

        /**
         * Holds one of the three ConfirmationState values.
         */
        val confirmationState: MutableStateFlow<ConfirmationState>

        val autoSnapEnabled: MutableStateFlow<Boolean>

        val flash: MutableStateFlow<Boolean>
        val scanner: GalleroBarcodeDetector

        fun onCameraOpened()

        fun setMinimum1DQuietZoneSize(minimum1DQuietZoneSize: Int)
        fun setCodeDensity(codeDensity: BarcodeDensity)
        fun setGs1HandlingMode(gs1HandlingMode: Gs1Handling)
        fun setMsiPlesseyChecksumAlgorithms(checksumAlgorithms: EnumSet<MSIPlesseyChecksumAlgorithm>)

        fun setMinimumTextLength(minimumTextLength: Int)
        fun setMaximumTextLength(maximumTextLength: Int)

        /**
         * Both scan delays are in milliseconds, while setAutoCancelTimeout below takes whole
         * seconds.
         */
        fun setDelayAfterScanMs(delayAfterScanMs: Long)
        fun setInitialScanDelayMs(initialScanDelayMs: Long)

        fun setEngineMode(engineMode: EngineMode)

        fun setBarcodeFormatsFilter(barcodeFormatsFilter: List<BarcodeFormat>)
        fun setAcceptedDocumentFormats(acceptedDocumentFormats: List<BarcodeDocumentFormat>)
        fun setStripCheckDigits(stripCheckDigits: Boolean)

        fun setLowPowerMode(enabled: Boolean)
        fun setBarcodeFilter(barcodeFilter: IBarcodeFilter)
        fun setAutoCancelTimeout(timeoutSeconds: Int)
        fun setAutoStopOnSuccess(autoStopOnSuccess: Boolean)

        fun setConfirmationDialogEnabled(enabled: Boolean)

        fun setAutomaticSelectionEnabled(enabled: Boolean)

        fun onSelectionOverlayBarcodeClicked(barcode: BarcodeItem)

        /**
         * The image is passed as raw bytes and its orientation.
         */
        fun pageSnapped(imageBytes: ByteArray, imageOrientation: Int)

        fun onCancelClicked()
        fun onRestartScanning()
        fun onResultConfirmed(resultInfo: BarcodeScanningResult)
        fun onResultConfirmationPending()
        fun onConfirmationRemoved()

        fun onFlashClicked()

        /**
         * The type parameters allow a null BarcodeScanningResult and a LicenseException, so an
         * implementation must handle both a missing result and a license error.
         */
        fun barcodeScanned(result: ScanResult<BarcodeScanningResult?, LicenseException>)

        enum class ConfirmationState {
            NOT_SHOWN, PENDING, REMOVED
        }
    }

    fun setCameraModule(cameraModule: CameraModule)
    fun setCameraOrientationMode(mode: CameraOrientationMode)

    fun setSelectionOverlayEnabled(selectionOverlayEnabled: Boolean)
    fun setSuccessfulDetectionInterval(successfulDetectionInterval: Long)

    fun setSelectionOverlayTextFormat(selectionOverlayTextFormat: BarcodeOverlayTextFormat)

    /**
     * Each overlay color comes in a normal and a highlighted variant, for polygons, text and text
     * containers.
     */
    fun setSelectionOverlayHighlightedPolygonColor(selectionOverlayHighlightedPolygonColor: Int)
    fun setSelectionOverlayPolygonColor(selectionOverlayPolygonColor: Int)

    fun setSelectionOverlayHighlightedTextColor(selectionOverlayHighlightedTextColor: Int)
    fun setSelectionOverlayTextColor(selectionOverlayTextColor: Int)

    fun setSelectionOverlayTextContainerColor(selectionOverlayTextContainerColor: Int)
    fun setSelectionOverlayHighlightedTextContainerColor(selectionOverlayHighlightedTextContainerColor: Int)

    /**
     * The range bounds the zoom, and setCameraZoomRatio sets the current ratio.
     */
    fun setCameraZoomRange(zoomRange: ZoomRange)
    fun setCameraZoomRatio(ratio: Float)

    fun setBarcodeHighlightedDelegate(delegate: BarcodePolygonsView.BarcodeHighlightDelegate)
    fun lockMinFocusDistance(lockMinFocusDistance: Boolean)

    /**
     * BaseBarcodeScannerActivity calls both attach methods on every onResume, so an implementation
     * may be attached to the same view models repeatedly.
     */
    fun attachViewModel(vm: ViewModel)
    fun attachPermissionViewModel(permissionViewModel: IPermissionViewModel)
}
