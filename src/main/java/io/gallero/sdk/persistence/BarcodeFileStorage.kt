package io.gallero.sdk.persistence

import android.app.Application
import android.preference.PreferenceManager
import utils.StorageUtils
import logging.LoggerFactory
import java.io.File

class BarcodeFileStorage(val application:Application){
    private val barcodeImagesDirName = "barcode_images"
    /**
     * Recomputed on each access, so a change to CUSTOM_SDK_FILES_PATH takes effect on the next
     * read. An empty value falls back to the app's gallero-sdk directory.
     */
    val barcodeImagesDirectory: File
        get() {
            val filesDir = PreferenceManager.getDefaultSharedPreferences(application)
                .getString("CUSTOM_SDK_FILES_PATH", "")
            return StorageUtils.directory(
                if (!StorageUtils.isNotEmpty(filesDir)) StorageUtils.appDirectory(application, "gallero-sdk").path else filesDir,
                barcodeImagesDirName
            )
        }

    fun cleanupBarcodeImagesDirectory(){
        try {
            // Deletes only direct children. Errors, including a null listing, are logged and not
            // thrown.
            barcodeImagesDirectory.listFiles().forEach { barcodeImage ->
                barcodeImage.delete()
            }
        } catch (e: Exception) {
            LoggerFactory.getLogger().error(e)
        }
    }
}
