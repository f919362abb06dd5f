/*
 * Exercises the barcode frame handlers on one NV21 preview frame that holds a QR code. The SDK is
 * initialized before each test with no licence key, so detection inside the handlers ends in a
 * licence failure. The detector handler passes that failure to its result handlers, while the
 * counter handler runs the detector only after performSingleShotDetection. The last test scans the
 * frame with the engine directly and pushes the result through a handler subclass, checking that
 * the filter is applied and that a disabled handler delivers nothing.
 */
package io.gallero.sdk.barcode

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import camera.FrameHandler
import camera.ScanResult
import com.google.zxing.MultiFormatWriter
import io.gallero.barcodescanner.BarcodeScanner
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.LicenseException
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScannerConfig
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.ResultPoint
import io.gallero.sdk.barcode.entity.toSdk
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import manager.SapManagers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BarcodeFrameHandlerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val width = 480
    private val height = 240

    /** A preview frame (NV21) with a QR code drawn by ZXing's writer in its middle. */
    private val frame: FrameHandler.PreviewFrame by lazy {
        // The 160 x 160 matrix is painted one pixel per cell from (160, 40), which centres it in
        // the 480 x 240 frame: (480 - 160) / 2 = 160 and (240 - 160) / 2 = 40.
        val matrix = MultiFormatWriter().encode("gallero-4711", com.google.zxing.BarcodeFormat.QR_CODE, 160, 160)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val black = Paint().apply { color = Color.BLACK }
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            if (matrix[x, y]) canvas.drawRect(160f + x, 40f + y, 161f + x, 41f + y, black)
        }
        // The bitmap is converted to the NV21 layout of camera frames, with orientation 0.
        FrameHandler.PreviewFrame(CameraImageUtils.bitmapToNv21(bitmap, width, height), width, height, 0, null, null, 0, 0)
    }

    @Before
    fun startSdk() {
        // Runs before each test and sets no key, which the licence-failure assertions rely on.
        GalleroSDKInitializer().initialize(app)
    }

    @Test
    fun detectorHandlerAttachedToTheCameraDeliversTheLicenceFailureOnAFrame() {
        val cameraView = GalleroCameraContainerView(app)
        // attach builds the handler and registers it with the camera view, which hands it back
        // when asked by class.
        val handler = BarcodeDetectorFrameHandler.attach(cameraView, DefaultGalleroBarcodeDetector())
        assertSame(handler, cameraView.getAttachedFrameHandler(BarcodeDetectorFrameHandler::class.java))
        val results = mutableListOf<ScanResult<BarcodeScanningResult?, LicenseException>>()
        // The handler records every result and returns false, so it does not claim it.
        handler.addResultHandler { results.add(it); false }

        // With the only handler not claiming the failed result, processFrame returns false.
        assertFalse(handler.processFrame(frame))

        val failure = results.single() as ScanResult.FailureResult
        // The failure's message must equal the licence status description read back from the
        // manager.
        assertEquals(SapManagers.get().licenseStatus.description, failure.error.message)
    }

    @Test
    fun counterHandlerDetectsOnlyAfterASingleShotRequestAndTellsTheViewHandlerToo() {
        val handler = BarcodeCounterFrameHandler(DefaultGalleroBarcodeDetector())
        val seen = mutableListOf<String>()
        // viewHandler is kept apart from the handlers added with addResultHandler, and the
        // expected order below shows it is told first.
        handler.viewHandler = BarcodeCounterFrameHandler.ResultHandler { seen.add("view:${it::class.simpleName}"); true }
        handler.addResultHandler { seen.add("handler:${it::class.simpleName}"); false }

        // Before a single-shot request, the counter handler runs no detection, so neither handler
        // hears anything.
        assertFalse(handler.processFrame(frame))
        assertTrue(seen.isEmpty())

        handler.performSingleShotDetection()
        handler.processFrame(frame)
        // The second frame after the request adds nothing: the expected list has one entry per
        // handler, and the handler ends up disabled.
        handler.processFrame(frame)
        assertEquals(listOf("view:FailureResult", "handler:FailureResult"), seen)
        assertFalse(handler.isEnabled())
    }

    @Test
    fun engineResultPassesTheFilterAndReachesTheResultHandlers() {
        // Runs the scanning engine straight on the frame's NV21 data, so a decoded code is
        // available even though the SDK's own detection fails the licence check.
        val engineResult = BarcodeScanner(BarcodeScannerConfig().toCore())
            .scanNv21(frame.nv21, frame.width, frame.height, frame.orientation, true)!!
        // Maps each engine barcode into the SDK's BarcodeItem: numBits counts 8 bits per raw byte,
        // and corner points are truncated to whole pixels.
        val scanned = BarcodeScanningResult(engineResult.detectedBarcodes.map {
            BarcodeItem(
                text = it.rawString, rawBytes = it.rawBytes, numBits = it.rawBytes.size * 8,
                resultPoints = it.pointsList.map { p -> ResultPoint(p.x.toInt(), p.y.toInt()) }.toTypedArray(),
                barcodeFormat = it.type.toSdk(), metadata = emptyMap()
            )
        })
        // The subclass lets the test run applyFilter and then dispatchResult on a result it
        // supplies.
        val handler = object : BarcodeDetectorFrameHandler(DefaultGalleroBarcodeDetector()) {
            fun deliver(result: BarcodeScanningResult?) = dispatchResult(ScanResult.SuccessResult(applyFilter(result)))
        }
        val values = mutableListOf<BarcodeScanningResult?>()
        // Returning true claims the result, which is why deliver returns true below.
        handler.addResultHandler { (it as? ScanResult.SuccessResult)?.let { s -> values.add(s.value) }; true }

        assertTrue(handler.deliver(scanned))
        val item = values.single()!!.barcodeItems.single()
        assertEquals("gallero-4711", item.text)
        assertEquals(BarcodeFormat.QR_CODE, item.barcodeFormat)

        handler.setBarcodeFilter(BarcodeExtensionsFilter())
        handler.deliver(scanned)
        // A QR code carries no extension, so the extensions filter drops it, yet a result with an
        // empty list still reaches the handler.
        assertTrue(values.last()!!.barcodeItems.isEmpty())

        handler.setEnabled(false)
        // A disabled handler does not dispatch: deliver returns false and no third value is
        // recorded.
        assertFalse(handler.deliver(scanned))
        assertEquals(2, values.size)
    }
}
