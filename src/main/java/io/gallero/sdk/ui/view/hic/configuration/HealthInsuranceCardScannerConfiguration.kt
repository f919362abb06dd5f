/*
 * Builds the health insurance card screen's configuration. loadParams parses the asset into an
 * untyped map, lays the caller's JSON keys over it, and converts the result into the typed JSON
 * class. The no-argument constructor passes null, and fromJson passes the caller's text. The
 * setters then change params or nativeParams in place, so a setter called after fromJson wins over
 * the JSON value.
 */
package io.gallero.sdk.ui.view.hic.configuration

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import assets.AssetReader
import com.google.gson.reflect.TypeToken
import io.gallero.sdk.ui.configuration.json.GsonHelper
import io.gallero.sdk.ui.configuration.json.toJsonColor
import io.gallero.sdk.ui.view.hic.configuration.json.HealthInsuranceCardScannerJsonConfiguration
import io.gallero.sdk.ui.view.hic.configuration.json.HealthInsuranceCardScannerNativeConfiguration
import sdkcontext.SdkContext

/**
 * Everything the health insurance card scanner screen can be given: its look and texts ([params],
 * starting from the asset HealthInsuranceCardScreen.json, any field of which can be set there) and
 * the native settings ([nativeParams]).
 */
class HealthInsuranceCardScannerConfiguration private constructor(
    val params: HealthInsuranceCardScannerJsonConfiguration,
    val nativeParams: HealthInsuranceCardScannerNativeConfiguration = HealthInsuranceCardScannerNativeConfiguration(),
) {

    /** The defaults of the asset. */
    constructor() : this(loadParams(null))

    /**
     * Each setter writes straight into params. The colour setters first turn the ARGB int into a
     * JsonColor.
     */
    fun setCancelButtonTitle(value: String) { params.cancelButtonTitle = value }
    fun setFinderTextHint(value: String) { params.finderTextHint = value }
    fun setFinderTextHintColor(@ColorInt color: Int) { params.finderTextHintColor = color.toJsonColor() }
    fun setFinderLineColor(@ColorInt color: Int) { params.finderLineColor = color.toJsonColor() }
    fun setCameraOverlayColor(@ColorInt color: Int) { params.cameraOverlayColor = color.toJsonColor() }
    fun setTopBarBackgroundColor(@ColorInt color: Int) { params.topBarBackgroundColor = color.toJsonColor() }
    fun setFlashEnabled(value: Boolean) { params.flashEnabled = value }
    fun setDetectionStatusFailedDetectionText(value: String) { params.detectionStatusFailedDetectionText = value }
    fun setDetectionStatusFailedValidationText(value: String) { params.detectionStatusFailedValidationText = value }
    fun setDetectionStatusSuccessText(value: String) { params.detectionStatusSuccessText = value }
    fun setCancelButtonIcon(@DrawableRes icon: Int) { nativeParams.cancelButtonIcon = icon }

    companion object {
        private const val assetFileJson = "HealthInsuranceCardScreen.json"

        /** The asset's defaults with the keys of [input] (JSON) laid over them. */
        private fun loadParams(input: String?): HealthInsuranceCardScannerJsonConfiguration {
            val gson = GsonHelper.prepareGson()
            // use closes the asset reader once conversion ends, even when parsing throws.
            return AssetReader.open(SdkContext.instance.context, assetFileJson).use { reader ->
                val tree: Map<String, Any?> = gson.fromJson(reader.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)
                // With null input, as the no-argument constructor passes, the asset's values are
                // converted unchanged.
                if (input != null) {
                    val overrides: Map<String, Any?> = gson.fromJson(input, object : TypeToken<Map<String, Any?>?>() {}.type)
                    // Only tree is converted afterwards, so the caller's keys reach the result
                    // only through what merge writes into tree.
                    AssetReader.merge(overrides, tree)
                }
                // The map is converted to a JSON tree and then to the typed class, so Gson's
                // adapters from prepareGson apply to the merged values.
                gson.fromJson(gson.toJsonTree(tree), HealthInsuranceCardScannerJsonConfiguration::class.java)
            }
        }

        @JvmStatic
        fun fromJson(input: String): HealthInsuranceCardScannerConfiguration = HealthInsuranceCardScannerConfiguration(loadParams(input))
    }
}
