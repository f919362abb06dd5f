/*
 * Runs barcode detection on bitmap, NV21, JPEG and RGBA images through a single scanner that is
 * built from the current config and updated whenever the config changes. Each detect call first
 * reads the enabled flag, then asks the license manager about the barcode feature, and returns
 * null if either check fails. A non-null scanner result is turned into the SDK result type: items
 * are filtered by the accepted document formats, and a preview bitmap is built only when the
 * config asks for it.
 */
package io.gallero.sdk.barcode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import manager.SapManagers
import io.gallero.barcodescanner.BarcodeScanner
import io.gallero.barcodescanner.model.BarcodeItem
import io.gallero.barcodescanner.model.BarcodeScannerResult
import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.entity.BarcodeScannerConfig
import io.gallero.sdk.barcode.entity.BarcodeScannerConfigBuilder
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.ResultPoint
import io.gallero.sdk.barcode.entity.toSdk
import io.gallero.sdk.ui.camera.util.PreviewImageUtil
import license.LicenseFeature
import logging.LoggerFactory
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

/**
 *  Default Implementation of [GalleroBarcodeDetector].
 */
internal class DefaultGalleroBarcodeDetector : GalleroBarcodeDetector {
    private val logger = LoggerFactory.getLogger()

    /**
     * Assigning this field directly does not reach the scanner; setConfig updates both.
     */
    internal var config: BarcodeScannerConfig = BarcodeScannerConfig()
    private val enabled = AtomicBoolean(true)
    /**
     * Built once from the default config; later changes reach it only through updateConfig.
     */
    private val scanner = BarcodeScanner(config.toCore())

    private val sapManager: SapManager = SapManagers.get()

    /**
     * The scanner is updated before the field is stored, so if updateConfig throws, the field
     * keeps the old config.
     */
    override fun setConfig(config: BarcodeScannerConfig) {
        scanner.updateConfig(config.toCore())

        this.config = config
    }

    override fun modifyConfig(mutatingFunc: BarcodeScannerConfigBuilder.() -> Unit) {
        // The builder starts from the current config, so fields the lambda does not touch keep
        // their present values.
        val builder = BarcodeScannerConfigBuilder(config)
        builder.apply(mutatingFunc)
        setConfig(builder.build())
    }

    /**
     * compareAndSet(false, false) never changes the flag and succeeds only when it is false, so
     * here it acts as a plain read: disabled scanning returns null before the license is checked.
     */
    override fun detectFromBitmap(bitmap: Bitmap, frameOrientation: Int) =
        if (enabled.compareAndSet(false, false)) null
        else if (!sapManager.checkLicenseStatus(LicenseFeature.Barcode)) null
        else scanner.scanBitmap(bitmap, frameOrientation).toScanningResult { bitmap }

    override fun detectFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int
    ): BarcodeScanningResult? {
        // A null finderRect makes the full overload scan the whole frame.
        return detectFromNv21(
            nv21,
            width,
            height,
            frameOrientation,
            null
        )
    }

    override fun detectFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int,
        finderRect: Rect?
    ): BarcodeScanningResult? {
        // Frames passed without an explicit mode are scanned as live camera frames.
        return detectFromNv21(
            nv21,
            width,
            height,
            frameOrientation,
            finderRect,
            true
        )
    }

    override fun detectFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int,
        finderRect: Rect?,
        isLive: Boolean
    ): BarcodeScanningResult? {
        return if (enabled.compareAndSet(false, false))
            null else {
            if (sapManager.checkLicenseStatus(LicenseFeature.Barcode)) {
                // With a rect, only that region of the frame is scanned; otherwise the whole NV21
                // buffer is scanned.
                val result = if (finderRect != null) {
                    // Handle finder rect.
                    scanner.scanNv21InRect(
                        nv21,
                        finderRect,
                        width,
                        height,
                        frameOrientation,
                        isLive
                    )
                } else {
                    // Without finder rect.
                    scanner.scanNv21(
                        nv21,
                        width,
                        height,
                        frameOrientation,
                        isLive
                    )
                }
                // The NV21-to-bitmap conversion runs only if accepted items remain and
                // saveCameraPreviewFrame is set.
                result.toScanningResult {
                    PreviewImageUtil.convertNV21ToBitmap(nv21, width, height, frameOrientation)
                }
            } else null
        }
    }

    override fun detectFromJpeg(jpeg: ByteArray, frameOrientation: Int) =
        if (enabled.compareAndSet(false, false)) null
        else if (!sapManager.checkLicenseStatus(LicenseFeature.Barcode)) null
        else scanner.scanJpeg(jpeg, frameOrientation).toScanningResult {
            // The JPEG is decoded a second time, and only when a preview frame is requested.
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        }

    override fun detectFromRgba(
        img: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int
    ) = if (enabled.compareAndSet(false, false)) null
    else if (!sapManager.checkLicenseStatus(LicenseFeature.Barcode)) null
    else scanner.scanRgba(img, width, height, frameOrientation).toScanningResult {
        // The bytes are copied into an ARGB_8888 bitmap. Android requires the buffer to hold at
        // least width*height*4 bytes, so 640x480 needs 1,228,800.
        val bitmap =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val buffer = ByteBuffer.wrap(img)
        bitmap.copyPixelsFromBuffer(buffer)
        bitmap
    }

    /**
     * Takes effect on the next detect call; calls already past the flag check finish normally.
     */
    override fun enableBarcodeScan(enabled: Boolean) {
        this.enabled.set(enabled)
    }

    /**
     * Returns null for a null result, an unsuccessful result, or one whose items are all filtered
     * out. The lambda is invoked at most once.
     */
    private fun BarcodeScannerResult?.toScanningResult(
        previewFrameProvider: () -> Bitmap
    ): BarcodeScanningResult? {

        // accept only not null and success.
        return if (this != null && this.success) {
            val detectedBarcodes = this.detectedBarcodes
            val barcodeItems = detectedBarcodes
                .filter { isAcceptedItem(it) }
                .map {
                    // Float points are truncated toward zero by toInt, so 12.7 becomes 12.
                    val resultPoints = it.pointsList.map { point ->
                        ResultPoint(point.x.toInt(), point.y.toInt())
                    }
                    // numBits counts whole bytes, so 13 raw bytes give 104.
                    io.gallero.sdk.barcode.entity.BarcodeItem(
                        text = it.rawString,
                        rawBytes = it.rawBytes,
                        numBits = it.rawBytes.size * 8,
                        resultPoints = resultPoints.toTypedArray(),
                        barcodeFormat = it.type.toSdk(),
                        formattedResult = it.formattedResult,
                        formattedData = null,
                        image = it.image,
                        metadata = it.metadata.mapKeys { metadataKey -> metadataKey.key.toSdk() }
                    )
                }
            // When every detected item is rejected, callers get the same null as when nothing was
            // detected.
            if (barcodeItems.isEmpty()) return null
            var previewBitmap: Bitmap? = null
            if (config.saveCameraPreviewFrame) {
                previewBitmap = previewFrameProvider.invoke()
            }
            if (previewBitmap != null) {
                BarcodeScanningResult(
                    barcodeItems,
                    previewFrame = previewBitmap
                )
            } else {
                BarcodeScanningResult(barcodeItems)
            }
        } else {
            null
        }
    }

    /**
     * An empty accepted list accepts every item. Otherwise an item passes only if its formatted
     * result's document format equals the stringId of one accepted format.
     */
    private fun isAcceptedItem(item: BarcodeItem): Boolean {
        if (config.acceptedDocumentFormats.isEmpty())
            return true
        for (format in config.acceptedDocumentFormats) {
            if (format.stringId == item.formattedResult?.documentFormat) {
                return true
            }
        }
        return false
    }

}
