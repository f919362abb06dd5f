package io.gallero.sdk.ui.view.check.configuration

import android.util.DisplayMetrics
import androidx.annotation.ColorInt
import checkstandard.CheckStandard
import com.google.gson.reflect.TypeToken
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.ui.configuration.json.GsonHelper
import io.gallero.sdk.ui.configuration.json.toJson
import io.gallero.sdk.ui.configuration.json.toJsonColor
import io.gallero.sdk.ui.view.camera.configuration.json.toJson
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.check.configuration.json.CheckRecognizerJsonConfiguration
import io.gallero.sdk.ui.view.check.configuration.json.CheckScannerNativeConfiguration
import io.gallero.sdk.ui.view.check.configuration.json.JsonCheckUserGuidanceStrings
import io.gallero.sdk.ui.view.check.configuration.json.toJson
import java.io.IOException
import camera.CameraModule
import camera.CameraPreviewMode
import sdkcontext.SdkContext
import kotlin.math.roundToInt
import assets.AssetReader

/**
 * Configuration object for the check recognition screen.
 * Use the set methods to change behaviour and customize strings.
 *
 * First create a Config object with an empty constructor and set the values you want to change afterwards.
 * @param params - the configuration parameters in JSON format.
 * @throws IOException if the default JSON configuration could not be loaded from the assets.
 */
class CheckRecognizerConfiguration private constructor(
    val params: CheckRecognizerJsonConfiguration,
    val nativeParams: CheckScannerNativeConfiguration = CheckScannerNativeConfiguration()
) {

    /**
     * Starts from the defaults in the bundled asset. It throws IOException if that asset cannot be
     * read.
     */
    @Throws(IOException::class)
    constructor() : this(loadParams())

    /**
     * @param acceptedCheckStandards Define which type of checks is accepted for processing.
     */
    fun setAcceptedCheckStandards(acceptedCheckStandards: ArrayList<CheckStandard>) {
        // Replaces the whole list. An empty list is stored as it is, not treated as "all
        // standards".
        params.acceptedCheckStandards = acceptedCheckStandards.map { it.toJson() }
    }

    /**
     * @param cameraModule Defines the configuration object for the camera to use for the check
     * recognition screen.
     */
    fun setCameraModule(cameraModule: CameraModule) {
        params.cameraModule = cameraModule.toJson()
    }

    /**
     * @param cameraOverlayColor The overlay color of the area outside of the Camera preview.
     */
    fun setCameraOverlayColor(@ColorInt cameraOverlayColor: Int) {
        params.cameraOverlayColor = cameraOverlayColor.toJsonColor()
    }

    /**
     * @param cameraPreviewMode Defines whether the camera preview image is fitted into the screen
     * without cropping or cropped and centered to fill the screen.
     */
    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        params.cameraPreviewMode = cameraPreviewMode.toJson()
    }

    /**
     * @param cancelButtonTitle Cancel button title.
     */
    fun setCancelButtonTitle(cancelButtonTitle: String) {
        params.cancelButtonTitle = cancelButtonTitle
    }

    /**
     * @param captureHighResolutionImage The state of the captureHighResolutionImage setting
     */
    fun setCaptureHighResolutionImage(captureHighResolutionImage: Boolean) {
        params.captureHighResolutionImage = captureHighResolutionImage
    }

    /**
     * Text of the button label for enabling camera access (button will be shown only in case
     * if user has denied camera access earlier).
     */
    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        params.enableCameraButtonTitle = enableCameraButtonTitle
    }

    /**
     * Dialog-text bubble with explanation for the user to enable camera access for the app
     * (dialog will be shown for the case if user has denied camera access earlier).
     */
    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        params.enableCameraExplanationText = enableCameraExplanationText
    }

    /**
     * Converted to its JSON form and stored in the finder params.
     */
    fun setFinderAspectRatio(finderAspectRatio: AspectRatio) {
        params.finderAspectRatio = finderAspectRatio.toJson()
    }

    fun setFinderLineColor(@ColorInt finderLineColor: Int) {
        params.finderLineColor = finderLineColor.toJsonColor()
    }

    /**
     * @param finderLineWidth Finder line width in pixels, converted to the density independent
     * pixel unit and rounded to the closest integer value.
     */
    fun setFinderLineWidth(finderLineWidth: Int) {
        val context = SdkContext.instance.context
        // Stays null if no SDK context is set yet, so that setting is then dropped.
        params.finderLineWidth = context?.let {
            val xdpi = it.resources.displayMetrics.xdpi
            (finderLineWidth / (xdpi / DisplayMetrics.DENSITY_DEFAULT)).roundToInt().toDouble()
        }
    }

    /**
     * @param isFlashEnabled whether the flash is enabled or not
     */
    fun setFlashEnabled(isFlashEnabled: Boolean) {
        params.flashEnabled = isFlashEnabled
    }

    /**
     * @param orientationLockMode defines if the orientation of the device has to be locked for the
     * recognition.
     */
    fun setOrientationLockMode(orientationLockMode: CameraOrientationMode) {
        params.orientationLockMode = orientationLockMode.toJson()
    }

    /**
     * @param topBarBackgroundColor Top-bar background color.
     */
    fun setTopBarBackgroundColor(@ColorInt topBarBackgroundColor: Int) {
        params.topBarBackgroundColor = topBarBackgroundColor.toJsonColor()
    }

    /**
     * @param topBarButtonsColor Active color of the top-bar buttons.
     */
    fun setTopBarButtonsColor(@ColorInt topBarButtonsColor: Int) {
        params.topBarButtonsActiveColor = topBarButtonsColor.toJsonColor()
    }

    /**
     * @param topBarButtonsInactiveColor Inactive color of the top-bar buttons.
     */
    fun setTopBarButtonsInactiveColor(@ColorInt topBarButtonsInactiveColor: Int) {
        params.topBarButtonsInactiveColor = topBarButtonsInactiveColor.toJsonColor()
    }

    /**
     * @param touchToFocusEnabled state of the camera focus behaviour
     */
    fun setTouchToFocusEnabled(touchToFocusEnabled: Boolean) {
        params.touchToFocusEnabled = touchToFocusEnabled
    }

    /**
     * @param useButtonsAllCaps whether to use All Caps for the buttons or not
     */
    fun setUseButtonsAllCaps(useButtonsAllCaps: Boolean) {
        params.useButtonsAllCaps = useButtonsAllCaps
    }

    /**
     * @param userGuidanceBackgroundColor user guidance background color.
     */
    fun setUserGuidanceBackgroundColor(@ColorInt userGuidanceBackgroundColor: Int) {
        params.userGuidanceBackgroundColor = userGuidanceBackgroundColor.toJsonColor()
    }

    /**
     * Sets the user guidance texts for the recognition screen.
     */
    fun setUserGuidanceStrings(
        startScanning: String? = null,
        scanning: String? = null,
        capturing: String? = null,
        processing: String? = null
    ) {
        params.userGuidanceStringValues =
            JsonCheckUserGuidanceStrings(startScanning, scanning, capturing, processing)
    }

    /**
     * @param userGuidanceTextColor user guidance text color.
     */
    fun setUserGuidanceTextColor(@ColorInt userGuidanceTextColor: Int) {
        params.userGuidanceTextColor = userGuidanceTextColor.toJsonColor()
    }

    companion object {
        /**
         * Default configuration bundled as an asset. Every configuration starts from this file.
         */
        private const val assetFileJson = "CheckScreen.json"

        @Throws(IOException::class)
        private fun loadParams(): CheckRecognizerJsonConfiguration {
            val appContext = SdkContext.instance.context
            val gson = GsonHelper.prepareGson()

            // The JSON is parsed into a generic map first and then mapped onto the typed class.
            // This matches the path fromJson uses.
            return AssetReader.open(appContext, assetFileJson).use { reader ->
                val jsonElementMap: Map<String, Any> =
                    gson.fromJson(reader.readText(), object : TypeToken<Map<String, Any>>() {}.type)

                gson.fromJson(
                    gson.toJsonTree(jsonElementMap),
                    CheckRecognizerJsonConfiguration::class.java
                )
            }
        }

        /**
         * Creates a CheckRecognizerConfig object from JSON configuration.
         *
         * This method takes a JSON configuration string, merges the custom settings with
         * the default values from the asset file, and returns a
         * CheckRecognizerConfig object.
         *
         * @param input a string representing custom JSON configuration.
         * @return a CheckRecognizerConfig object with merged settings.
         *
         */
        @Throws(IOException::class)
        fun fromJson(input: String): CheckRecognizerConfiguration {
            val gson = GsonHelper.prepareGson()

            // The reader is closed by use once the merged configuration has been built.
            val jsonConfiguration = AssetReader.open(
                SdkContext.instance.context, assetFileJson
            ).use {
                val configJsonString: String = it.readText()
                val configJsonMap: Map<String, Any> =
                    gson.fromJson(
                        configJsonString,
                        object : TypeToken<Map<String, Any>>() {}.type,
                    )
                val customJsonMap: Map<String, Any> =
                    gson.fromJson(input, object : TypeToken<Map<String, Any>>() {}.type)
                // Overlays the custom values onto the asset map in place. configJsonMap is mutated
                // and then converted, so the custom keys override the defaults.
                AssetReader.merge(customJsonMap, configJsonMap)
                gson.fromJson(
                    gson.toJsonTree(configJsonMap),
                    CheckRecognizerJsonConfiguration::class.java
                )
            }
            // nativeParams keeps its default here. The JSON input only affects the UI params.
            return CheckRecognizerConfiguration(jsonConfiguration)
        }
    }
}
