/*
 * Supplies PageStorageBase with its pages root; the storage settings pass straight to the base
 * class.
 */
package io.gallero.sdk.persistence

import android.app.Application
import utils.StorageUtils
import java.io.File

/**
 * The main page storage inside the app's files: `gallero-sdk/snapping_pages`.
 */
class InternalPageStorage(
    private val application: Application,
    pageStorageSettings: PageStorageSettings
) : PageStorageBase(pageStorageSettings) {

    /**
     * Rebuilt on each read; CUSTOM_SDK_FILES_PATH is not consulted here.
     */
    override val pagesDirectory: File
        get() = StorageUtils.directory(StorageUtils.appDirectory(application, "gallero-sdk").path, "snapping_pages")
}
