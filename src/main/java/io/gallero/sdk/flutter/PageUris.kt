package io.gallero.sdk.flutter

import com.google.gson.JsonObject
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.persistence.PageFileStorage.PageFileType
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Adds to the page's [json] the file URIs of the page's images that exist: `originalImageFileUri`,
 * `originalPreviewImageFileUri`, `documentImageFileUri`, `documentPreviewImageFileUri`. The files
 * are looked up on Dispatchers.IO in [scope].
 */
suspend fun GalleroSDK.insertPageUris(scope: CoroutineScope, pageId: String, json: JsonObject) {
    val storage = getPageFileStorage()
    // The four lookups and their isFile checks touch the disk, so they run on IO while this
    // function suspends in await.
    scope.async(Dispatchers.IO) {
        // A URI whose file is missing is left out, so Dart gets no key at all for it. A URI
        // without a path is left out too.
        mapOf(
            "originalImageFileUri" to storage.getImageURI(pageId, PageFileType.ORIGINAL),
            "originalPreviewImageFileUri" to storage.getPreviewImageURI(pageId, PageFileType.ORIGINAL),
            "documentImageFileUri" to storage.getImageURI(pageId, PageFileType.DOCUMENT),
            "documentPreviewImageFileUri" to storage.getPreviewImageURI(pageId, PageFileType.DOCUMENT)
        ).filterValues { File(it.path.orEmpty()).isFile }
    }.await().forEach { (key, uri) -> json.addProperty(key, uri.toString()) }
}
