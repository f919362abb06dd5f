/*
 * Two Gson adapters turn their size types into a width/height pair and back, sharing one writer
 * and one reader. JSON null maps to a Kotlin null in both directions, with no object written or
 * read.
 */
package io.gallero.sdk.flutter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor

/**
 * Reads and writes [Page.Size] as `{"width", "height"}`; Dart's numbers may come as decimals.
 */
class PageSizeAdapter : TypeAdapter<Page.Size>() {
    override fun write(out: JsonWriter, value: Page.Size?) = writeSize(out, value?.let { it.width to it.height })
    override fun read(reader: JsonReader): Page.Size? = readSize(reader)?.let { Page.Size(it.first, it.second) }
}

/**
 * Reads and writes [PageStorageProcessor.Configuration.Size] as `{"width", "height"}`, as [PageSizeAdapter].
 */
class PageProcessorSizeAdapter : TypeAdapter<PageStorageProcessor.Configuration.Size>() {
    override fun write(out: JsonWriter, value: PageStorageProcessor.Configuration.Size?) =
        writeSize(out, value?.let { it.width to it.height })

    override fun read(reader: JsonReader): PageStorageProcessor.Configuration.Size? =
        readSize(reader)?.let { PageStorageProcessor.Configuration.Size(it.first, it.second) }
}

private fun writeSize(out: JsonWriter, size: Pair<Int, Int>?) {
    if (size == null) {
        out.nullValue()
        return
    }
    // Sides are written as whole numbers.
    out.beginObject().name("width").value(size.first).name("height").value(size.second).endObject()
}

/** Width and height; a side that is missing is 0, other keys are skipped. */
private fun readSize(reader: JsonReader): Pair<Int, Int>? {
    // A null token has to be consumed here, before beginObject, which would throw on it.
    if (reader.peek() == JsonToken.NULL) {
        reader.nextNull()
        return null
    }
    var width = 0
    var height = 0
    reader.beginObject()
    while (reader.hasNext()) {
        // Each side is read as a double and truncated, so 1080.7 becomes 1080, and a too-large
        // value such as 1e12 clamps to 2147483647. A repeated key keeps its last value, and
        // {"height": 720} gives (0, 720).
        when (reader.nextName()) {
            "width" -> width = reader.nextDouble().toInt()
            "height" -> height = reader.nextDouble().toInt()
            else -> reader.skipValue()
        }
    }
    // Consuming the closing brace leaves the reader on the value after this object.
    reader.endObject()
    return width to height
}
