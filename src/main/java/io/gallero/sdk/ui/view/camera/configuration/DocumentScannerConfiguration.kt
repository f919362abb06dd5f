/*
 * Builds and edits the document scanner's configuration. params comes from loadParams: the asset
 * JSON is parsed into a map, the caller's keys are merged into it, and the result is deserialised
 * into DocumentScannerJsonConfiguration. nativeParams starts empty. Each setter writes into one of
 * the two objects, converting colours to JsonColor and camera types, sizes and ratios to their
 * JSON forms. The document scanner's ResultContract puts both objects into its Intent, so the
 * values it takes are those in place when the Intent is created.
 */
package io.gallero.sdk.ui.view.camera.configuration

import assets.AssetReader
import camera.CameraModule
import camera.CameraPreviewMode
import com.google.gson.reflect.TypeToken
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.configuration.json.GsonHelper
import io.gallero.sdk.ui.configuration.json.toJsonColor
import io.gallero.sdk.ui.view.camera.configuration.json.DocumentScannerJsonConfiguration
import io.gallero.sdk.ui.view.camera.configuration.json.DocumentScannerNativeConfiguration
import io.gallero.sdk.ui.view.camera.configuration.json.JsonSize
import io.gallero.sdk.ui.view.camera.configuration.json.toJson
import sdkcontext.SdkContext

/**
 * Everything the document scanner screen can be given: the look and the scanning of the screen
 * ([params], starting from the asset DocumentScannerScreen.json) and the native settings
 * ([nativeParams]). Each setter changes [params] in place, for screens started afterwards.
 */
class DocumentScannerConfiguration private constructor(
    val params: DocumentScannerJsonConfiguration,
    val nativeParams: DocumentScannerNativeConfiguration = DocumentScannerNativeConfiguration(),
) {

    /** The defaults of the asset. */
    constructor() : this(loadParams(null))

    /**
     * No check is made on the value here; it is stored in params as given.
     */
    fun setAcceptedAngleScore(value: Double) {
        params.acceptedAngleScore = value
    }

    fun setAcceptedSizeScore(value: Double) {
        params.acceptedSizeScore = value
    }

    fun setAutoSnappingEnabled(value: Boolean) {
        params.autoSnappingEnabled = value
    }

    fun setAutoSnappingSensitivity(value: Double) {
        params.autoSnappingSensitivity = value
    }

    fun setCancelButtonTitle(value: String) {
        params.cancelButtonTitle = value
    }

    fun setFlashEnabled(value: Boolean) {
        params.flashEnabled = value
    }

    fun setForceUserGuidance(value: Boolean) {
        params.forceUserGuidance = value
    }

    fun setIgnoreBadAspectRatio(value: Boolean) {
        params.ignoreBadAspectRatio = value
    }

    fun setImageScale(value: Double) {
        params.imageScale = value
    }

    fun setMaxNumberOfPages(value: Int) {
        params.maxNumberOfPages = value
    }

    fun setMultiPageEnabled(value: Boolean) {
        params.multiPageEnabled = value
    }

    /**
     * The colour int is converted with toJsonColor, as in the three shutter setters that follow.
     */
    fun setShutterButtonAutoInnerColor(color: Int) {
        params.shutterButtonAutoInnerColor = color.toJsonColor()
    }

    fun setShutterButtonAutoOuterColor(color: Int) {
        params.shutterButtonAutoOuterColor = color.toJsonColor()
    }

    fun setShutterButtonManualInnerColor(color: Int) {
        params.shutterButtonManualInnerColor = color.toJsonColor()
    }

    fun setShutterButtonManualOuterColor(color: Int) {
        params.shutterButtonManualOuterColor = color.toJsonColor()
    }

    /**
     * The camera module and preview mode are stored in their JSON form through toJson.
     */
    fun setCameraModule(cameraModule: CameraModule) {
        params.cameraModule = cameraModule.toJson()
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        params.cameraPreviewMode = cameraPreviewMode.toJson()
    }

    /**
     * Width and height become doubles for JsonSize, so 1000 by 2000 is stored as 1000.0 by 2000.0.
     */
    fun setDocumentImageSizeLimit(size: PageStorageProcessor.Configuration.Size) {
        params.documentImageSizeLimit = JsonSize(size.width.toDouble(), size.height.toDouble())
    }

    /**
     * Replaces the whole list, converting each ratio through toJson; an empty list is stored as
     * empty.
     */
    fun setRequiredAspectRatios(ratios: List<AspectRatio>) {
        params.requiredAspectRatios = ratios.map { it.toJson() }
    }

    /**
     * This and the setters below write to nativeParams, which never passes through the JSON merge
     * in fromJson.
     */
    fun setDelayAfterFocusCompleteMs(delayMs: Long) {
        nativeParams.delayAfterFocusCompleteMs = delayMs
    }

    fun setDrawPolygonShadows(enabled: Boolean) {
        nativeParams.drawPolygonShadows = enabled
    }

    fun setForceMaxSnappingSize(enabled: Boolean) {
        nativeParams.forceMaxSnappingSize = enabled
    }

    fun setShutterSoundEnabled(enabled: Boolean) {
        nativeParams.shutterSoundEnabled = enabled
    }

    companion object {
        /**
         * Read through AssetReader with SdkContext's context, so that context must be set before
         * any constructor runs.
         */
        private const val assetFileJson = "DocumentScannerScreen.json"

        /** The asset's defaults with the keys of [input] (JSON) laid over them. */
        private fun loadParams(input: String?): DocumentScannerJsonConfiguration {
            // Both texts are parsed into generic maps so they can be merged key by key before any
            // typed deserialisation.
            val gson = GsonHelper.prepareGson()
            return AssetReader.open(SdkContext.instance.context, assetFileJson).use { reader ->
                val tree: Map<String, Any?> = gson.fromJson(reader.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)
                // With null input, the asset's values are used as they are.
                if (input != null) {
                    val overrides: Map<String, Any?> = gson.fromJson(input, object : TypeToken<Map<String, Any?>?>() {}.type)
                    // The result is read from tree afterwards, so this merge writes the overrides
                    // into it; keys that input lacks keep the asset's values.
                    AssetReader.merge(overrides, tree)
                }
                // Going back through a JSON tree lets the Gson set up by prepareGson turn the
                // merged map into the typed configuration. use closes the reader even when parsing
                // throws.
                gson.fromJson(gson.toJsonTree(tree), DocumentScannerJsonConfiguration::class.java)
            }
        }

        /**
         * Always starts from the asset's defaults with input laid over them; the native settings
         * start empty.
         */
        @JvmStatic
        fun fromJson(input: String): DocumentScannerConfiguration = DocumentScannerConfiguration(loadParams(input))
    }
}
