/*
 * Saves a cropped medical certificate bitmap as a quality-100 JPEG with a random UUID name and
 * emits its path once. The folder is read from MedicalCertificateImageStorage when the flow is
 * collected, so the current custom path preference applies.
 */
package io.gallero.sdk.flutter.camera.usecase

import android.graphics.Bitmap
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flow

internal class SaveCroppedMCUseCase(
    private val mcImageStorage: MedicalCertificateImageStorage,
    private val imageFileIOProcessor: ImageFileIOProcessor
) {

    fun saveCroppedImage(image: Bitmap): Flow<String> = flow {
        val destFile =
            File("${mcImageStorage.medicalCertificateImagesDirectory.path}/${UUID.randomUUID()}.jpg")
        imageFileIOProcessor.writeImage(
            image,
            Bitmap.CompressFormat.JPEG,
            100,
            destFile
        )
        emit(destFile.path)
    }.buffer(1)
}
