package io.gallero.sdk.barcode

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.sdk.barcode.entity.BarcodeScannerConfig
import io.gallero.sdk.barcode.entity.BarcodeScannerConfigBuilder
import io.gallero.sdk.barcode.entity.BarcodeScanningResult

/**
 * Detect barcodes from images.
 *
 * For "live-feed" usage (e.g. a viewfinder), use `GalleroBarcodeScannerView`.
 *
 */
interface GalleroBarcodeDetector {

    /**
     * Not the most performant way, for doing barcode-detections on videos.
     * For "live-feed" usage (e.g. a viewfinder), use `GalleroBarcodeScannerView`.
     * @param bitmap The image which should be detect for barcode.
     * @param frameOrientation the frame (image) orientation in degree ° (90, 180, 270, 360).
     * @return Returns an instance of `BarcodeScanningResult`.
     */
    fun detectFromBitmap(bitmap: Bitmap, frameOrientation: Int): BarcodeScanningResult?

    /**
     * Analyzes an image from a camera frame (byte format of CameraX API).
     * @param nv21 The image buffer with NV21 format.
     * @param width The width of the image.
     * @param height The image height.
     * @see detectFromNv21
     * @param frameOrientation the frame (image) orientation in degree ° (90, 180, 270, 360).
     * @return Returns an instance of `BarcodeScanningResult`.
     */
    fun detectFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int
    ): BarcodeScanningResult?

    /**
     * Analyzes an image from a camera frame (byte format of CameraX API).
     * @param nv21 The image buffer with NV21 format.
     * @param width The width of the image.
     * @param height The image height.
     * @param finderRect The view rectangle region where the barcode detection is done (optional if set to null it will work)
     * @see detectFromNv21
     * @param frameOrientation the frame (image) orientation in degree ° (90, 180, 270, 360).
     * @return Returns an instance of `BarcodeScanningResult`.
     */
    fun detectFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int,
        finderRect: Rect?
    ): BarcodeScanningResult?

    /**
     * Analyzes an image from a camera frame (byte format of CameraX API).
     * @param nv21 The image buffer with NV21 format.
     * @param width The width of the image.
     * @param height The image height.
     * @param finderRect The view rectangle region where the barcode detection is done (optional if set to null it will work)
     * @param isLive Set to true; to indicate camera live mode, otherwise scanner is running in normal image-scan mode.
     * @param frameOrientation the frame (image) orientation in degree ° (90, 180, 270, 360).
     * @return Returns an instance of `BarcodeScanningResult`.
     */
    fun detectFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int,
        finderRect: Rect?,
        isLive: Boolean,
    ): BarcodeScanningResult?

    /**
     * Analyzes a jpeg image.
     * @param jpeg The image buffer with Jpeg format.
     * @param frameOrientation the frame (image) orientation in degree ° (90, 180, 270, 360).
     * @return Returns an instance of `BarcodeScanningResult`.
     */
    fun detectFromJpeg(jpeg: ByteArray, frameOrientation: Int): BarcodeScanningResult?

    /**
     * Analyzes an image as a byte array in RGBA format.
     * @param img The image buffer
     * @param width The width of the image.
     * @param height The image height.
     * @param frameOrientation the frame (image) orientation in degree. (90, 180, 270, 360) °.
     * @return Returns an instance of `BarcodeScanningResult`.
     */
    fun detectFromRgba(
        img: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int
    ): BarcodeScanningResult?

    /**
     * Allows to enable, or disable the barcode detection execution step.
     * @param enabled 'True' to enable, 'false' to disable it.
     */
    fun enableBarcodeScan(enabled: Boolean)

    /**
     * Set your own settings for the barcode scanner.
     * @param config the `BarcodeScannerConfig` config
     */
    fun setConfig(config: BarcodeScannerConfig)


    /**
     * Modify the existing configuration for barcode scanning.
     *
     * Example: modify only the accepted document formats:
     * ```
     * val documentFormats = listOf(
     *      BarcodeDocumentFormat.MRP,
     *      BarcodeDocumentFormat.GS1
     * )
     * // modify the config of the barcode scanner feature, set only accepted document formats.
     * barcodeScanner.modifyConfig {
     *      // Map each barcode document format to the gallero public barcode format.
     *      val barcodeFormats = documentFormats.map { it.mapToGalleroBarcodeScannerFormat() }
     *      setBarcodeFormats(barcodeFormats)
     *      setAcceptedDocumentFormats(documentFormats)
     * }
     * ```
     *
     * @param mutatingFunc a lambda with receiver `BarcodeScannerConfigBuilder` in which the current `config` object is modified.
     * @see BarcodeScannerConfig
     * @see BarcodeScannerConfigBuilder
     */
    fun modifyConfig(mutatingFunc: BarcodeScannerConfigBuilder.() -> Unit)
}
