package io.gallero.sdk.flutter.utils

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import io.gallero.sdk.flutter.camera.usecase.MedicalCertificateImageStorage
import io.gallero.sdk.persistence.BarcodeFileStorage
import java.io.File

object StorageUtils {

    /**
     * Empties the folders of the files that the plugin saves for Dart: barcode snapshots and
     * preview frames, cropped medical certificates, PDF and TIFF files. Pages are the page
     * storage's to remove.
     */
    fun cleanupPluginStorageDirectory(context: Context) {
        BarcodeFileStorage(context.applicationContext as Application).cleanupBarcodeImagesDirectory()
        MedicalCertificateImageStorage(context.applicationContext).cleanupMedicalCertificateImagesDirectory()
        // listFiles() is null when the folder can't be listed. Only files go; a subfolder is
        // deleted only if it is empty.
        pluginDocumentsDirectory(context).listFiles()?.forEach { it.delete() }
    }

    /**
     * The folder of the PDF and TIFF files made for Dart: `documents` in the SDK's files folder
     * (the custom path `CUSTOM_SDK_FILES_PATH` if one is set).
     */
    fun pluginDocumentsDirectory(context: Context): File {
        // An empty or missing value falls back to the app's own gallero-sdk folder.
        val customPath = PreferenceManager.getDefaultSharedPreferences(context).getString("CUSTOM_SDK_FILES_PATH", "")
        val base = if (customPath.isNullOrEmpty()) utils.StorageUtils.appDirectory(context, "gallero-sdk").path else customPath
        return utils.StorageUtils.directory(base, "documents")
    }
}
