/*
 * Gson adapter that stores an ImageFilterTuneType as a bare JSON number and rebuilds it through
 * fromCode. A JSON null maps to a null tune in both directions.
 */
package io.gallero.sdk.process.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.gallero.sdk.process.ImageFilterTuneType

/**
 * Writes an [ImageFilterTuneType] as its numeric code and reads it back.
 */
class ImageFilterTuneTypeAdapter : TypeAdapter<ImageFilterTuneType>() {

    override fun write(out: JsonWriter, value: ImageFilterTuneType?) {
        if (value == null) out.nullValue() else out.value(value.code)
    }

    override fun read(reader: JsonReader): ImageFilterTuneType? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // nextInt fails on a token that is not an integer, and fromCode throws
        // IllegalArgumentException for a number that belongs to no tune.
        return ImageFilterTuneType.fromCode(reader.nextInt())
    }
}
