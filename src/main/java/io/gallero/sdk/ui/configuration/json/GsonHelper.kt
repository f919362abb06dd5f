package io.gallero.sdk.ui.configuration.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The Gson of the screen configurations: colours as "#AARRGGBB" strings.
 */
object GsonHelper {
    /**
     * Each call builds a new Gson, and every JsonColor goes through its adapter.
     */
    @JvmStatic
    fun prepareGson(): Gson = GsonBuilder()
        .registerTypeAdapter(JsonColor::class.java, JsonColor.Adapter())
        .create()
}
