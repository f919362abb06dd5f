package io.gallero.sdk.ui.view.barcode.configuration

import android.util.DisplayMetrics
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import assets.AssetReader
import camera.CameraModule
import camera.CameraPreviewMode
import camera.ZoomRange
import com.google.gson.reflect.TypeToken
import sdkcontext.SdkContext
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.entity.BarcodeDocumentFormat
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.EngineMode
import io.gallero.sdk.ui.configuration.json.GsonHelper
import io.gallero.sdk.ui.configuration.json.toJson
import io.gallero.sdk.ui.configuration.json.toJsonColor
import io.gallero.sdk.ui.view.barcode.SelectionOverlayConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.json.BarcodeScannerJsonConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.json.BarcodeScannerNativeConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.json.toJson
import io.gallero.sdk.ui.view.camera.configuration.json.toJson
import io.gallero.sdk.ui.view.barcode.dialog.BarcodeConfirmationDialogConfiguration
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import java.io.IOException
import kotlin.math.roundToInt

/**
 * Wraps the JSON-backed screen parameters together with the native-only ones, such as resource
 * ids, the zoom ratio and the filter class, which do not go through the JSON form. Setters write
 * into these shared objects in place, so each call overwrites the value set before.
 */
class BarcodeScannerConfiguration private constructor(val params: BarcodeScannerJsonConfiguration,
                                                      val nativeParams: BarcodeScannerNativeConfiguration = BarcodeScannerNativeConfiguration()) {

    @Throws(IOException::class)
    constructor() : this(loadParams())


    fun setFinderAspectRatio(finderAspectRatio: AspectRatio) {
        // Stored in its JSON form. A later call replaces the earlier ratio.
        params.finderAspectRatio = finderAspectRatio.toJson()
    }

    /**
     * Specifies a hint text to be shown on the barcode scanning screen. It can be used
     * to guide the user on how to use the screen: e.g. scan the barcode of a thing.
     */
    fun setFinderTextHint(finderTextHint: String) {
        params.finderTextHint = finderTextHint
    }

    /**
     * Specifies the color of a hint text to be shown on the barcode scanning screen. It can be used
     * to guide the user on how to use the screen: e.g. scan the barcode of a thing.
     */
    fun setFinderTextHintColor(@ColorInt color: Int) {
        params.finderTextHintColor = color.toJsonColor()
    }

    /**
     * Enables a view finder which highlights the barcode detection area.
     */
    fun setViewFinderEnabled(enable: Boolean) {
        params.viewFinderEnabled = enable
    }

    /**
     * Sets the color of the viewfinder line.
     */
    fun setFinderLineColor(@ColorInt finderColor: Int) {
        params.finderLineColor = finderColor.toJsonColor()
    }

    /**
     * Sets the line width of the viewfinder.
     */
    fun setFinderLineWidth(finderLineWidth: Int) {
        params.finderLineWidth = SdkContext.instance.context?.run {
            (finderLineWidth / (resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)).roundToInt().toDouble()
        } // round to nice number first
    }

    /**
     * Toggles the sound indicator when the barcode is successfully scanned.
     */
    fun setSuccessBeepEnabled(beepEnabled: Boolean) {
        params.successBeepEnabled = beepEnabled
    }

    /**
     * Specifies which barcode types ([BarcodeFormat]) to detect.
     */
    fun setBarcodeFormatsFilter(barcodeFormat: List<BarcodeFormat>) {
        params.barcodeFormats = barcodeFormat.map { it.toJson() }
    }

    /**
     * Specifies settings for detecting structured Barcode Document Formats(Mobile Tickets) after a text barcode was detected.
     */
    fun setAcceptedDocumentFormats(documentFormats: ArrayList<BarcodeDocumentFormat>) {
        params.acceptedDocumentFormats = documentFormats.map { it.toJson() }
    }

    /**
     * Copies every field of the additional configuration at once, so values set here overwrite any
     * matching values loaded from JSON.
     */
    fun setAdditionalDetectionParameters(additionalConfiguration: BarcodeScannerAdditionalConfiguration) {
        params.minimumTextLength = additionalConfiguration.minimumTextLength
        params.maximumTextLength = additionalConfiguration.maximumTextLength
        params.minimum1DBarcodesQuietZone = additionalConfiguration.minimum1DQuietZoneSize
        params.gs1HandlingMode = additionalConfiguration.gs1HandlingMode.toJson()
        // The full list of checksum algorithms is kept in the native parameters. The JSON form
        // holds only the first one, or null when the list is empty, so any entries after the first
        // exist only in nativeParams.
        nativeParams.msiPlesseyChecksumAlgorithms = additionalConfiguration.msiPlesseyChecksumAlgorithms.toMutableList()
        params.msiPlesseyChecksumAlgorithm = additionalConfiguration.msiPlesseyChecksumAlgorithms.firstOrNull()?.toJson()
        params.stripCheckDigits = additionalConfiguration.stripCheckDigits
        params.lowPowerMode = additionalConfiguration.lowPowerMode
        params.codeDensity = additionalConfiguration.codeDensity.toJson()
    }

    /**
     * Specifies the title of the Close(Cancel) button on the barcode scanning screen.
     */
    fun setCancelButtonTitle(cancelButtonTitle: String) {
        params.cancelButtonTitle = cancelButtonTitle
    }

    fun setCancelButtonIcon(@DrawableRes resId: Int) {
        // A drawable resource id is not part of the JSON form and is kept in the native parameters
        // only.
        nativeParams.cancelButtonIcon = resId
    }

    /**
     * Specifies the title of the "Enable Camera" button on the barcode scanning screen.
     */
    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        params.enableCameraButtonTitle = enableCameraButtonTitle
    }

    /**
     * Specifies the text of the camera permission explanation alert.
     */
    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        params.enableCameraExplanationText = enableCameraExplanationText
    }

    /**
     * If true - all buttons titles on the barcode scanning screen will be shown in ALL_CAPS.
     */
    fun setUseButtonsAllCaps(useButtonsAllCaps: Boolean) {
        params.useButtonsAllCaps = useButtonsAllCaps
    }

    /**
     * Specifies a delay in milliseconds to be used before the first barcode scan is accepted
     */
    fun setInitialScanDelayMs(initialScanDelayMs: Long) {
        // The JSON configuration stores delays in seconds as a double. For example, 1500 ms
        // becomes 1.5.
        params.initialScanDelay = initialScanDelayMs.toDouble() / 1000
    }

    /**
     * Specifies a delay in milliseconds to be used after a successful barcode scan is accepted. The next barcode will be accepted after delayAfterScanMs ms.
     */
    fun setDelayAfterScanMs(delayAfterScanMs: Long) {
        // Same millisecond-to-second conversion as the initial delay; 250 ms becomes 0.25.
        params.delayAfterScan = delayAfterScanMs.toDouble() / 1000
    }

    /**
     * Set custom [BarcodeImageGenerationType].
     * @param [imageType] defines which image will be generated.
     */
    fun setBarcodeImageGenerationType(imageType: BarcodeImageGenerationType) {
        params.barcodeImageGenerationType = imageType.toJson()
    }

    /**
     * Specifies the camera module which will be used for Barcode Scanning
     */
    fun setCameraModule(cameraModule: CameraModule) {
        params.cameraModule = cameraModule.toJson()
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        params.cameraPreviewMode = cameraPreviewMode.toJson()
    }

    /**
     * Defines the way how to Lock camera's image mode for the Barcode Scanner Screen
     * @see CameraOrientationMode
     */
    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) {
        params.orientationLockMode = cameraOrientationMode.toJson()
    }

    fun setAutoCancelTimeout(autoCancelTimeout: Int) {
        params.autoCancelTimeout = autoCancelTimeout
    }

    fun setMinFocusDistanceLock(enableLock: Boolean) {
        params.minFocusDistanceLock = enableLock
    }

    fun setCameraZoomRatio(ratio: Float) {
        // The zoom ratio is native-only and is not reflected in the JSON cameraZoomRange.
        nativeParams.cameraZoomRatio = ratio
    }

    fun setConfirmationDialogConfiguration(configuration: BarcodeConfirmationDialogConfiguration) {
        params.confirmationDialogConfiguration = configuration.toJson()
    }

    fun setSelectionOverlayConfiguration(configuration: SelectionOverlayConfiguration) {
        params.overlayConfiguration = configuration.toJson()
    }

    @ColorInt
    fun setCameraOverlayColor(@ColorInt color: Int) {
        params.cameraOverlayColor = color.toJsonColor()
    }

    @ColorInt
    fun setTopBarBackgroundColor(@ColorInt color: Int) {
        params.topBarBackgroundColor = color.toJsonColor()
    }

    @ColorInt
    fun setTopBarButtonsColor(@ColorInt color: Int) {
        params.topBarButtonsColor = color.toJsonColor()
    }

    @ColorInt
    fun setTopBarButtonsInactiveColor(@ColorInt color: Int) {
        // Despite the general name, this sets only the flash button's inactive color.
        params.flashButtonInactiveColor = color.toJsonColor()
    }

    fun setTouchToFocusEnabled(touchToFocusEnabled: Boolean) {
        params.touchToFocusEnabled = touchToFocusEnabled
    }

    fun setDelayAfterFocusCompleteMs(delayAfterFocusCompleteMs: Long) {
        nativeParams.delayAfterFocusCompleteMs = delayAfterFocusCompleteMs
    }

    /**
     * Enables or disables the Flash by default.
     */
    fun setFlashEnabled(flashEnabled: Boolean) {
        params.flashEnabled = flashEnabled
    }

    /**
     * Specifies a custom [IBarcodeFilter] to only accept scanned barcodes that pass some custom test.
     */
    fun setBarcodeFilter(barcodeFilter: IBarcodeFilter) {
        // Only the filter's class is stored, not the instance passed in. Any state held by that
        // instance is therefore not carried over, and the class must be creatable by whatever
        // reads nativeParams.
        nativeParams.barcodeFilter = barcodeFilter.javaClass
    }

    fun setCameraZoomRange(cameraZoomRange: ZoomRange) {
        params.cameraZoomRange = cameraZoomRange.toJson()
    }

    /**
     * Set the [EngineMode].
     */
    fun setEngineMode(engineMode: EngineMode) {
        params.engineMode = engineMode.toJson()
    }

    companion object {
        private const val assetFileJson = "BarcodeScreen.json"

        /**
         * Every key the input omits falls back to the bundled asset. Reading the asset can throw
         * IOException, and so can the no-argument constructor through loadParams.
         */
        @Throws(IOException::class)
        fun fromJson(input: String): BarcodeScannerConfiguration {
            val gson = GsonHelper.prepareGson()
            val configuration = AssetReader.open(SdkContext.instance.context, assetFileJson).use {
                // The asset file gives the full default configuration. It is parsed as a generic
                // map so that only the keys present in the caller's JSON replace defaults, and
                // absent keys keep their asset values.
                val fileMap: Map<String, Any?> = gson.fromJson(it.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)
                val inputMap: Map<String, Any> = gson.fromJson(input, object : TypeToken<Map<String, Any>?>() {}.type)
                // apply the input values onto the asset configuration map
                AssetReader.merge(inputMap, fileMap)
                gson.fromJson(gson.toJson(fileMap), BarcodeScannerJsonConfiguration::class.java)
            }

            return BarcodeScannerConfiguration(configuration)
        }

        /**
         * Loads the bundled defaults without any overrides. This uses the same map round-trip as
         * fromJson, so both entry points produce the configuration through identical Gson
         * settings.
         */
        private fun loadParams(): BarcodeScannerJsonConfiguration {
            val gson = GsonHelper.prepareGson()
            return AssetReader.open(SdkContext.instance.context, assetFileJson).use {
                val fileMap: Map<String, Any?> = gson.fromJson(it.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)
                gson.fromJson(gson.toJson(fileMap), BarcodeScannerJsonConfiguration::class.java)
            }
        }
    }
}
