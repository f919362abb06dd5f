/*
 * Turns a raw NV21 camera frame into a draft page: the frame is first compressed to a full-quality
 * JPEG in memory, then handed with a storage configuration to the draft page storage, which
 * returns the stored page that the flow emits. Nothing runs until the returned flow is collected,
 * and each collection emits one page.
 */
package io.gallero.sdk.ui.view.interactor

import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.YuvImage
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.persistence.DraftPageFileStorage
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageImageSource
import io.gallero.sdk.persistence.PageStorageProcessor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take
import java.io.ByteArrayOutputStream

class SaveCameraFrameUseCase(
    private val draftPageFileStorage: DraftPageFileStorage,
) {
    private fun convertNV21ToJPEG(
        nv21Image: ByteArray,
        imageWidth: Int,
        imageHeight: Int,
    ): ByteArray {
        // The rectangle spans the full width and height, so the whole frame is encoded, and the
        // use block closes the stream after its bytes are copied out.
        return ByteArrayOutputStream().use { nv21OutputStream ->
            YuvImage(nv21Image, ImageFormat.NV21, imageWidth, imageHeight, null).compressToJpeg(
                Rect(0, 0, imageWidth, imageHeight),
                100,
                nv21OutputStream,
            )
            nv21OutputStream.toByteArray()
        }
    }

    /**
     * Each default argument builds the default configuration and takes one field from it, so
     * omitted arguments match that default.
     */
    fun saveCameraFrame(
        nv21Image: ByteArray,
        imageWidth: Int,
        imageHeight: Int,
        imageOrientation: Int,
        imageScale: Float = PageStorageProcessor.Configuration.DEFAULT().imageScale,
        requiredAspectRatios: List<AspectRatio> = PageStorageProcessor.Configuration.DEFAULT().requiredAspectRatios,
        rectOfInterest: RectF = PageStorageProcessor.Configuration.DEFAULT().rectOfInterest,
        documentImageSizeLimit: PageStorageProcessor.Configuration.Size =
            PageStorageProcessor.Configuration.DEFAULT().documentImageSizeLimit,
    ): Flow<Page> = flow {
        val jpegImage = convertNV21ToJPEG(nv21Image, imageWidth, imageHeight)

        // Orientation is passed through to the storage configuration rather than applied to the
        // JPEG here, a preview is always requested, and the source is tagged as a camera frame.
        val storeImageConfig =
            PageStorageProcessor.Configuration(
                createPreview = true,
                documentImageSizeLimit = documentImageSizeLimit,
                imageScale = imageScale,
                orientation = imageOrientation,
                requiredAspectRatios = requiredAspectRatios,
                rectOfInterest = rectOfInterest,
                pageImageSource = PageImageSource.CAMERA_FRAME,
            )

        val page =
            try {
                draftPageFileStorage.add(jpegImage, storeImageConfig)
            } catch (e: OutOfMemoryError) {
                draftPageFileStorage.add(jpegImage, storeImageConfig)
            }
        emit(page)
    }.take(1)
}
