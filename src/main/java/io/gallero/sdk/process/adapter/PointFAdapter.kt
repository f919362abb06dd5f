/*
 * Gson adapter for android PointF. Writing emits an object holding x and y as JSON numbers, and
 * reading walks the object's fields in any order; a JSON null maps to a null point in both
 * directions.
 */
package io.gallero.sdk.process.adapter

import android.graphics.PointF
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Writes a [PointF] as `{"x": .., "y": ..}` and reads it back.
 */
class PointFAdapter : TypeAdapter<PointF>() {

    override fun write(out: JsonWriter, value: PointF?) {
        if (value == null) {
            out.nullValue()
            return
        }
        // Floats are widened to double for JsonWriter and narrowed back on reading, so a written
        // point reads back with the same x and y.
        out.beginObject().name("x").value(value.x.toDouble()).name("y").value(value.y.toDouble()).endObject()
    }

    override fun read(reader: JsonReader): PointF? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // A field absent from the object leaves PointF's default of 0, so {"y": 2} reads as (0,
        // 2). Unknown fields are skipped, and a repeated field keeps its last value.
        val point = PointF()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "x" -> point.x = reader.nextDouble().toFloat()
                "y" -> point.y = reader.nextDouble().toFloat()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return point
    }
}
