/*
 * Decodes encoded image bytes, rotates the bitmap by the given degrees when that value is nonzero,
 * then writes it as a full-quality JPEG under a random name in the barcode images directory and
 * emits the path once the returned flow is collected.
 */
package io.gallero.sdk.ui.view.interactor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take
import java.io.File
import java.util.UUID

class SaveBarcodeTakenPictureUseCase(
    private val barcodeFileStorage: BarcodeFileStorage,
    private val imageFileIOProcessor: ImageFileIOProcessor,
) {
    fun saveTakenPicture(
        image: ByteArray,
        imageOrientation: Int = 0,
    ): Flow<String> = flow {
        val file = File("${barcodeFileStorage.barcodeImagesDirectory.path}/${UUID.randomUUID()}.jpg")

        val docImage =
            BitmapFactory.decodeByteArray(image, 0, image.size, BitmapFactory.Options()).let {
                // Rotation goes through a matrix into a new bitmap, so 90 swaps the width and
                // height of the result, while 0 skips the copy and keeps the decoded bitmap as it
                // is.
                if (imageOrientation != 0) {
                    Matrix()
                        .also { matrix -> matrix.postRotate(imageOrientation.toFloat()) }
                        .let { matrix -> Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, false) }
                } else {
                    it
                }
            }

        imageFileIOProcessor.writeImage(
            image = docImage,
            compressFormat = Bitmap.CompressFormat.JPEG,
            quality = 100,
            file = file,
        )

        emit(file.path)
    }.take(1)
}
