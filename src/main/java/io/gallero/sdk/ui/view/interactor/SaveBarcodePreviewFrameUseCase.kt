/*
 * Writes a bitmap as a full-quality JPEG under a random UUID name in the barcode images directory
 * and emits the file's path, all lazily when the returned flow is collected.
 */
package io.gallero.sdk.ui.view.interactor

import android.graphics.Bitmap
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take
import java.io.File
import java.util.UUID

class SaveBarcodePreviewFrameUseCase(
    private val barcodeFileStorage: BarcodeFileStorage,
    private val imageFileIOProcessor: ImageFileIOProcessor,
) {
    fun savePreviewFrame(previewFrame: Bitmap): Flow<String> = flow {
        // A fresh random name is drawn on each collection, so collecting the flow twice writes two
        // separate files.
        val file = File("${barcodeFileStorage.barcodeImagesDirectory.path}/${UUID.randomUUID()}.jpg")

        imageFileIOProcessor.writeImage(
            image = previewFrame,
            compressFormat = Bitmap.CompressFormat.JPEG,
            quality = 100,
            file = file,
        )

        emit(file.path)
    }.take(1)
}
