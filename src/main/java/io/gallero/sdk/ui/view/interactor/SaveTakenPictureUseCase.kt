/*
 * Saves a camera-captured image as a draft page. It builds a processor configuration from the
 * capture info and the caller's options, then passes it with the image bytes to the draft page
 * storage. The resulting page comes out of a cold flow, so the storage work runs only when the
 * flow is collected, and each collection yields one page.
 */
package io.gallero.sdk.ui.view.interactor

import android.graphics.RectF
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.persistence.DraftPageFileStorage
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageImageSource
import io.gallero.sdk.persistence.PageStorageProcessor
import camera.CaptureInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take

class SaveTakenPictureUseCase(private val draftPageFileStorage: DraftPageFileStorage) {
    /**
     * The aspect-ratio and rect-of-interest defaults come from a fresh default configuration on
     * each call, while the size limit has no default and must be passed.
     */
    fun saveTakenPicture(
            image: ByteArray,
            captureInfo: CaptureInfo,
            imageScale: Float,
            requiredAspectRatios: List<AspectRatio> = PageStorageProcessor.Configuration.DEFAULT().requiredAspectRatios,
            rectOfInterest: RectF = PageStorageProcessor.Configuration.DEFAULT().rectOfInterest,
            documentImageSizeLimit: PageStorageProcessor.Configuration.Size
    ): Flow<Page> =
            flow {
                // Preview creation and document detection are always enabled, and the source is
                // AUTOSNAPPING for auto-snapped captures and MANUAL_SNAP otherwise.
                val processorConfig = PageStorageProcessor.Configuration(
                        createPreview = true,
                        detectDocument = true,
                        documentImageSizeLimit = documentImageSizeLimit,
                        imageScale = imageScale,
                        orientation = captureInfo.imageOrientation,
                        requiredAspectRatios = requiredAspectRatios,
                        rectOfInterest = rectOfInterest,
                        pageImageSource = if (captureInfo.isAutoSnapping) PageImageSource.AUTOSNAPPING else PageImageSource.MANUAL_SNAP
                )
                // При нехватке памяти сохранение повторяется один раз
                val addedPage =
                        try {
                            draftPageFileStorage.add(image, processorConfig)
                        } catch (e: OutOfMemoryError) {
                            // The retry reuses the same bytes and configuration, and a second
                            // OutOfMemoryError propagates to the collector.
                            draftPageFileStorage.add(image, processorConfig)
                        }
                // The flow emits exactly this one page, and take(1) ends it after that emission.
                emit(addedPage)
            }.take(1)
}
