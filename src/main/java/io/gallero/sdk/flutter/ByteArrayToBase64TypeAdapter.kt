/*
 * Gson adapter that writes byte arrays as Base64 strings on a single line, since NO_WRAP omits
 * line breaks.
 */
package io.gallero.sdk.flutter

import android.util.Base64
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Это уродство нужно чтобы сериализовать байты в json.
 */
class ByteArrayToBase64TypeAdapter : TypeAdapter<ByteArray?>() {

    /**
     * A null array is written as an empty string; a null writer writes nothing.
     */
    override fun write(writer: JsonWriter?, bytes: ByteArray?) {
        writer?.value(
            if (bytes != null) Base64.encodeToString(
                bytes,
                Base64.NO_WRAP
            ) else ""
        )
    }

    override fun read(reader: JsonReader): ByteArray {
        return ByteArray(0)
    }
}
