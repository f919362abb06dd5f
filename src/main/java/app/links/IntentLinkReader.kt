package app.links

import android.content.Intent

/**
 * Reads the app link that an intent carries: its data URI, or null when it has none.
 */
internal object IntentLinkReader {

    /**
     * Null when the intent carries no data URI; otherwise the URI's full string form.
     */
    fun read(intent: Intent): String? = intent.dataString
}
