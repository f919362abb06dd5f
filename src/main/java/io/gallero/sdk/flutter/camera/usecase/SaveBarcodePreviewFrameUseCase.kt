/*
 * Writes a preview bitmap as a JPEG with a random UUID name into the barcode images folder and
 * emits the file path once. The flow is cold, so nothing is written until it is collected, and
 * each collection writes a new file.
 */
package io.gallero.sdk.flutter.camera.usecase

import android.graphics.Bitmap
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flow

internal class SaveBarcodePreviewFrameUseCase(
    private val barcodeFileStorage: BarcodeFileStorage,
    private val imageFileIOProcessor: ImageFileIOProcessor
) {

    fun savePreviewFrame(previewFrame: Bitmap): Flow<String> = flow {
        val destFile =
            File("${barcodeFileStorage.barcodeImagesDirectory.path}/${UUID.randomUUID()}.jpg")
        // Quality 100 is the highest JPEG setting, trading file size for detail.
        imageFileIOProcessor.writeImage(
            previewFrame,
            Bitmap.CompressFormat.JPEG,
            100,
            destFile
        )
        emit(destFile.path)
    }.buffer(1)
}
