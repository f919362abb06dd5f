/*
 * Holds MRZ scanner settings as a JSON-shaped parameter object plus a separate native parameter
 * object, both starting from defaults read from the MrzScreen.json asset. The no-argument
 * constructor uses those defaults alone, while fromJson first merges a caller's JSON string with
 * them. Each setter overwrites one field and converts SDK values such as colors, enums and aspect
 * ratios into their JSON forms. Only the cancel icon, a drawable resource id, is written to the
 * native parameters.
 */
package io.gallero.sdk.ui.view.mrz.configuration

import android.util.DisplayMetrics
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import assets.AssetReader
import sdkcontext.SdkContext
import camera.CameraModule
import camera.CameraPreviewMode
import com.google.gson.reflect.TypeToken
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.ui.configuration.json.GsonHelper
import io.gallero.sdk.ui.configuration.json.toJson
import io.gallero.sdk.ui.configuration.json.toJsonColor
import io.gallero.sdk.ui.view.camera.configuration.json.toJson
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.mrz.configuration.json.MrzScannerJsonConfiguration
import io.gallero.sdk.ui.view.mrz.configuration.json.MrzScannerNativeConfiguration
import kotlin.math.roundToInt

/**
 * Private, so instances come only from the no-argument constructor or fromJson, and both leave the
 * native parameters as a fresh default object.
 */
class MRZScannerConfiguration private constructor(
    val params: MrzScannerJsonConfiguration,
    val nativeParams: MrzScannerNativeConfiguration = MrzScannerNativeConfiguration()) {

    /**
     * Builds the configuration from the asset defaults with no caller JSON merged in.
     */
    constructor() : this(readParams())

    /**
     * Select camera module to use.
     *
     * @see [CameraModule]
     */
    fun setCameraModule(cameraModule: CameraModule) {
        params.cameraModule = cameraModule.toJson()
    }

    fun setCameraOverlayColor(@ColorInt cameraOverlayColor: Int) {
        params.cameraOverlayColor = cameraOverlayColor.toJsonColor()
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        params.cameraPreviewMode = cameraPreviewMode.toJson()
    }

    fun setCancelButtonIcon(@DrawableRes cancelButtonIcon: Int) {
        nativeParams.cancelButtonIcon = cancelButtonIcon
    }

    fun setCancelButtonTitle(cancelButtonTitle: String) {
        params.cancelButtonTitle = cancelButtonTitle
    }

    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        params.enableCameraButtonTitle = enableCameraButtonTitle
    }

    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        params.enableCameraExplanationText = enableCameraExplanationText
    }

    fun setFinderAspectRatio(finderAspectRatio: AspectRatio) {
        params.finderAspectRatio = finderAspectRatio.toJson()
    }

    fun setFinderLineColor(@ColorInt finderLineColor: Int) {
        params.finderLineColor = finderLineColor.toJsonColor()
    }

    fun setFinderLineWidth(finderLineWidth: Int) {
        // With no SDK context the width becomes null instead of keeping its earlier value.
        // Otherwise the pixel value is divided by xdpi/160 and rounded: at xdpi 320, a width of 9
        // gives 9 / 2.0 = 4.5, which rounds to 5.0.
        val context = SdkContext.instance.context
        // Converts the pixel width into density-independent units
        params.finderLineWidth = context?.let {
            (finderLineWidth / (it.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)).roundToInt().toDouble()
        }
    }

    fun setFinderTextHint(finderTextHint: String) {
        params.finderTextHint = finderTextHint
    }

    fun setFinderTextHintColor(@ColorInt finderTextHintColor: Int) {
        params.finderTextHintColor =  finderTextHintColor.toJsonColor()
    }

    fun setFlashEnabled(isFlashEnabled: Boolean) {
        params.flashEnabled = isFlashEnabled
    }

    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) {
        params.orientationLockMode = cameraOrientationMode.toJson()
    }

    fun setSuccessBeepEnabled(isSuccessBeepEnabled: Boolean) {
        params.successBeepEnabled = isSuccessBeepEnabled
    }

    fun setTopBarBackgroundColor(@ColorInt topBarBackgroundColor: Int) {
        params.topBarBackgroundColor = topBarBackgroundColor.toJsonColor()
    }

    fun setTopBarButtonsColor(@ColorInt topBarButtonsActiveColor: Int) {
        params.topBarButtonsActiveColor = topBarButtonsActiveColor.toJsonColor()
    }

    fun setTouchToFocusEnabled(isTouchToFocusEnabled: Boolean) {
        params.touchToFocusEnabled = isTouchToFocusEnabled
    }

    fun setUseButtonsAllCaps(useAllCaps: Boolean) {
        params.useButtonsAllCaps = useAllCaps
    }

    companion object {
        /**
         * Both readParams and fromJson read this asset, so every configuration starts from the
         * same defaults.
         */
        private const val assetFileJson = "MrzScreen.json"

        /**
         * Parses the asset into a generic map and then re-serialises it into the typed class, the
         * same two-step Gson path that fromJson takes after merging.
         */
        private fun readParams(): MrzScannerJsonConfiguration {
            val context = SdkContext.instance.context
            val gson = GsonHelper.prepareGson()
            // use closes the asset reader once the typed configuration is built, even if parsing
            // throws.
            return AssetReader.open(context, assetFileJson).use { reader ->
                val defaultResourceMap: Map<String, Any?> =
                    gson.fromJson(reader.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)

                gson.fromJson(gson.toJson(defaultResourceMap), MrzScannerJsonConfiguration::class.java)
            }
        }

        /** Prepares [MRZScannerConfiguration] object from the json string
         *
         * @param input Json String which will be used to initialize MrzScannerJsonConfiguration.
         */
        fun fromJson(input: String): MRZScannerConfiguration {
            val gson = GsonHelper.prepareGson()

            val configuration = AssetReader.open(SdkContext.instance.context, assetFileJson).use { reader ->
                val defaultResourceMap: Map<String, Any?> =
                    gson.fromJson(reader.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)
                // Malformed input JSON makes Gson throw here, so fromJson returns nothing for it.
                val configurationMap: Map<String, Any> =
                    gson.fromJson(input, object : TypeToken<Map<String, Any>?>() {}.type)
                //Merge the json with Configuration from the asset file
                AssetReader.merge(configurationMap, defaultResourceMap)

                // The result is serialised from defaultResourceMap after merge, so the input
                // changes the outcome only through what merge writes into that map.
                gson.fromJson(gson.toJson(defaultResourceMap), MrzScannerJsonConfiguration::class.java)
            }

            // Native parameters stay at their defaults here, so a cancel icon cannot come from the
            // input JSON.
            return MRZScannerConfiguration(configuration)
        }

    }
}
