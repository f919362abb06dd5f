package io.gallero.sdk.flutter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import com.google.gson.JsonObject
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.process.ImageFilterType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PageProcessorPlugin {

    private suspend fun CoroutineScope.applyImageFilter(call: MethodCall, result: MethodChannel.Result) {
        try {
            val pageJson = call.argument<HashMap<String, Any>>("page") ?: hashMapOf()
            val filterType = call.argument<String>("filter") ?: ""

            val page = pageJson.toPage(gson)

            // An empty or unknown filter name makes valueOf throw IllegalArgumentException, which
            // the catch below turns into a channel error.
            val filteredPage = pageProcessor.applyFilter(page, ImageFilterType.valueOf(filterType))

            val pageResultJson = filteredPage.toJson(gson)
            galleroSDK.insertPageUris(this, filteredPage.pageId, pageResultJson)
            result.reportSuccess(pageResultJson)
        } catch (e: Throwable) {
            result.reportError(e)
        }
    }

    private suspend fun CoroutineScope.createPage(call: MethodCall, context: Context, result: MethodChannel.Result) {
        try {
            val uri = call.argument<String>("originalImageFileUri") ?: ""
            val shouldDetectDocument = call.argument<Boolean>("shouldDetectDocument") ?: false
            val originalImageSizeLimitJson = call.argument<HashMap<String, Any>>("originalImageSizeLimit")
            val originalImageSizeLimit = originalImageSizeLimitJson?.toPageProcessorSizeConfig(gson) ?: PageStorageProcessor.Configuration.Size()
            val documentImageSizeLimitJson = call.argument<HashMap<String, Any>>("documentImageSizeLimit")
            val documentImageSizeLimit = documentImageSizeLimitJson?.toPageProcessorSizeConfig(gson) ?: PageStorageProcessor.Configuration.Size()

            // The image is mirrored on import, before any size limit is computed, so the ratio
            // uses the imported bitmap's dimensions.
            val originalBitmap = prepareImageForImport(Uri.parse(uri), context, mirror = true)
            val ratio = calculateDownscaleRatio(
                requestedSize = originalImageSizeLimit,
                source = originalBitmap
            )

            // The original limit is passed as a ratio computed from the bitmap, while the document
            // limit is passed unchanged as a size.
            val addConfig = PageStorageProcessor.Configuration(
                detectDocument = shouldDetectDocument,
                documentImageSizeLimit = documentImageSizeLimit,
                originalImageSizeLimit = ratio
            )
            val page = pageFileStorage.add(originalBitmap, addConfig)

            // Without detection, no separate document image is produced by detection, so the
            // stored original, downscaled to the document limit, is used as the document image.
            when(shouldDetectDocument) {
                false -> {
                    pageFileStorage.getImage(page.pageId, PageFileStorage.PageFileType.ORIGINAL)?.let { originalBitmap ->
                        val ratio = calculateDownscaleRatio(
                            requestedSize = documentImageSizeLimit,
                            source = originalBitmap
                        )

                        // Downscale the original image to fit the document size limit
                        val finalDocumentBitmap =
                            if(ratio < 1.0) {
                                val width = originalBitmap.width
                                val height = originalBitmap.height
                                val matrix = Matrix()
                                matrix.postScale(ratio, ratio)
                                Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, false)
                            } else originalBitmap

                        pageFileStorage.setImageForId(finalDocumentBitmap, page.pageId, PageFileStorage.PageFileType.DOCUMENT)
                    }
                }
            }

            val pageResultJson = page.toJson(gson)
            // Page URIs are added to the JSON before it is returned, so Dart receives file
            // locations with the page.
            galleroSDK.insertPageUris(this, page.pageId, pageResultJson)
            result.reportSuccess(pageResultJson)
        } catch (e: Throwable) {
            result.reportError(e)
        }
    }

    /**
     * Channel results are delivered on the main thread, so the switch to Dispatchers.Main is
     * needed even when the caller runs on a background dispatcher.
     */
    private suspend fun MethodChannel.Result.reportSuccess(json: JsonObject) = withContext(Dispatchers.Main) {
        success(json.toString())
    }

    private suspend fun MethodChannel.Result.reportError(e: Throwable) = withContext(Dispatchers.Main) {
        // The exception's simple class name becomes the error code on the Dart side, and its
        // message may be null.
        error(e::class.java.simpleName, e.message, null)
    }
}
