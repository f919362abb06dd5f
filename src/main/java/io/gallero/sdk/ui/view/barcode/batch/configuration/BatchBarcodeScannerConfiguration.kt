package io.gallero.sdk.ui.view.barcode.batch.configuration

import android.util.DisplayMetrics
import assets.AssetReader
import camera.CameraModule
import camera.CameraPreviewMode
import camera.ZoomRange
import com.google.gson.reflect.TypeToken
import pd.DimensionRounder
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.entity.BarcodeDocumentFormat
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.EngineMode
import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper
import io.gallero.sdk.ui.configuration.json.GsonHelper
import io.gallero.sdk.ui.configuration.json.toJson
import io.gallero.sdk.ui.configuration.json.toJsonColor
import io.gallero.sdk.ui.view.barcode.SelectionOverlayConfiguration
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerJsonConfiguration
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerNativeConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerAdditionalConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.json.toJson
import io.gallero.sdk.ui.view.camera.configuration.json.toJson
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import sdkcontext.SdkContext

/**
 * Generic configuration to customize Batch Barcode Scannign screen.
 */
class BatchBarcodeScannerConfiguration private constructor(
    val params: BatchBarcodeScannerJsonConfiguration,
    // parameters that are not affected by fromJson call
    val nativeParams: BatchBarcodeScannerNativeConfiguration = BatchBarcodeScannerNativeConfiguration()
) {

    companion object {
        private const val assetFileJson = "BatchBarcodeScreen.json"

        fun fromJson(input: String): BatchBarcodeScannerConfiguration {
            val gson = GsonHelper.prepareGson()
            // The asset stream is closed by use even when parsing input throws, and the exception
            // then propagates to the caller.
            val configuration = AssetReader.open(SdkContext.instance.context, assetFileJson).use {
                val fileMap: Map<String, Any?> =
                    gson.fromJson(it.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)
                // Parsed as a plain map rather than into the typed class, so that only the keys
                // present in input take part in the merge.
                val inputMap: Map<String, Any> =
                    gson.fromJson(input, object : TypeToken<Map<String, Any>?>() {}.type)
                // applies the given values on top of the default asset configuration
                AssetReader.merge(inputMap, fileMap)
                // Going from map to tree to typed class lets Gson apply the field mapping of
                // BatchBarcodeScannerJsonConfiguration to the merged values in one step.
                val updatedParamsJson = gson.toJsonTree(fileMap)
                gson.fromJson(
                    updatedParamsJson,
                    BatchBarcodeScannerJsonConfiguration::class.java
                )
            }
            // nativeParams takes its default here, so whatever was set on it elsewhere is not
            // carried into a configuration built from JSON.
            return BatchBarcodeScannerConfiguration(params = configuration)
        }
    }

    /**
     * Builds the configuration from the asset defaults alone, with the same parse path as fromJson
     * but no merge step.
     */
    constructor() : this(
        params = GsonHelper.prepareGson().let { gson ->
            AssetReader.open(SdkContext.instance.context, assetFileJson).use {
                val fileMap: Map<String, Any?> =
                    gson.fromJson(it.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)
                val updatedParamsJson = gson.toJsonTree(fileMap)
                gson.fromJson(
                    updatedParamsJson,
                    BatchBarcodeScannerJsonConfiguration::class.java
                )
            }
        }
    )

    /**
     * Sets the accepted barcode document formats.
     */
    fun setAcceptedDocumentFormats(documentFormats: ArrayList<BarcodeDocumentFormat>) {
        params.acceptedDocumentFormats = documentFormats.map { it.toJson() }
    }

    /**
     * Copies every field from the given configuration, replacing earlier values, including those
     * set by separate setters or loaded from JSON.
     */
    fun setAdditionalDetectionParameters(additionalConfiguration: BarcodeScannerAdditionalConfiguration) {
        params.minimumTextLength = additionalConfiguration.minimumTextLength
        params.maximumTextLength = additionalConfiguration.maximumTextLength
        params.minimum1DBarcodesQuietZone = additionalConfiguration.minimum1DQuietZoneSize
        params.gs1HandlingMode = additionalConfiguration.gs1HandlingMode.toJson()
        // The full list of checksum algorithms goes to nativeParams, while the JSON parameters
        // below take only the first one.
        nativeParams.msiPlesseyChecksumAlgorithms =
            additionalConfiguration.msiPlesseyChecksumAlgorithms.toList()
        // An empty list yields null here, while nativeParams receives an empty list.
        params.msiPlesseyChecksumAlgorithm =
            additionalConfiguration.msiPlesseyChecksumAlgorithms.firstOrNull()?.toJson()
        params.stripCheckDigits = additionalConfiguration.stripCheckDigits
        params.lowPowerMode = additionalConfiguration.lowPowerMode
        params.codeDensity = additionalConfiguration.codeDensity.toJson()
    }

    /**
     * Sets the barcode scanning duration timeout.
     */
    fun setAutoCancelTimeout(autoCancelTimeoutInSeconds: Int) {
        // The value is stored in seconds as given, with no unit conversion.
        this.params.autoCancelTimeout = autoCancelTimeoutInSeconds
    }

    /**
     * Sets the filter to define additional validation rules.
     */
    fun setBarcodeFilter(barcodeFilter: IBarcodeFilter) {
        // Only the filter's class is stored, not the instance, so any state held by the passed
        // object is not kept.
        this.nativeParams.barcodeFilter =
            barcodeFilter.javaClass
    }

    /**
     * Sets the barcode formats.
     */
    fun setBarcodeFormatsFilter(barcodeFormat: List<BarcodeFormat>) {
        this.params.barcodeFormats = barcodeFormat.map { it.toJson() }
    }

    fun setBarcodesCountText(placeholder: String) {
        this.params.barcodesCountText = placeholder
    }

    fun setBarcodesCountTextColor(color: Int) {
        // The ARGB integer is converted to its JSON color form, as with the other color setters.
        this.params.barcodesCountTextColor = color.toJsonColor()
    }

    /**
     * Sets the camera module for the barcode scanner.
     */
    fun setCameraModule(cameraModule: CameraModule) {
        params.cameraModule = cameraModule.toJson()
    }

    fun setCameraOverlayColor(overlayColor: Int) {
        this.params.cameraOverlayColor = overlayColor.toJsonColor()
    }

    /**
     * See [CameraPreviewMode].
     */
    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        this.params.cameraPreviewMode = cameraPreviewMode.toJson()
    }

    /**
     * Sets the camera zoom range.
     */
    fun setCameraZoomRange(zoomRange: ZoomRange) {
        this.params.cameraZoomRange = zoomRange.toJson()
    }

    /**
     * Sets the camera zoom ratio.
     */
    fun setCameraZoomRatio(ratio: Float) {
        // Stored in nativeParams, so it is not part of the JSON parameters that fromJson rebuilds.
        this.nativeParams.cameraZoomRatio = ratio
    }

    /**
     * Sets the drawable resource of the cancel button icon.
     */
    fun setCancelButtonIcon(cancelIcon: Int) {
        this.nativeParams.cancelButtonIcon = cancelIcon
    }

    /**
     * Sets the text of the cancel button.
     */
    fun setCancelButtonTitle(title: String) {
        params.cancelButtonTitle = title
    }

    /**
     * Sets the text of the clear button.
     */
    fun setClearButtonTitle(title: String) {
        params.clearButtonTitle = title
    }

    /**
     * Color of details actions
     */
    fun setDetailsActionColor(color: Int) {
        params.detailsActionColor = color.toJsonColor()
    }

    /**
     * The background color of the bottom sheet with details of each scanned barcode
     */
    fun setDetailsBackgroundColor(color: Int) {
        params.detailsBackgroundColor = color.toJsonColor()
    }

    /**
     * The primary color of the bottom sheet with details of each scanned barcode
     */
    fun setDetailsPrimaryColor(color: Int) {
        params.detailsPrimaryColor = color.toJsonColor()
    }

    /**
     * Sets the text of the enable camera button.
     */
    fun setEnableCameraButtonTitle(title: String) {
        params.enableCameraButtonTitle = title
    }

    /**
     * Sets the text of the enable camera explanation.
     */
    fun setEnableCameraExplanationText(explanation: String) {
        params.enableCameraExplanationText = explanation
    }

    /**
     * Sets the scanning engine mode.
     */
    fun setEngineMode(engineMode: EngineMode) {
        this.params.engineMode = engineMode.toJson()
    }

    /**
     * Sets the text displayed when the barcode results are being fetched or a barcode
     * results page is loading.
     */
    fun setFetchingStateText(text: String) {
        params.fetchingStateText = text
    }

    /**
     * Sets the finder aspect ratio.
     */
    fun setFinderAspectRatio(finderAspectRatio: AspectRatio) {
        params.finderAspectRatio = finderAspectRatio.toJson()
    }

    /**
     * Sets the finder lines' color.
     */
    fun setFinderLineColor(color: Int) {
        params.finderLineColor = color.toJsonColor()
    }

    /**
     * Sets the finder lines' width, scaled by the screen density.
     */
    fun setFinderLineWidth(widthDP: Int) {
        params.finderLineWidth =
            SdkContext.instance.context?.resources?.displayMetrics?.xdpi?.let {
                // Divides by xdpi scaled to the 160-dpi baseline, so a 320-xdpi screen gives a
                // factor of 2 and 4 becomes 2 before rounding. If no context or display metrics
                // are available, the width becomes null rather than keeping its previous value.
                DimensionRounder.round(widthDP / (it / DisplayMetrics.DENSITY_DEFAULT))
            }
    }

    /**
     * Sets text to be shown on the screen in the barcode finder area, e.g. "Scan the barcode".
     */
    fun setFinderTextHint(text: String) {
        params.finderTextHint = text
    }

    /**
     * Sets the color for the hint text shown on the screen in the barcode finder area.
     * See also [setFinderTextHint].
     */
    fun setFinderTextHintColor(color: Int) {
        this.params.finderTextHintColor = color.toJsonColor()
    }

    /**
     * Sets the default state of the flash.
     * Set this to `true` to start scanning with flash already on.
     */
    fun setFlashEnabled(enabled: Boolean) {
        params.flashEnabled = enabled
    }

    /**
     * Sets a formatted barcode data mapper. Tasks of this mapper are to extract barcode data fields
     * from the raw scanned barcode text based on the particular
     * format of this barcode text.
     */
    fun setFormattedBarcodeDataMapper(dataMapper: FormattedBarcodeDataMapper) {
        // As with the barcode filter, only the mapper's class is stored and the passed instance is
        // not kept.
        this.nativeParams.formattedDataMapper = dataMapper.javaClass
    }

    /**
     * Sets initial scan delay in milliseconds.
     *
     * @param delayMs Delay duration in milliseconds to wait
     * before the first scanning attempt once the scanning step
     * is entered the first time.
     */
    fun setInitialScanDelayMs(delayMs: Long) {
        // The JSON field holds seconds, so 1500 ms is stored as 1.5. The division is done in
        // Double so sub-second delays are not truncated.
        params.initialScanDelay = delayMs.toDouble() / 1000
    }

    /**
     * Sets whether the minimum focus distance is locked.
     */
    fun setMinFocusDistanceLock(enabled: Boolean) {
        params.minFocusDistanceLock = enabled
    }

    /**
     * Sets the text of the no barcodes title.
     */
    fun setNoBarcodesTitle(title: String) {
        params.noBarcodesTitle = title
    }

    /**
     * Lock the UI's orientation to portrait, landscape or automatic
     * (sensor-driven landscape or portrait mode)
     */
    fun setOrientationLockMode(orientation: CameraOrientationMode) {
        this.params.orientationLockMode = orientation.toJson()
    }

    /**
     * Defines how the barcodes contours are drawn.
     */
    fun setSelectionOverlayConfiguration(configuration: SelectionOverlayConfiguration) {
        this.params.overlayConfiguration = configuration.toJson()
    }

    /**
     * Sets the text of the submit button.
     */
    fun setSubmitButtonTitle(title: String) {
        params.submitButtonTitle = title
    }

    /**
     * Whenever a barcode has been scanned successfully,
     * it will give a beep acoustic feedback.
     */
    fun setSuccessBeepEnabled(enabled: Boolean) {
        this.params.successBeepEnabled = enabled
    }

    /**
     * Sets the success scan interval in ms.
     */
    fun setSuccessfulDetectionInterval(intervalMilliseconds: Long) {
        // Kept in milliseconds in nativeParams, unlike the initial scan delay, which is converted
        // to seconds.
        this.nativeParams.successfulDetectionInterval = intervalMilliseconds
    }

    /**
     * Sets the top bar background's color.
     */
    fun setTopBarBackgroundColor(color: Int) {
        this.params.topBarBackgroundColor = color.toJsonColor()
    }

    /**
     * Sets the top bar button's color.
     */
    fun setTopBarButtonsColor(tintColor: Int) {
        this.params.topBarButtonsColor = tintColor.toJsonColor()
    }

    /**
     * Sets the top bar button's inactive color.
     */
    fun setTopBarButtonsInactiveColor(tintColor: Int) {
        this.params.topBarButtonsInactiveColor = tintColor.toJsonColor()
    }

    /**
     * Enables adjusting the camera focus when the user taps on the screen.
     */
    fun setTouchToFocusEnabled(enabled: Boolean) {
        params.touchToFocusEnabled = enabled
    }

    /**
     * If true, every letter of button texts is uppercase.
     */
    fun setUseButtonsAllCaps(allCaps: Boolean) {
        params.useButtonsAllCaps = allCaps
    }

    /**
     * Whether the barcode scanner screen should show the barcode finder overlay (framing) or not.
     */
    fun setViewFinderEnabled(enabled: Boolean) {
        params.viewFinderEnabled = enabled
    }
}
