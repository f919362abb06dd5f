/*
 * Places the scan-and-count view in an activity with an SDK initialized without a key, then drives
 * its counter frame handler by hand. It checks that a scanAndCount request makes only the
 * following frame run detection, and that the licence failure reaches the view's callback without
 * any barcode being counted.
 */
package io.gallero.sdk.barcode.ui

import android.os.Looper
import androidx.activity.ComponentActivity
import camera.FrameHandler
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.barcode.BarcodeCounterFrameHandler
import io.gallero.sdk.barcode.DefaultGalleroBarcodeDetector
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BarcodeScanAndCountViewTest {

    @Test
    fun scanAndCountOnTheNextFrameReportsTheLicenceErrorWithoutCounting() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        GalleroSDKInitializer().initialize(activity.application)
        val view = BarcodeScanAndCountView(activity)
        activity.setContentView(view)
        val events = mutableListOf<String>()
        view.initCamera()
        view.initDetectionBehavior(DefaultGalleroBarcodeDetector(), object : IBarcodeScanCountViewCallback {
            override fun onCameraOpen() { events.add("open") }
            override fun onScanAndCountStarted() { events.add("started") }
            override fun onScanAndCountFinished(barcodes: List<BarcodeItem>) { events.add("finished") }
            override fun onLicenseError() { events.add("licence") }
        })
        // The counter handler is looked up through the camera view inside the scan-and-count
        // layout, which is where the view attached it.
        val cameraView = view.findViewById<GalleroCameraContainerView>(io.gallero.sdk.barcode.R.id.gallero_camera_view)!!
        val counter = cameraView.getAttachedFrameHandler(BarcodeCounterFrameHandler::class.java)!!
        // 640 * 480 * 3 / 2 = 460800 bytes: a full luma plane plus a half-size interleaved chroma
        // plane, all zero.
        val frame = FrameHandler.PreviewFrame(ByteArray(640 * 480 * 3 / 2), 640, 480, 90, null, null, 0, 0)

        counter.processFrame(frame)                         // live frames are not counted
        view.getViewController().scanAndCount()
        counter.processFrame(frame)                         // the single shot
        counter.processFrame(frame)
        // The callback events are expected only after the main looper runs its pending work.
        shadowOf(Looper.getMainLooper()).idle()

        // Only the start and the licence error are reported; neither the open nor the finished
        // callback fires in this run.
        assertEquals(listOf("started", "licence"), events)
        assertTrue(view.getCountedBarcodes().isEmpty())
    }
}
