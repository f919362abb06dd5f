/*
 * Looks up, in the plugin page file storage, the URI of the document image stored under the page
 * id.
 */
package io.gallero.sdk.flutter

import android.net.Uri
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage

class ResolveDocumentImageUri(private val plugin: PageProcessorPlugin, private val page: Page) {
    fun resolve(): Uri {
        return plugin.pageFileStorage.getImageURI(page.pageId, PageFileStorage.PageFileType.DOCUMENT)
    }
}
