/*
 * Checks that an SDK BarcodeScannerConfig, converted with toCore, steers one core BarcodeScanner
 * through successive updateConfig calls on the same frame. The default config finds the drawn
 * EAN-13. A minimum text length above its 13 digits makes the scan fail, and so does a QR-only
 * format list. An empty MSI-Plessey checksum set still scans.
 */
package io.gallero.sdk.barcode

import com.google.zxing.oned.EAN13Writer
import io.gallero.barcodescanner.BarcodeScanner
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScannerConfig
import io.gallero.sdk.barcode.entity.BarcodeScannerConfigBuilder
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm
import io.gallero.sdk.barcode.entity.toSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.EnumSet

@RunWith(RobolectricTestRunner::class)
class BarcodeScannerConfigMapperTest {

    /** NV21 of a 400 x 200 frame with an EAN-13 drawn 2 px a module. */
    private val nv21 = ByteArray(400 * 300) { 128.toByte() }.also { frame ->
        val matrix = EAN13Writer().encode("4006381333931", com.google.zxing.BarcodeFormat.EAN_13, 0, 80)
        for (y in 0 until 200) for (x in 0 until 400) {
            // Each module covers two pixels, so pixel x reads module (x − 40) / 2. The bars start
            // 40 px in and span rows 60 to 139.
            val black = x in 40 until 40 + matrix.width * 2 && y in 60 until 140 && matrix[(x - 40) / 2, y - 60]
            frame[y * 400 + x] = if (black) 0 else 0xFF.toByte()
        }
    }

    @Test
    fun sdkConfigDrivesTheScannersFormatsAndTextLength() {
        val scanner = BarcodeScanner(BarcodeScannerConfig().toCore())
        val item = scanner.scanNv21(nv21, 400, 200, 0, false)!!.detectedBarcodes.single()
        assertEquals(BarcodeFormat.EAN_13, item.type.toSdk())

        val longTexts = BarcodeScannerConfigBuilder(BarcodeScannerConfig())
            .modifyAdditionalConfig { setMinimumTextLength(14) }.build()
        // 14 is one more than the 13 digits encoded, so the same frame must now fail.
        scanner.updateConfig(longTexts.toCore())
        assertFalse(scanner.scanNv21(nv21, 400, 200, 0, false)!!.success)

        scanner.updateConfig(BarcodeScannerConfig(barcodeFormats = listOf(BarcodeFormat.QR_CODE)).toCore())
        assertFalse(scanner.scanNv21(nv21, 400, 200, 0, false)!!.success)

        // No MSI-Plessey checksum chosen maps like any other config.
        val noChecksum = BarcodeScannerConfigBuilder(BarcodeScannerConfig())
            .modifyAdditionalConfig { setMsiPlesseyChecksumAlgorithms(EnumSet.noneOf(MSIPlesseyChecksumAlgorithm::class.java)) }.build()
        scanner.updateConfig(noChecksum.toCore())
        assertTrue(scanner.scanNv21(nv21, 400, 200, 0, false)!!.success)
    }
}
