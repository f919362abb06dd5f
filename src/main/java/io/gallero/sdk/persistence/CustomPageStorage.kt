/*
 * Provides page storage rooted at the custom files path. pagesDirectory is "snapping_pages" under
 * CUSTOM_SDK_FILES_PATH, which is read from the default shared preferences on every access.
 */
package io.gallero.sdk.persistence

import android.app.Application
import android.preference.PreferenceManager
import io.gallero.sdk.exceptions.files.FileAccessException
import utils.StorageUtils
import java.io.File

internal class CustomPageStorage(private val application: Application, pageStorageSettings: PageStorageSettings) :
    PageStorageBase(pageStorageSettings) {

    private val snappingPagesDirName = "snapping_pages"

    override val pagesDirectory: File
        get() {
            val customPath = PreferenceManager.getDefaultSharedPreferences(application)
                .getString("CUSTOM_SDK_FILES_PATH", "")
            if (StorageUtils.isNotEmpty(customPath)) {
                return StorageUtils.directory(customPath, snappingPagesDirName)
            } else {
                // A missing or empty custom path raises FileAccessException on each read of
                // pagesDirectory, with no fallback directory.
                throw FileAccessException("Custom SDK files path cannot be empty.")
            }
        }
}
