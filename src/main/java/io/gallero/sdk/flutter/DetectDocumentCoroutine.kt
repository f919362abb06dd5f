/*
 * Runs document detection on a page sent from Dart and replies with the detected page as a JSON
 * string. Before replying, it passes that JSON to the SDK under the detected page's id so the page
 * URIs are stored.
 */
package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

internal suspend fun detectDocumentCoroutine(
        call: MethodCall,
        plugin: PageProcessorPlugin,
        result: MethodChannel.Result,
        scope: CoroutineScope
) = try {
    val pageJson = call.argument<HashMap<String, Any>>("page")
    // If the page argument is missing, it becomes an empty map here instead of failing.
    val page = (pageJson ?: hashMapOf()).toPage(plugin.gson)
    val documentDetectionPage = plugin.pageProcessor.detectDocument(page)
    val documentDetectionPageJson = documentDetectionPage.toJson(plugin.gson)

    plugin.galleroSDK.insertPageUris(
        scope,
        documentDetectionPage.pageId,
        documentDetectionPageJson
    )

    withContext(Dispatchers.Main) {
        // Flutter requires `MethodChannel.Result` to be answered on the main thread, so both the
        // success and error replies switch to `Dispatchers.Main`.
        result.success(documentDetectionPageJson.toString())
    }
} catch (throwable: Throwable) {
    withContext(Dispatchers.Main) {
        result.error(throwable.javaClass.simpleName, throwable.message, null)
    }
}
