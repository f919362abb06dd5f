/*
 * Maps each BlobType to a local file. OCR blobs go into a tessdata folder inside the binaries
 * directory, and all other blobs go directly into the binaries directory. Both locations come from
 * the CUSTOM_SDK_FILES_PATH preference on every read, so a change to it applies to the next
 * lookup.
 */
package io.gallero.sdk.persistence

import android.app.Application
import android.content.SharedPreferences
import blob.BlobType
import utils.StorageUtils
import java.io.File

class BlobStoreStrategy(private val application: Application, private val preferences: SharedPreferences) {
    /**
     * Resolved on every read from CUSTOM_SDK_FILES_PATH. A null or empty value falls back to the
     * app's gallero-sdk directory.
     */
    val binariesDirectory: File
        get() {
            val filesDir = preferences.getString("CUSTOM_SDK_FILES_PATH", "")
            return StorageUtils.directory(
                if (filesDir.isNullOrEmpty()) StorageUtils.appDirectory(application, "gallero-sdk").path else filesDir,
                BINARIES_DIR_NAME
            )
        }

    /**
     * For example, an OCR blob resolves to the binaries directory, then tessdata, then its
     * filename. A non-OCR blob resolves to the binaries directory followed by its filename.
     */
    fun getLocalFileFor(blobType: BlobType): File {
        val parentDirectory = when {
            blobType.isOcrBlob -> ocrDataDirectory
            else -> binariesDirectory
        }
        return parentDirectory.resolve(blobType.filename)
    }

    val ocrDataDirectory: File
        get() = binariesDirectory.resolve("tessdata")

    companion object {
        @Deprecated("Will be removed soon. Files will directly in SDK files folder without the additional folder hierarchy")
        const val BINARIES_DIR_NAME = "binaries"
    }
}
