package io.gallero.sdk.persistence

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.process.CropOperation
import io.gallero.sdk.process.ImageProcessor
import logging.LoggerFactory
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Makes a page's image files: stores the original image (scaled and turned as the [Configuration]
 * says) and its preview in [pageStorage], writing through [imageFileIOProcessor]. With
 * [Configuration.detectDocument], [contourDetector] looks for the document in the original and
 * [imageProcessor] cuts it out as the page's document image (the whole image when none is found).
 *
 * @param pageStorage where the page files go
 * @param pageStorageSettings image format and quality of the written files
 * @param imageFileIOProcessor writes the files, encrypted or not
 */
open class PageStorageProcessor(
    private val contourDetector: ContourDetector,
    protected val pageStorage: PageStorage,
    private val pageStorageSettings: PageStorageSettings,
    private val imageProcessor: ImageProcessor,
    private val imageFileIOProcessor: ImageFileIOProcessor
) {

    protected val logger = LoggerFactory.getLogger()

    /**
     * How a new page is made.
     *
     * @param createPreview whether the original image's preview is written too
     * @param detectDocument whether a document is looked for in the image
     * @param documentImageSizeLimit largest size of the document image; 0 means no limit
     * @param imageScale factor applied to the original image's size (1 keeps it)
     * @param orientation clockwise degrees the original image is turned by (a multiple of 90)
     * @param requiredAspectRatios aspect ratios a detected document must have; empty means any
     * @param rectOfInterest part of the image (0..1 of its sides) where the document is looked for
     * @param pageImageSource where the image came from
     */
    data class Configuration(
        val createPreview: Boolean = false,
        val detectDocument: Boolean = false,
        val documentImageSizeLimit: Size = Size(),
        val imageScale: Float = 1f,
        val orientation: Int = 0,
        val requiredAspectRatios: List<AspectRatio> = emptyList(),
        val rectOfInterest: RectF = RectF(0f, 0f, 1f, 1f),
        val pageImageSource: PageImageSource = PageImageSource.UNDEFINED
    ) {

        /**
         * An image size in pixels; 0 means no limit.
         */
        data class Size(val width: Int = 0, val height: Int = 0)

        companion object {
            /**
             * The configuration of [PageFileStorage.add] without one: preview on, document detection on.
             */
            @JvmStatic
            fun DEFAULT() = Configuration(createPreview = true, detectDocument = true)
        }
    }

    /**
     * Stores [image] as a new page's original image.
     */
    @Throws(IOException::class)
    open fun createPage(image: Bitmap, configuration: Configuration): Page {
        // A random UUID gives each page its own directory. The polygon stays FULL_FRAME until a
        // document is found.
        val page = Page(UUID.randomUUID().toString(), configuration.pageImageSource)
        // The original is saved already scaled and turned, so the preview and detection work on
        // the stored image.
        val original = scaleAndTurn(image, configuration.imageScale, configuration.orientation)
        saveBitmapTo(pageStorage.getOriginalImage(page.pageId), original)
        if (configuration.createPreview) {
            createPreviewTo(pageStorage.getOriginalImagePreview(page.pageId), original)
        }
        // Without detection, no unfiltered, document or document-preview file is written, and the
        // page keeps FULL_FRAME.
        return if (configuration.detectDocument) createDocument(page, original, configuration) else page
    }

    /**
     * Stores the encoded [image] as a new page's original image; its bytes are kept as they are
     * unless the configuration scales or turns it.
     */
    @Throws(IOException::class)
    open fun createPage(image: ByteArray, configuration: Configuration): Page {
        // The bytes are stored as they are only when nothing must change. Detection needs pixels,
        // and scaling or turning needs re-encoding. For example, 360 counts as unturned, but -90 %
        // 360 is -90, so it is decoded.
        if (configuration.detectDocument || configuration.imageScale != 1f || configuration.orientation % 360 != 0) {
            // Null options decode at full size. Bytes that can't be decoded throw IOException
            // before any file is written.
            return createPage(decode(image, null), configuration)
        }
        val page = Page(UUID.randomUUID().toString(), configuration.pageImageSource)
        // Written raw, in the bytes' own format, not the settings' format and quality.
        saveByteArrayTo(pageStorage.getOriginalImage(page.pageId), image)
        if (configuration.createPreview) {
            // The byte preview decodes only a subsampled bitmap, so a large image is never held at
            // full size here.
            createPreviewTo(pageStorage.getOriginalImagePreview(page.pageId), image)
        }
        return page
    }

    /**
     * Stores the document found in [original] (its unfiltered and document image, and the preview
     * when asked for), no larger than [Configuration.documentImageSizeLimit].
     *
     * @return [page] with the document's polygon
     */
    @Throws(IOException::class)
    private fun createDocument(page: Page, original: Bitmap, configuration: Configuration): Page {
        // The detector is shared and its settings are state. Setting them and detecting under one
        // lock keeps another thread's aspect ratios or region from applying to this image.
        val detection = synchronized(contourDetector) {
            contourDetector.setRequiredAspectRatios(configuration.requiredAspectRatios)
            contourDetector.setRectOfInterest(configuration.rectOfInterest)
            contourDetector.detect(original)
        }
        // Anything but four corners, including nothing found, falls back to the whole image, which
        // then becomes the document.
        val polygon = detection.polygonF.takeIf { it.size == 4 } ?: Page.FULL_FRAME
        // The image is cropped first and shrunk after, so the limit applies to the document, not
        // the original.
        val document = limitSize(imageProcessor.processBitmap(original, CropOperation(polygon)), configuration.documentImageSizeLimit)
        // Both files start from the same bitmap because the new page's filter is NONE.
        saveBitmapTo(pageStorage.getUnfilteredDocumentImage(page.pageId), document)
        saveBitmapTo(pageStorage.getDocumentImage(page.pageId), document)
        if (configuration.createPreview) {
            createPreviewTo(pageStorage.getDocumentImagePreview(page.pageId), document)
        }
        // copy keeps the id and source; only the polygon changes.
        return page.copy(polygon = polygon)
    }

    private fun limitSize(image: Bitmap, limit: Configuration.Size): Bitmap {
        // The tighter side wins and the aspect ratio is kept. For example, 3000x2000 with a 1500x0
        // limit gives min(0.5, 1) = 0.5, so the result is 1500x1000.
        val scale = minOf(
            if (limit.width > 0) limit.width.toFloat() / image.width else 1f,
            if (limit.height > 0) limit.height.toFloat() / image.height else 1f
        )
        // The image is only ever shrunk; one already within the limit is returned as is, never
        // enlarged.
        return if (scale < 1f) scaleAndTurn(image, scale, 0) else image
    }

    /**
     * Writes [image] to [file] in the settings' format and quality.
     */
    @Throws(IOException::class)
    fun saveBitmapTo(file: File, image: Bitmap) = imageFileIOProcessor.writeImage(
        image = image,
        compressFormat = pageStorageSettings.imageFormat.compressFormat,
        quality = pageStorageSettings.imageQuality,
        file = file
    )

    /**
     * Writes the encoded [image] to [file] as it is.
     */
    @Throws(IOException::class)
    fun saveByteArrayTo(file: File, image: ByteArray) = imageFileIOProcessor.writeImage(image, file)

    /**
     * Writes a preview of [image] (longest side at most [PREVIEW_MAX_SIDE]) to [file].
     *
     * @return the preview
     */
    @Throws(IOException::class)
    fun createPreviewTo(file: File, image: Bitmap): Bitmap {
        // For example, 4000x3000 gives 1024 / 4000 = 0.256, so the preview is 1024x768.
        val scale = PREVIEW_MAX_SIDE.toFloat() / maxOf(image.width, image.height)
        val preview = if (scale < 1f) {
            // maxOf(1, ..) keeps a very thin image from getting a 0 side, which createScaledBitmap
            // rejects.
            Bitmap.createScaledBitmap(
                image,
                maxOf(1, (image.width * scale).toInt()),
                maxOf(1, (image.height * scale).toInt()),
                true
            )
        } else {
            // An image already at most PREVIEW_MAX_SIDE is saved as it is, never upscaled.
            image
        }
        saveBitmapTo(file, preview)
        return preview
    }

    /**
     * Writes a preview of the encoded [image] to [file], decoding it no larger than needed.
     *
     * @return the preview
     */
    @Throws(IOException::class)
    fun createPreviewTo(file: File, image: ByteArray): Bitmap {
        // Reads only the header for outWidth and outHeight, allocating no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // If the header can't be read, both sides stay -1, the loop doesn't run, and decode below
        // throws IOException.
        BitmapFactory.decodeByteArray(image, 0, image.size, bounds)
        var sampleSize = 1
        // The power-of-two sample size doubles only while the sampled side stays at least
        // PREVIEW_MAX_SIDE, so the decoded image is never smaller than the preview. For example,
        // 5000 px gives 4, about 1250 px, which is then scaled to 1024.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= PREVIEW_MAX_SIDE) {
            sampleSize *= 2
        }
        return createPreviewTo(file, decode(image, BitmapFactory.Options().apply { inSampleSize = sampleSize }))
    }

    /**
     * BitmapFactory returns null for bytes it can't decode; that null becomes IOException, so
     * callers see one failure type.
     */
    private fun decode(image: ByteArray, options: BitmapFactory.Options?): Bitmap =
        BitmapFactory.decodeByteArray(image, 0, image.size, options)
            ?: throw IOException("The image bytes can't be decoded")

    private fun scaleAndTurn(image: Bitmap, scale: Float, degrees: Int): Bitmap {
        // Returns [image] itself when nothing changes, so the result may be the caller's own
        // bitmap.
        if (scale == 1f && degrees % 360 == 0) return image
        val matrix = Matrix().apply {
            // A scale of 0 or less is not applied, and the image keeps its size.
            if (scale > 0f) postScale(scale, scale)
            // The turn is clockwise about the origin. createBitmap moves the result back into its
            // bounds, so 90 degrees makes 400x300 into 300x400.
            postRotate(degrees.toFloat())
        }
        // filter = true smooths the scaled pixels. The result is a new bitmap, and [image] is left
        // as it was.
        return Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)
    }

    companion object {
        /**
         * Longest side of a preview image in pixels.
         */
        const val PREVIEW_MAX_SIDE = 1024
    }
}
