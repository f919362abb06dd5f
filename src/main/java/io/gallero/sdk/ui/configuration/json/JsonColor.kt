package io.gallero.sdk.ui.configuration.json

import android.graphics.Color
import android.os.Parcelable
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import kotlinx.parcelize.Parcelize

/**
 * A colour of the JSON configurations: "#RRGGBB" or "#AARRGGBB" in JSON, an ARGB int here.
 */
@Parcelize
data class JsonColor(val argb: Int) : Parcelable {

    /** Reads "#RRGGBB", "#AARRGGBB" or a colour name, or a number; writes "#AARRGGBB". */
    class Adapter : TypeAdapter<JsonColor>() {
        override fun write(out: JsonWriter, value: JsonColor?) {
            // Always writes eight upper-case hex digits, alpha first. Example: opaque red writes
            // "#FFFF0000".
            if (value == null) out.nullValue() else out.value(String.format("#%08X", value.argb))
        }

        /**
         * Color.parseColor throws IllegalArgumentException for a string it cannot read.
         */
        override fun read(reader: JsonReader): JsonColor? = when (reader.peek()) {
            JsonToken.NULL -> { reader.nextNull(); null }
            // The long is cut to its low 32 bits, so 4294901760 reads as opaque red.
            JsonToken.NUMBER -> JsonColor(reader.nextLong().toInt())
            else -> JsonColor(Color.parseColor(reader.nextString()))
        }
    }
}

fun Int.toJsonColor(): JsonColor = JsonColor(this)

fun JsonColor.toSdk(): Int = argb
