/*
 * Builds the finder document scanner screen's configuration by reading the JSON asset named below,
 * laying optional caller JSON over it and converting the result into a typed params object. Both
 * the no-argument constructor and fromJson go through loadParams, so each new instance reads the
 * asset again. Neither path passes nativeParams, so it always starts with every field null. The
 * setters then write straight into the one params or nativeParams object the instance holds,
 * converting colours and aspect ratios to their JSON forms on the way.
 */
package io.gallero.sdk.ui.view.camera.configuration

import assets.AssetReader
import com.google.gson.reflect.TypeToken
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.ui.configuration.json.GsonHelper
import io.gallero.sdk.ui.configuration.json.toJsonColor
import io.gallero.sdk.ui.view.camera.configuration.json.FinderDocumentScannerJsonConfiguration
import io.gallero.sdk.ui.view.camera.configuration.json.FinderDocumentScannerNativeConfiguration
import io.gallero.sdk.ui.view.camera.configuration.json.toJson
import sdkcontext.SdkContext

/**
 * Everything the finder document scanner screen can be given: the look and the scanning of the
 * screen ([params], starting from the asset FinderDocumentScannerScreen.json, any field of which
 * can be set there) and the native settings ([nativeParams]).
 */
class FinderDocumentScannerConfiguration private constructor(
    val params: FinderDocumentScannerJsonConfiguration,
    val nativeParams: FinderDocumentScannerNativeConfiguration = FinderDocumentScannerNativeConfiguration(),
) {

    /** The defaults of the asset. */
    constructor() : this(loadParams(null))

    fun setAutoSnappingEnabled(value: Boolean) { params.autoSnappingEnabled = value }
    fun setAutoSnappingSensitivity(value: Double) { params.autoSnappingSensitivity = value }
    fun setCancelButtonTitle(value: String) { params.cancelButtonTitle = value }
    /**
     * Converted to a JsonAspectRatio with the same width and height.
     */
    fun setFinderAspectRatio(ratio: AspectRatio) { params.finderAspectRatio = ratio.toJson() }
    fun setFinderEnabled(value: Boolean) { params.finderEnabled = value }
    /**
     * The Int colour goes through toJsonColor, as the other colour setters here do.
     */
    fun setFinderLineColor(color: Int) { params.finderLineColor = color.toJsonColor() }
    fun setCameraOverlayColor(color: Int) { params.cameraOverlayColor = color.toJsonColor() }
    fun setFlashEnabled(value: Boolean) { params.flashEnabled = value }
    fun setIgnoreBadAspectRatio(value: Boolean) { params.ignoreBadAspectRatio = value }
    fun setLockDocumentAspectRatioToFinder(value: Boolean) { params.lockDocumentAspectRatioToFinder = value }
    fun setPolygonEnabled(value: Boolean) { params.polygonEnabled = value }
    fun setShutterButtonHidden(value: Boolean) { params.shutterButtonHidden = value }
    fun setTopBarBackgroundColor(color: Int) { params.topBarBackgroundColor = color.toJsonColor() }
    fun setTextHintOK(value: String) { params.textHintOK = value }
    /**
     * This and setHardwareSnapButton fill nativeParams rather than params, so the JSON asset plays
     * no part in them.
     */
    fun setShutterSoundEnabled(enabled: Boolean) { nativeParams.shutterSoundEnabled = enabled }
    fun setHardwareSnapButton(keyCode: Int) { nativeParams.hardwareSnapButton = keyCode }

    companion object {
        private const val assetFileJson = "FinderDocumentScannerScreen.json"

        /** The asset's defaults with the keys of [input] (JSON) laid over them. */
        private fun loadParams(input: String?): FinderDocumentScannerJsonConfiguration {
            // One Gson instance parses the asset, parses the overrides and converts the merged
            // tree, so all three steps see the same settings.
            val gson = GsonHelper.prepareGson()
            // use closes the reader whether parsing succeeds or throws.
            return AssetReader.open(SdkContext.instance.context, assetFileJson).use { reader ->
                val tree: Map<String, Any?> = gson.fromJson(reader.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)
                // With null input the result is the asset's values alone.
                if (input != null) {
                    // Gson throws here if the input is not valid JSON.
                    val overrides: Map<String, Any?> = gson.fromJson(input, object : TypeToken<Map<String, Any?>?>() {}.type)
                    // The return value of merge is ignored and only tree is converted afterwards,
                    // so the overrides reach the result only through changes made to tree itself.
                    AssetReader.merge(overrides, tree)
                }
                // The map goes through a JsonElement so Gson can bind its keys to typed fields.
                // Keys with no matching field are dropped, and absent keys leave their field null.
                gson.fromJson(gson.toJsonTree(tree), FinderDocumentScannerJsonConfiguration::class.java)
            }
        }

        /**
         * Lets Java callers write FinderDocumentScannerConfiguration.fromJson(...) without going
         * through Companion.
         */
        @JvmStatic
        fun fromJson(input: String): FinderDocumentScannerConfiguration = FinderDocumentScannerConfiguration(loadParams(input))
    }
}
