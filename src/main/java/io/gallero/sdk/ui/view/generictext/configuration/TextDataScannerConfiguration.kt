/*
 * Builds the settings for a text data scanner screen from two holders: `config`, a JSON-mapped
 * object, and `nativeConfig`, which keeps values that stay out of the JSON. Each setter converts
 * its argument and writes it into one of the holders. Colors go through `toJsonColor`, enums
 * through `toJson`, and the line width is scaled by screen density. The step constructor and
 * `fromJson` both start from the bundled `TextDataScreen.json` defaults, so both need
 * `SdkContext.instance.context` to open that asset. The step constructor then adds the step's
 * data, while `fromJson` overlays caller JSON.
 */
package io.gallero.sdk.ui.view.generictext.configuration

import androidx.annotation.DrawableRes
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.gallero.sdk.ui.configuration.json.GsonHelper
import io.gallero.sdk.ui.view.camera.configuration.json.toJson
import io.gallero.sdk.ui.configuration.json.toJsonColor
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.generictext.configuration.json.TextDataScannerJsonConfiguration
import io.gallero.sdk.ui.view.generictext.configuration.json.TextDataScannerNativeConfiguration
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
import java.io.IOException
import camera.CameraModule
import camera.CameraPreviewMode
import sdkcontext.SdkContext
import assets.AssetReader
import pd.DimensionRounder

/**
 * Both holders are public and are changed in place by the setters, so callers that kept a
 * reference to either one see every later change.
 */
class TextDataScannerConfiguration
constructor(
    val config: TextDataScannerJsonConfiguration,
    val nativeConfig: TextDataScannerNativeConfiguration = TextDataScannerNativeConfiguration(),
) {

    // The defaults are read before this body runs, so the step data written below replaces the
    // asset values for the same fields.
    @Throws(IOException::class)
    constructor(step: TextDataScannerStep) : this(
        config = readDefaultJsonConfiguration(),
        nativeConfig = TextDataScannerNativeConfiguration(),
    ) {
        // Only the callback's runtime class is recorded, never the instance itself; a null
        // callback leaves `nativeConfig` untouched.
        step.cleanRecognitionResultCallback?.also { callback ->
            nativeConfig.setCleanRecognitionResultCallback(callback.javaClass)
        }

        step.validationCallback?.also { callback ->
            nativeConfig.setValidationCallback(callback.javaClass)
        }

        // `with(TextDataScannerStep)` brings the companion's `toJson` extension into scope for
        // `step`.
        this.config.textDataScannerStep = with(TextDataScannerStep) { step.toJson() }
    }

    // JSON mapped fields: start
    fun setCameraModule(cameraModule: CameraModule) {
        this.config.cameraModule = cameraModule.toJson()
    }

    fun setCameraOverlayColor(cameraOverlayColor: Int) {
        this.config.cameraOverlayColor = cameraOverlayColor.toJsonColor()
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        this.config.cameraPreviewMode = cameraPreviewMode.toJson()
    }

    fun setCancelButtonTitle(cancelButtonTitle: String) {
        this.config.cancelButtonTitle = cancelButtonTitle
    }

    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        this.config.enableCameraButtonTitle = enableCameraButtonTitle
    }

    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        this.config.enableCameraExplanationText = enableCameraExplanationText
    }

    fun setFinderLineColor(finderLineColor: Int) {
        this.config.finderLineColor = finderLineColor.toJsonColor()
    }

    fun setFinderLineWidth(finderLineWidth: Int) {
        // Divides pixels by xdpi/160 to get density-independent units before
        // `DimensionRounder.round`; e.g. 6 px at xdpi 320 gives 6 / 2.0 = 3.0. With no context the
        // field becomes null.
        this.config.finderLineWidth = SdkContext.instance.context?.let { ctx ->
            DimensionRounder.round(finderLineWidth / (ctx.resources.displayMetrics.xdpi / 160)).toDouble()
        }
    }

    fun setFinderTextHintColor(finderTextHintColor: Int) {
        this.config.finderTextHintColor = finderTextHintColor.toJsonColor()
    }

    fun setFlashEnabled(flashEnabled: Boolean) {
        this.config.flashEnabled = flashEnabled
    }

    fun setMaximumNumberOfAccumulatedFrames(maximumNumberOfAccumulatedFrames: Int) {
        this.config.maximumNumberOfAccumulatedFrames = maximumNumberOfAccumulatedFrames
    }

    fun setMinimumNumberOfRequiredFramesWithEqualRecognitionResult(minimumNumberOfRequiredFramesWithEqualRecognitionResult: Int) {
        this.config.minimumNumberOfRequiredFramesWithEqualRecognitionResult =
            minimumNumberOfRequiredFramesWithEqualRecognitionResult
    }

    fun setOrientationLockMode(orientationLockMode: CameraOrientationMode) {
        this.config.orientationLockMode = orientationLockMode.toJson()
    }

    fun setTopBarBackgroundColor(topBarBackgroundColor: Int) {
        this.config.topBarBackgroundColor = topBarBackgroundColor.toJsonColor()
    }

    fun setTopBarButtonsColor(topBarButtonsColor: Int) {
        // Only the active-state button color field is written here.
        this.config.topBarButtonsActiveColor = topBarButtonsColor.toJsonColor()
    }

    fun setTopBarButtonsInactiveColor(topBarButtonsInactiveColor: Int) {
        this.config.topBarButtonsInactiveColor = topBarButtonsInactiveColor.toJsonColor()
    }

    fun setTouchToFocusEnabled(touchToFocusEnabled: Boolean) {
        this.config.touchToFocusEnabled = touchToFocusEnabled
    }

    fun setUseButtonsAllCaps(useButtonsAllCaps: Boolean) {
        this.config.useButtonsAllCaps = useButtonsAllCaps
    }

    fun setWordBoxHighlightColor(wordBoxHighlightColor: Int) {
        this.config.wordBoxHighlightColor = wordBoxHighlightColor.toJsonColor()
    }

    fun setWordBoxHighlightEnabled(wordBoxHighlightEnabled: Boolean) {
        this.config.wordBoxHighlightEnabled = wordBoxHighlightEnabled
    }

    fun setOcrResolutionLimit(ocrResolutionLimit: Int) {
        // The Int is widened to Long without any range check.
        this.config.ocrResolutionLimit = ocrResolutionLimit.toLong()
    }

    // JSON mapped fields: end

    // Native mapped fields: start
    fun setCancelButtonIcon(@DrawableRes cancelButtonIcon: Int) {
        // A drawable resource id lives on `nativeConfig`, so it never goes through the JSON
        // conversion.
        this.nativeConfig.cancelButtonIcon = cancelButtonIcon
    }

    // Native mapped fields: end

    companion object {
        /**
         * The same asset name is read by both `readDefaultJsonConfiguration` and `fromJson`.
         */
        private const val assetFileJson = "TextDataScreen.json"

        private fun readDefaultJsonConfiguration(): TextDataScannerJsonConfiguration {
            val gson: Gson = GsonHelper.prepareGson()
            // The asset is parsed into a generic map first and then turned into the typed class
            // via `toJsonTree`, so the adapters from `GsonHelper.prepareGson` apply. `use` closes
            // the reader even if parsing throws.
            return AssetReader.open(SdkContext.instance.context, assetFileJson).use { jsonReader ->
                val map = gson.fromJson<Map<String, Any?>>(
                    jsonReader.readText(),
                    object : TypeToken<Map<String, Any?>?>() {}.type
                )

                gson.fromJson(gson.toJsonTree(map), TextDataScannerJsonConfiguration::class.java)
            }
        }

        @Throws(IOException::class)
        fun fromJson(input: String): TextDataScannerConfiguration {
            val gson: Gson = GsonHelper.prepareGson()
            val jsonConfig = AssetReader.open(SdkContext.instance.context, assetFileJson).use { jsonReader ->
                val readConfig = gson.fromJson<Map<String, Any?>>(
                    jsonReader.readText(),
                    object : TypeToken<Map<String, Any?>?>() {}.type
                )

                // If `input` is not valid JSON, Gson throws here and no configuration is built.
                val inputConfig = gson.fromJson<Map<String, Any>>(
                    input,
                    object : TypeToken<Map<String, Any>?>() {}.type
                )

                // Only `readConfig` is converted afterwards, so the caller's values reach the
                // result only through changes `merge` makes to `readConfig`.
                AssetReader.merge(inputConfig, readConfig)
                gson.fromJson(gson.toJsonTree(readConfig), TextDataScannerJsonConfiguration::class.java)
            }
            // The primary constructor is used here, so `nativeConfig` starts empty. No callback
            // classes or step data are set, unlike the step constructor.
            return TextDataScannerConfiguration(jsonConfig)
        }
    }
}
