/*
 * Provides draft page storage that depends on a custom files path. Its pagesDirectory is the draft
 * pages folder under CUSTOM_SDK_FILES_PATH, read from the default shared preferences.
 */
package io.gallero.sdk.persistence

import android.app.Application
import android.preference.PreferenceManager
import utils.StorageUtils
import java.io.File
import java.io.IOException

internal class CustomDraftPageStorage(application: Application, pageStorageSettings: PageStorageSettings) :
    DraftPageStorage(application, pageStorageSettings) {

    override val pagesDirectory: File
        get() {
            val filesDir =
                PreferenceManager.getDefaultSharedPreferences(application).getString("CUSTOM_SDK_FILES_PATH", "")
            if (StorageUtils.isNotEmpty(filesDir)) {
                return StorageUtils.directory(filesDir, draftSdkPagesFolderName)
            } else {
                // When the path is missing or empty, every read of pagesDirectory throws
                // IOException. Unlike InternalDraftPageStorage, there is no fallback to the app
                // directory.
                throw IOException("Custom SDK files path cannot be empty.")
            }
        }
}
