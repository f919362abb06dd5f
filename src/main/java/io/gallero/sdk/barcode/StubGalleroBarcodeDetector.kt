/*
 * Implements the detector interface without scanning anything. Each detect method only asks the
 * optional license manager about the barcode feature, ignores the answer and returns null.
 * Enabling, setConfig and modifyConfig do nothing, so configuration never changes any outcome.
 */
package io.gallero.sdk.barcode

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.entity.BarcodeScannerConfig
import io.gallero.sdk.barcode.entity.BarcodeScannerConfigBuilder
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import license.LicenseFeature

/**
 * Stub Implementation of [GalleroBarcodeDetector].
 * Barcode Detector does *nothing*, besides accepting calls :)
 * The only actual thing is the license check, every call delegates
 * a check to the central sap manager to see whether the license is valid or not.
 */
internal class StubGalleroBarcodeDetector(
    val sapManager: SapManager?
) : GalleroBarcodeDetector {

    /**
     * Returns null whatever the license status, so callers cannot tell a refused license from an
     * empty scan.
     */
    override fun detectFromBitmap(
        bitmap: Bitmap,
        frameOrientation: Int
    ): BarcodeScanningResult? {
        // When sapManager is null, the safe call skips the check entirely.
        sapManager?.checkLicenseStatus(LicenseFeature.Barcode)
        return null
    }

    /**
     * Same pattern as every other detect method here: check, discard, return null.
     */
    override fun detectFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int
    ): BarcodeScanningResult? {
        sapManager?.checkLicenseStatus(LicenseFeature.Barcode)
        return null
    }

    override fun detectFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int,
        finderRect: Rect?
    ): BarcodeScanningResult? {
        sapManager?.checkLicenseStatus(LicenseFeature.Barcode)
        return null
    }

    override fun detectFromNv21(
        nv21: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int,
        finderRect: Rect?,
        isLive: Boolean
    ): BarcodeScanningResult? {
        sapManager?.checkLicenseStatus(LicenseFeature.Barcode)
        return null
    }

    override fun detectFromJpeg(
        jpeg: ByteArray,
        frameOrientation: Int
    ): BarcodeScanningResult? {
        sapManager?.checkLicenseStatus(LicenseFeature.Barcode)
        return null
    }

    override fun detectFromRgba(
        img: ByteArray,
        width: Int,
        height: Int,
        frameOrientation: Int
    ): BarcodeScanningResult? {
        sapManager?.checkLicenseStatus(LicenseFeature.Barcode)
        return null
    }

    /**
     * The enabled state is not stored; detect calls behave the same either way.
     */
    override fun enableBarcodeScan(enabled: Boolean) = Unit

    /**
     * The config is dropped and never read.
     */
    override fun setConfig(config: BarcodeScannerConfig) = Unit

    /**
     * The lambda is never invoked, so any side effects inside it do not happen.
     */
    override fun modifyConfig(mutatingFunc: BarcodeScannerConfigBuilder.() -> Unit) = Unit
}
