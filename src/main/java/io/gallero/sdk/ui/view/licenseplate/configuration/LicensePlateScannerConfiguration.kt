package io.gallero.sdk.ui.view.licenseplate.configuration

import assets.AssetReader
import com.google.gson.reflect.TypeToken
import io.gallero.sdk.ui.configuration.json.GsonHelper
import io.gallero.sdk.ui.view.licenseplate.configuration.json.LicensePlateScannerJsonConfiguration
import io.gallero.sdk.ui.view.licenseplate.configuration.json.LicensePlateScannerNativeConfiguration
import sdkcontext.SdkContext

/**
 * Everything the licence plate scanner screen can be given: its look, texts and scanning
 * ([params], starting from the asset LicensePlateScannerScreen.json, any field of which can be
 * set through [fromJson]) and the native settings ([nativeParams]).
 */
class LicensePlateScannerConfiguration private constructor(
    val params: LicensePlateScannerJsonConfiguration,
    val nativeParams: LicensePlateScannerNativeConfiguration = LicensePlateScannerNativeConfiguration(),
) {

    /** The defaults of the asset. */
    constructor() : this(loadParams(null))

    /**
     * This class has no setters, so values change through fromJson or the fields of params.
     */
    companion object {
        private const val assetFileJson = "LicensePlateScannerScreen.json"

        /** The asset's defaults with the keys of [input] (JSON) laid over them. */
        private fun loadParams(input: String?): LicensePlateScannerJsonConfiguration {
            val gson = GsonHelper.prepareGson()
            // use closes the asset's reader when the block ends or throws.
            return AssetReader.open(SdkContext.instance.context, assetFileJson).use { reader ->
                val tree: Map<String, Any?> = gson.fromJson(reader.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)
                if (input != null) {
                    val overrides: Map<String, Any?> = gson.fromJson(input, object : TypeToken<Map<String, Any?>?>() {}.type)
                    // tree is read after this call, so merge must write the caller's keys into it.
                    AssetReader.merge(overrides, tree)
                }
                // Gson maps the merged map onto the typed class and ignores keys with no matching
                // field.
                gson.fromJson(gson.toJsonTree(tree), LicensePlateScannerJsonConfiguration::class.java)
            }
        }

        @JvmStatic
        fun fromJson(input: String): LicensePlateScannerConfiguration = LicensePlateScannerConfiguration(loadParams(input))
    }
}
