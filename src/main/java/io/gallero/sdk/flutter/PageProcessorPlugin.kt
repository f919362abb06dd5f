/*
 * Routes Flutter method-channel calls for page work to handlers that run on Dispatchers.IO. Pages
 * arrive as JSON maps, become Page objects through the shared gson, and are processed by the SDK's
 * page processor or page file storage. They go back as JSON that galleroSDK.insertPageUris fills
 * with file URIs. The three SDK components are fetched once at construction and shared by every
 * handler. The handlers shown here catch their own failures and reply on Dispatchers.Main, sending
 * errors with the exception's simple class name and message.
 */
package io.gallero.sdk.flutter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import app.ocr.PdfOcrProcessor
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.flutter.utils.StorageUtils
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.process.TiffWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles the page processing calls of the main channel (filters, new pages, document detection,
 * PDF, OCR, TIFF); each handler works on Dispatchers.IO and replies on the main thread.
 */
class PageProcessorPlugin(
    val context: Context,
    coroutineResultHandler: CoroutineResultHandler,
    val galleroSDK: GalleroSDK
) : ISdkSubplugin, ICoroutineActivityResultHandler by coroutineResultHandler {

    /**
     * IDENTITY keeps JSON keys identical to the Kotlin field names; a page's fields that the JSON
     * leaves out keep [Page]'s defaults.
     */
    val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
        .registerTypeAdapter(Page::class.java, InstanceCreator { Page("") }).create()

    val pageFileStorage: PageFileStorage = galleroSDK.getPageFileStorage()
    val pageProcessor: PageProcessor = galleroSDK.getPageProcessor()
    /**
     * getOcrConfigs uses this component for its blob directory and its installed languages.
     */
    val ocrRecognizer: PdfOcrProcessor = galleroSDK.getPageStore()

    /**
     * The whole dispatch runs inside withContext(Dispatchers.IO), and the extension handlers
     * receive that block's CoroutineScope as `this`.
     */
    override suspend fun onMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean =
        withContext(Dispatchers.IO) {
            // `return@withContext false` leaves the block for an unknown method name without
            // reaching the final `true`.
            when (call.method) {
                "applyImageFilter" -> applyImageFilter(call, result)
                "createPage" -> createPage(call, context, result)
                "createPageWithImageBytes" ->
                    with(CreatePageWithImageBytes(call, this@PageProcessorPlugin, result)) { createPageWithImageBytes() }
                "detectDocument" -> detectDocumentCoroutine(call, this@PageProcessorPlugin, result, this)
                "createPdf" -> with(CreatePdf(call, this@PageProcessorPlugin, context, result)) { createPdf() }
                "performOcr" -> performOcrCoroutine(call, this@PageProcessorPlugin, context, result)
                "getOcrConfigs" -> getOcrConfigs(result)
                "refreshImageUris" -> refreshImageUris(call, result)
                "writeTiff" -> writeTiff(call, result)
                else -> return@withContext false
            }
            // This is reached only after the chosen handler has returned.
            true
        }

    /**
     * The factor (at most 1) that shrinks [source] into [requestedSize]; a side of 0 sets no limit.
     */
    fun calculateDownscaleRatio(requestedSize: PageStorageProcessor.Configuration.Size, source: Bitmap): Float = minOf(
        1f,
        if (requestedSize.width > 0) requestedSize.width.toFloat() / source.width else 1f,
        if (requestedSize.height > 0) requestedSize.height.toFloat() / source.height else 1f
    )

    /**
     * Moves a file that the SDK wrote (a PDF) into the plugin's documents folder, where Dart reads
     * it and `cleanupStorage` removes it.
     */
    fun movePdfFileToStorage(file: File, context: Context): File {
        // The target keeps the source file's name.
        val target = File(StorageUtils.pluginDocumentsDirectory(context), file.name)
        // renameTo returns false when the file can't be moved in place, for example across file
        // systems. In that case the file is copied over any same-named target and the source is
        // deleted.
        if (!file.renameTo(target)) {
            file.copyTo(target, overwrite = true)
            file.delete()
        }
        return target
    }

    /**
     * Reads the image at [uri], turned upright as its EXIF orientation says; with [mirror] the
     * orientation's mirroring (EXIF 2, 4, 5, 7) is undone too.
     */
    fun prepareImageForImport(uri: Uri, context: Context, mirror: Boolean): Bitmap {
        // The stream is read fully into memory once, so BitmapFactory and ExifInterface can both
        // read the same bytes. A null stream becomes an IOException.
        val bytes = (context.contentResolver.openInputStream(uri) ?: throw IOException("Can't open $uri")).use { it.readBytes() }
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IOException("Can't decode $uri")
        // If the tag is absent, 1 (normal) is used, which leads to no transform.
        val orientation = ExifInterface(ByteArrayInputStream(bytes)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
        val matrix = Matrix()
        // The mirror flip is queued before the rotation. For orientation 7 with mirror, the image
        // is flipped horizontally and then rotated 90°; without mirror, it is only rotated.
        if (mirror && orientation in listOf(2, 4, 5, 7)) matrix.postScale(-1f, 1f)
        matrix.postRotate(when (orientation) { 3, 4 -> 180f; 6, 7 -> 90f; 5, 8 -> 270f; else -> 0f })
        // With an identity matrix, for example orientation 1, or orientation 2 without mirror, the
        // decoded bitmap is returned without a copy.
        return if (matrix.isIdentity) image else Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)
    }

    /**
     * Answers `{"languageDataPath", "installedLanguages"}`: where the OCR data is and the languages
     * whose data is there.
     */
    private suspend fun getOcrConfigs(result: MethodChannel.Result) {
        try {
            val json = JsonObject()
            json.addProperty("languageDataPath", ocrRecognizer.blobDirectory.path)
            json.add("installedLanguages", JsonArray().apply { ocrRecognizer.getLanguages().forEach { add(it.value) } })
            withContext(Dispatchers.Main) { getOcrConfigsSuccess(result, json) }
        } catch (e: Throwable) {
            withContext(Dispatchers.Main) { getOcrConfigsError(result, e) }
        }
    }

    /**
     * Answers `{"pages": [...]}`: the given pages with the URIs of their image files as they are now.
     */
    private suspend fun CoroutineScope.refreshImageUris(call: MethodCall, result: MethodChannel.Result) {
        try {
            val pages = JsonArray()
            // If "pages" is missing, `!!` throws, and the throw becomes an error reply.
            call.argument<List<HashMap<String, Any>>>("pages")!!.forEach {
                // The round trip through Page gives any field missing from the map Page's default.
                val pageJson = it.toPage(gson).toJson(gson)
                galleroSDK.insertPageUris(this, pageJson["pageId"].asString, pageJson)
                pages.add(pageJson)
            }
            withContext(Dispatchers.Main) { refreshImageUrisSuccess(result, JsonObject().apply { add("pages", pages) }) }
        } catch (e: Throwable) {
            withContext(Dispatchers.Main) { refreshImageUrisError(result, e) }
        }
    }

    /**
     * Writes the document images of the given pages, in order, as one multi-page TIFF file in the
     * plugin's documents folder and answers its file URI.
     */
    private suspend fun writeTiff(call: MethodCall, result: MethodChannel.Result) {
        try {
            val pages = call.argument<List<HashMap<String, Any>>>("pages")!!.map { it.toPage(gson) }
            // A random UUID name keeps separate calls from overwriting each other's files.
            val file = File(StorageUtils.pluginDocumentsDirectory(context), "${UUID.randomUUID()}.tiff")
            // Each page is passed as a lambda, so its image is loaded only when TiffWriter invokes
            // it, not all at once up front.
            TiffWriter.write(pages.map { page ->
                {
                    val image = File(ResolveDocumentImageUri(this, page).resolve().path!!)
                    // A page without a stored document image fails the whole call with an
                    // IOException naming its pageId.
                    pageFileStorage.getImage(image) ?: throw IOException("Page ${page.pageId} has no document image")
                }
            }, file)
            withContext(Dispatchers.Main) { DeliverTiffUri(result, file).deliver() }
        } catch (e: Throwable) {
            withContext(Dispatchers.Main) { DeliverTiffError(result, e).deliver() }
        }
    }

    /**
     * Applies the filter named by "filter" to the given page and replies with the filtered page's
     * JSON plus its URIs. A missing "page" becomes an empty map. A missing "filter" becomes "",
     * which valueOf rejects, so the call ends in an error reply.
     */
    private suspend fun CoroutineScope.applyImageFilter(call: MethodCall, result: MethodChannel.Result) {
        try {
            val pageJson = call.argument<HashMap<String, Any>>("page") ?: hashMapOf()
            val filterType = call.argument<String>("filter") ?: ""

            val page = pageJson.toPage(gson)

            // valueOf needs the exact, case-sensitive name of an ImageFilterType constant.
            val filteredPage = pageProcessor.applyFilter(page, ImageFilterType.valueOf(filterType))

            val pageResultJson = filteredPage.toJson(gson)
            galleroSDK.insertPageUris(this, filteredPage.pageId, pageResultJson)
            result.reportSuccess(pageResultJson)
        } catch (e: Throwable) {
            result.reportError(e)
        }
    }

    /**
     * Imports the image at "originalImageFileUri" as a new page with a preview and optionally runs
     * document detection. Without detection, the page's document image is a copy of the stored
     * original, downscaled to documentImageSizeLimit.
     */
    private suspend fun CoroutineScope.createPage(call: MethodCall, context: Context, result: MethodChannel.Result) {
        try {
            val uri = call.argument<String>("originalImageFileUri") ?: ""
            val shouldDetectDocument = call.argument<Boolean>("shouldDetectDocument") ?: false
            val originalImageSizeLimitJson = call.argument<HashMap<String, Any>>("originalImageSizeLimit")
            // An absent limit map falls back to a default Size().
            val originalImageSizeLimit = originalImageSizeLimitJson?.toPageProcessorSizeConfig(gson) ?: PageStorageProcessor.Configuration.Size()
            val documentImageSizeLimitJson = call.argument<HashMap<String, Any>>("documentImageSizeLimit")
            val documentImageSizeLimit = documentImageSizeLimitJson?.toPageProcessorSizeConfig(gson) ?: PageStorageProcessor.Configuration.Size()

            // The image is turned upright from its EXIF orientation on import, before any size
            // limit is computed, so the ratio uses the imported bitmap's dimensions.
            val originalBitmap = prepareImageForImport(Uri.parse(uri), context, mirror = true)
            // For example, a 4000×3000 bitmap with a 2000×0 limit gives min(1, 0.5, 1) = 0.5.
            val ratio = calculateDownscaleRatio(
                requestedSize = originalImageSizeLimit,
                source = originalBitmap
            )

            val addConfig = PageStorageProcessor.Configuration(
                createPreview = true,
                detectDocument = shouldDetectDocument,
                documentImageSizeLimit = documentImageSizeLimit,
                imageScale = ratio
            )
            // The scale and the document size limit are handed to storage, which returns the new
            // page.
            val page = pageFileStorage.add(originalBitmap, addConfig)

            when(shouldDetectDocument) {
                false -> {
                    // This reads the stored original back after storage applied imageScale. The
                    // inner originalBitmap and ratio shadow the outer ones. If no original is
                    // found, no document image is set, but the page is still returned.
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
                                // For example, a stored 2000×1500 original with a 1000×1000 limit
                                // gives ratio min(1, 0.5, 0.667) = 0.5, which yields 1000×750. The
                                // bitmap is scaled without filtering.
                                Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, false)
                            } else originalBitmap

                        // This stores the bitmap as the DOCUMENT file under the same pageId.
                        pageFileStorage.setImageForId(finalDocumentBitmap, page.pageId, PageFileStorage.PageFileType.DOCUMENT)
                    }
                }
                // With detection, nothing more is done here, because detection was requested
                // through addConfig.
                true -> Unit
            }

            // The JSON comes from the page that add returned, and insertPageUris then adds the
            // URIs of its current files.
            val pageResultJson = page.toJson(gson)
            galleroSDK.insertPageUris(this, page.pageId, pageResultJson)
            result.reportSuccess(pageResultJson)
        } catch (e: Throwable) {
            result.reportError(e)
        }
    }

    /**
     * The reply is the JSON's string form, not a map.
     */
    private suspend fun MethodChannel.Result.reportSuccess(json: JsonObject) = withContext(Dispatchers.Main) {
        success(json.toString())
    }

    private suspend fun MethodChannel.Result.reportError(e: Throwable) = withContext(Dispatchers.Main) {
        // The error code is the exception's simple class name, for example "IOException". The
        // message may be null, and no details are sent.
        error(e::class.java.simpleName, e.message, null)
    }
}
