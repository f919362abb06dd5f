package io.gallero.sdk.persistence

import android.graphics.Bitmap

/**
 * How page images are written.
 *
 * @param imageFormat format of the images that the SDK encodes
 * @param imageQuality compression quality, 0..100 (ignored by PNG)
 * @param addImageFileFormatExtension whether page file names end with the format's extension
 */
class PageStorageSettings(
    val imageFormat: ImageFormat = ImageFormat.JPG,
    val imageQuality: Int = 80,
    val addImageFileFormatExtension: Boolean = false
) {

    /**
     * formatExtension includes the leading dot, so it is appended to a page file name as is;
     * compressFormat is what Bitmap.compress receives.
     */
    enum class ImageFormat(val formatExtension: String, val compressFormat: Bitmap.CompressFormat) {
        JPG(".jpg", Bitmap.CompressFormat.JPEG),
        PNG(".png", Bitmap.CompressFormat.PNG);
    }
}
