package assets

import android.content.Context
import java.io.Reader

/**
 * Reads the default configurations that the SDK ships in its assets, and merges overrides into them. [dst] must be mutable (Gson's maps are).
 */
object AssetReader {

    /** Opens the asset [name] of [context] as UTF-8 text. */
    @JvmStatic
    fun open(context: Context?, name: String): Reader {
        // Without a context there are no assets to open, so this fails before any asset is
        // touched.
        val ctx = context ?: throw IllegalStateException("No context to read the asset $name: initialize the SDK first")
        return ctx.assets.open(name).reader(Charsets.UTF_8)
    }

    /**
     * Writes every entry of [src] into [dst]; where both hold a map under the same key, the maps are
     * merged the same way, so an override changes only the keys it names.
     */
    @JvmStatic
    fun merge(src: Map<String, Any?>, dst: Map<String, Any?>) {
        // Writes go straight into dst, so the map passed in must be mutable.
        @Suppress("UNCHECKED_CAST")
        val target = dst as MutableMap<String, Any?>
        src.forEach { (key, value) ->
            val current = target[key]
            // The merge recurses only when both sides hold maps. Otherwise the override replaces
            // the value, even a map with a non-map.
            if (value is Map<*, *> && current is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                merge(value as Map<String, Any?>, current as Map<String, Any?>)
            } else {
                target[key] = value
            }
        }
    }
}
