package io.gallero.sdk.ui.view.genericdocument.configuration

import assets.AssetReader
import com.google.gson.reflect.TypeToken
import io.gallero.sdk.ui.configuration.json.GsonHelper
import io.gallero.sdk.ui.view.genericdocument.configuration.json.GenericDocumentRecognizerJsonConfiguration
import io.gallero.sdk.ui.view.genericdocument.configuration.json.GenericDocumentRecognizerNativeConfiguration
import sdkcontext.SdkContext
import java.io.IOException

/**
 * The generic document screen's configuration: the JSON-backed [params] (asset
 * GenericDocumentScreen.json, with the caller's values over it in [fromJson]) and the native-only
 * [nativeParams]. The screen reads both from its Intent.
 */
class GenericDocumentRecognizerConfiguration(
    val params: GenericDocumentRecognizerJsonConfiguration,
    val nativeParams: GenericDocumentRecognizerNativeConfiguration = GenericDocumentRecognizerNativeConfiguration()
) {

    /** The bundled defaults. */
    @Throws(IOException::class)
    constructor() : this(read("{}"))

    companion object {
        private const val assetFileJson = "GenericDocumentScreen.json"

        /** The bundled defaults with the keys of [input] laid over them. */
        @JvmStatic
        @Throws(IOException::class)
        fun fromJson(input: String) = GenericDocumentRecognizerConfiguration(read(input))

        private fun read(input: String): GenericDocumentRecognizerJsonConfiguration {
            val gson = GsonHelper.prepareGson()
            // The TypeToken keeps the map's generic type, which a plain class literal would lose.
            val mapType = object : TypeToken<Map<String, Any?>?>() {}.type
            // use closes the asset even when parsing throws. A missing or unreadable asset ends in
            // an IOException for the caller.
            return AssetReader.open(SdkContext.instance.context, assetFileJson).use {
                val fileMap: Map<String, Any?> = gson.fromJson(it.readText(), mapType)
                // Lays the keys of input over fileMap in place, so fileMap now holds the merged
                // values. "{}" adds nothing and keeps the bundled defaults.
                AssetReader.merge(gson.fromJson(input, mapType), fileMap)
                // The round trip through JSON turns the merged map into the typed class with the
                // same Gson setup.
                gson.fromJson(gson.toJson(fileMap), GenericDocumentRecognizerJsonConfiguration::class.java)
            }
        }
    }
}
