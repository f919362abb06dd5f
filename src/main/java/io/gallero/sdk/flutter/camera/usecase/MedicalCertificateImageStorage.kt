/*
 * Locates and empties the folder that holds medical certificate images. The folder path is
 * recomputed from default shared preferences on every read of medicalCertificateImagesDirectory,
 * so a changed custom path takes effect on the next access. Cleanup works only on the direct
 * entries of that folder.
 */
package io.gallero.sdk.flutter.camera.usecase

import android.content.Context
import android.preference.PreferenceManager
import java.io.File
import logging.LoggerFactory
import utils.StorageUtils

class MedicalCertificateImageStorage(val application: Context) {

    private val sdkMcImagesFolderName = "medical_certificates_images"

    fun cleanupMedicalCertificateImagesDirectory() {
        try {
            // The result of delete is not checked, and any exception thrown while listing or
            // deleting is logged, not rethrown.
            medicalCertificateImagesDirectory.listFiles().forEach { it.delete() }
        } catch (e: Exception) {
            LoggerFactory.getLogger().logException(e)
        }
    }

    val medicalCertificateImagesDirectory: File
        get() {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
            val customSdkPath = sharedPreferences.getString(
                "CUSTOM_SDK_FILES_PATH", ""
            )
            // An empty or null custom path falls back to the app's "gallero-sdk" files folder;
            // the images folder sits beneath whichever base is chosen.
            return StorageUtils.directory(
                if (!StorageUtils.isNotEmpty(customSdkPath)) StorageUtils.appDirectory(
                    application, "gallero-sdk"
                ).path else customSdkPath, sdkMcImagesFolderName
            )
        }
}
