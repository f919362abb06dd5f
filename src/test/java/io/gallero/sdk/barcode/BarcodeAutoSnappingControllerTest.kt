/*
 * Feeds barcode results to the auto-snapping controller through a frame handler subclass and
 * records the pictures it asks the camera view for. One timeline covers every rule: results are
 * ignored until the camera state listener reports resume, and a first detection arms the timer. A
 * later detection past the interval snaps, no new snap starts while one awaits its picture
 * callback, an auto-snapping callback returning true takes a snap over, and setSensitivity changes
 * the interval.
 */
package io.gallero.sdk.barcode

import android.app.Application
import android.os.Looper
import camera.CaptureInfo
import camera.ScanResult
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BarcodeAutoSnappingControllerTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /** The camera's part: records the pictures the controller asks for. */
    private class RecordingCameraView(app: Application) : GalleroCameraContainerView(app) {
        // Each entry is the doAutoFocus and cropAndRotateByExif pair passed to takePicture.
        val pictures = mutableListOf<Pair<Boolean, Boolean>>()
        override fun takePicture(doAutoFocus: Boolean, cropAndRotateByExif: Boolean) {
            pictures.add(doAutoFocus to cropAndRotateByExif)
        }
    }

    private class TestFrameHandler : BarcodeDetectorFrameHandler(DefaultGalleroBarcodeDetector()) {
        /**
         * Builds one QR item per text and dispatches them as a successful result; called with no
         * texts, the result holds an empty list.
         */
        fun deliver(vararg texts: String) {
            val items = texts.map { BarcodeItem(it, it.toByteArray(), emptyArray(), BarcodeFormat.QR_CODE, emptyMap()) }
            dispatchResult(ScanResult.SuccessResult(BarcodeScanningResult(items)))
        }
    }

    /**
     * The clock moves first, so the controller sees the new time when the block delivers. Idling
     * afterwards runs any work the delivery posted to the main thread.
     */
    private fun after(ms: Long, block: () -> Unit) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
        block()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun snapsOnASecondDetectionOnceTheIntervalHasPassedWhileResumed() {
        GalleroSDKInitializer().initialize(app)
        val cameraView = RecordingCameraView(app)
        val frameHandler = TestFrameHandler()
        val controller = BarcodeAutoSnappingController.attach(cameraView, frameHandler)

        after(5_000) { frameHandler.deliver("a") }          // not resumed: ignored
        controller.CameraStateListener().onResume()
        after(10) { frameHandler.deliver("a") }             // first detection only arms the timer
        after(500) { frameHandler.deliver("a") }            // within the 1 s interval
        after(10) { frameHandler.deliver() }                // no barcode
        assertEquals(emptyList<Pair<Boolean, Boolean>>(), cameraView.pictures)

        after(600) { frameHandler.deliver("a") }            // 1.1 s after arming: snap
        // The expected pair shows the snap asks for no autofocus and for cropping and rotation by
        // EXIF.
        assertEquals(listOf(false to true), cameraView.pictures)

        after(5_000) { frameHandler.deliver("b") }          // a snap is still pending: no second one
        // Reporting the picture as taken ends the pending snap, so a later detection may snap
        // again.
        controller.PictureTakenCallback().onPictureTaken(ByteArray(0), CaptureInfo(0))
        controller.setAutoSnappingCallback(object : BarcodeAutoSnappingController.AutoSnappingCallback {
            override fun onAutoSnapping() = true
        })
        after(5_000) { frameHandler.deliver("b") }          // the callback takes the snap over
        // The count stays at 1 because the callback's true kept the camera from taking a picture.
        assertEquals(1, cameraView.pictures.size)

        controller.PictureTakenCallback().onPictureTaken(ByteArray(0), CaptureInfo(0))
        controller.setAutoSnappingCallback(null)
        controller.setSensitivity(0.75f)                    // (1 - 0.75) * 3000 = 750 ms
        // Only 700 ms have passed since the last delivery, under the 750 ms interval, so no
        // picture is expected yet.
        after(700) { frameHandler.deliver("c") }
        assertEquals(1, cameraView.pictures.size)
        // 100 ms more makes 800 ms, past 750 ms, and the second picture is taken.
        after(100) { frameHandler.deliver("c") }
        assertEquals(2, cameraView.pictures.size)
    }
}
