package io.gallero.sdk.persistence

import android.content.Context
import android.preference.PreferenceManager
import utils.StorageUtils
import java.io.File

/**
 * [StorageSpaceAware] for the SDK files directory: the custom one named by `CUSTOM_SDK_FILES_PATH`
 * in the default preferences, else `gallero-sdk` in the app's files.
 */
class StorageSpaceAwareImpl(private val context: Context) : StorageSpaceAware {

    /**
     * Re-read on every access, so a change of CUSTOM_SDK_FILES_PATH applies to the next space
     * query without a new instance.
     */
    private val sdkFilesDirectory: File
        get() {
            @Suppress("DEPRECATION")
            val customPath = PreferenceManager.getDefaultSharedPreferences(context).getString("CUSTOM_SDK_FILES_PATH", "")
            // An empty stored path counts as no custom directory.
            return if (StorageUtils.isNotEmpty(customPath)) {
                StorageUtils.directory(customPath, null)
            } else {
                StorageUtils.appDirectory(context, "gallero-sdk")
            }
        }

    override fun getAvailableDiskSpace(): Long = sdkFilesDirectory.usableSpace

    override fun getTotalDiskSpace(): Long = sdkFilesDirectory.totalSpace

    /**
     * Counts file lengths in every subdirectory; directories themselves and block rounding on disk
     * are not included.
     */
    override fun getUsedDiskSpace(): Long = sdkFilesDirectory.walkTopDown().filter { it.isFile }.sumOf { it.length() }
}
