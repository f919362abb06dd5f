/*
 * Decodes encoded image bytes to a bitmap and rotates it when an orientation is given. It then
 * saves it as a quality-100 JPEG under a random UUID name in the barcode images folder. The path
 * is emitted once for each collection of the flow.
 */
package io.gallero.sdk.flutter.camera.usecase

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flow

internal class SaveBarcodeTakenPictureUseCase(
    private val barcodeFileStorage: BarcodeFileStorage,
    private val imageFileIOProcessor: ImageFileIOProcessor
) {

    fun saveTakenPicture(image: ByteArray, imageOrientation: Int= 0): Flow<String> = flow {
        val destFile = File("${barcodeFileStorage.barcodeImagesDirectory.path}/${UUID.randomUUID()}.jpg")

        var bitmap = BitmapFactory.decodeByteArray(image, 0, image.size, BitmapFactory.Options())
        // With the default orientation of zero, the decoded bitmap is saved as is and no second
        // bitmap is allocated.
        if(imageOrientation != 0) {
            // Rotating by 90 swaps the sides, so a 640x480 image is saved as 480x640.
            val matrix = Matrix().apply { postRotate(imageOrientation.toFloat()) }
            bitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false
            )
        }
        imageFileIOProcessor.writeImage(
            bitmap,
            Bitmap.CompressFormat.JPEG,
            100,
            destFile
        )
        emit(destFile.path)
    }.buffer(1)
}
