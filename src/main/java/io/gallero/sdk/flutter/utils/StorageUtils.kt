package io.gallero.sdk.flutter.utils

import android.app.Application
import android.content.Context
import io.gallero.sdk.flutter.camera.usecase.MedicalCertificateImageStorage
import io.gallero.sdk.persistence.BarcodeFileStorage

object StorageUtils {

    /**
     * Empties the folders of the images that the plugin saves for Dart: barcode snapshots and
     * preview frames, and cropped medical certificates. Pages are the page storage's to remove.
     */
    fun cleanupPluginStorageDirectory(context: Context) {
        BarcodeFileStorage(context.applicationContext as Application).cleanupBarcodeImagesDirectory()
        MedicalCertificateImageStorage(context.applicationContext).cleanupMedicalCertificateImagesDirectory()
    }
}
