package io.gallero.sdk.ui.view.mc.configuration

import assets.AssetReader
import com.google.gson.reflect.TypeToken
import io.gallero.sdk.ui.configuration.json.GsonHelper
import io.gallero.sdk.ui.view.mc.configuration.json.MedicalCertificateRecognizerJsonConfiguration
import io.gallero.sdk.ui.view.mc.configuration.json.MedicalCertificateScannerNativeConfiguration
import sdkcontext.SdkContext

/**
 * Everything the medical certificate screen can be given: its look, texts and what it reads
 * ([params], starting from the asset MedicalCertificateScreen.json, any field of which can be set
 * through [fromJson]) and the native settings ([nativeParams]).
 */
class MedicalCertificateRecognizerConfiguration private constructor(
    val params: MedicalCertificateRecognizerJsonConfiguration,
    val nativeParams: MedicalCertificateScannerNativeConfiguration = MedicalCertificateScannerNativeConfiguration(),
) {

    /** The defaults of the asset. */
    constructor() : this(loadParams(null))

    /**
     * Values change through fromJson or the fields of params.
     */
    companion object {
        private const val assetFileJson = "MedicalCertificateScreen.json"

        /** The asset's defaults with the keys of [input] (JSON) laid over them. */
        private fun loadParams(input: String?): MedicalCertificateRecognizerJsonConfiguration {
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
                gson.fromJson(gson.toJsonTree(tree), MedicalCertificateRecognizerJsonConfiguration::class.java)
            }
        }

        // @JvmStatic lets Java callers call fromJson on the class itself.
        @JvmStatic
        fun fromJson(input: String): MedicalCertificateRecognizerConfiguration =
            MedicalCertificateRecognizerConfiguration(loadParams(input))
    }
}
