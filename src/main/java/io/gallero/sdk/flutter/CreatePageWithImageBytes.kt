/*
 * Turns image bytes sent over a Flutter method channel into a stored page and answers with that
 * page as JSON. The decoded bitmap is saved as the page original, downscaled to the original size
 * limit. When document detection is off, the stored original is read back, shrunk to the document
 * size limit and saved as the document image. Any failure is sent back as a channel error on the
 * main dispatcher instead.
 */
package io.gallero.sdk.flutter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorageProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreatePageWithImageBytes(private val call: MethodCall,
                               private val plugin: PageProcessorPlugin,
                               private val result: MethodChannel.Result) {
    /**
     * Declared on CoroutineScope so that the scope can be passed to insertPageUris below, and the
     * caller must run it inside one.
     */
    suspend fun CoroutineScope.createPageWithImageBytes() {
        val finalJson = try {

            // A missing argument becomes an empty array, which BitmapFactory cannot decode, so bmp
            // is then null.
            val originalBytes = call.argument<ByteArray>("originalImageBytes") ?: ByteArray(0)
            val shouldDetectDocument = call.argument<Boolean>("shouldDetectDocument") ?: false
            // Either limit falls back to a default Size when the Dart side sends no map.
            val originalImageSizeConfig: PageStorageProcessor.Configuration.Size =
                    (call.argument<HashMap<String, Any>>("originalImageSizeLimit")?.toPageProcessorSizeConfig(plugin.gson)
                            ?: PageStorageProcessor.Configuration.Size())
            val documentImageSizeConfig: PageStorageProcessor.Configuration.Size =
                    (call.argument<HashMap<String, Any>>("documentImageSizeLimit")?.toPageProcessorSizeConfig(plugin.gson)
                            ?: PageStorageProcessor.Configuration.Size())
            val options = BitmapFactory.Options()
            val bmp = BitmapFactory.decodeByteArray(originalBytes, 0, originalBytes.size, options)
            val originalImageRatio = plugin.calculateDownscaleRatio(originalImageSizeConfig,
                    bmp)

            val processingConfig = PageStorageProcessor.Configuration(
                    createPreview = true,
                    detectDocument = shouldDetectDocument,
                    documentImageSizeLimit = documentImageSizeConfig,
                    imageScale = originalImageRatio)

            // Save original image in page file storage
            val newPage = plugin.pageFileStorage.add(bmp, processingConfig)

            // convert original image to document image if not automatically detected
            if (!shouldDetectDocument) {
                // Reads the stored original back rather than reusing bmp, and if storage returns
                // null, no document image is written here.
                plugin.pageFileStorage.getImage(newPage.pageId, PageFileStorage.PageFileType.ORIGINAL)?.let {
                    var documentImage = it
                    val documentImageRatio = plugin.calculateDownscaleRatio(documentImageSizeConfig,
                            documentImage)
                    // Only shrink the image, never enlarge it
                    if (documentImageRatio < 1.0) {
                        // Example: a ratio of 0.5 on a 4000x3000 original gives a 2000x1500
                        // document image, with filtering off in createBitmap.
                        val matrix = Matrix()
                        matrix.postScale(documentImageRatio, documentImageRatio)
                        documentImage = Bitmap.createBitmap(documentImage, 0, 0, documentImage.width,
                                documentImage.height, matrix, false)
                    }
                    // Runs for the scaled and the unscaled image alike, so on this path the page
                    // gets a DOCUMENT file whenever the original was found.
                    plugin.pageFileStorage.setImageForId(documentImage,
                            newPage.pageId, PageFileStorage.PageFileType.DOCUMENT)
                }
            }
            val pageJson = newPage.toJson(plugin.gson)
            plugin.galleroSDK.insertPageUris(this, newPage.pageId, pageJson)
            pageJson
        } catch (throwable: Throwable) {
            // Returning here stops success from also being sent, since a method channel result may
            // be answered only once.
            withContext(Dispatchers.Main) { result.error(throwable.javaClass.simpleName, throwable.message, null) }
            return
        }
        try {
            withContext(Dispatchers.Main) { result.success(finalJson.toString()) }
        } catch (throwable: Throwable) {
            withContext(Dispatchers.Main) { result.error(throwable.javaClass.simpleName, throwable.message, null) }
        }
    }
}
