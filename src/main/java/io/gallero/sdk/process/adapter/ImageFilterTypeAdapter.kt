/*
 * Gson adapter that stores an ImageFilterType as its filterName string rather than its enum
 * constant name, e.g. SENSITIVE_BINARIZATION is written as "sensitive_binarization". A JSON null
 * maps to a null filter in both directions.
 */
package io.gallero.sdk.process.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.gallero.sdk.process.ImageFilterType

/**
 * Writes an [ImageFilterType] as its [ImageFilterType.filterName] and reads it back.
 */
class ImageFilterTypeAdapter : TypeAdapter<ImageFilterType>() {

    override fun write(out: JsonWriter, value: ImageFilterType?) {
        if (value == null) out.nullValue() else out.value(value.filterName)
    }

    override fun read(reader: JsonReader): ImageFilterType? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val name = reader.nextString()
        // Matching is exact and case-sensitive, so "none" gives NONE while "NONE" or an unknown
        // name throws IllegalArgumentException carrying the name that was read.
        return ImageFilterType.values().firstOrNull { it.filterName == name }
            ?: throw IllegalArgumentException("Unknown image filter $name")
    }
}
