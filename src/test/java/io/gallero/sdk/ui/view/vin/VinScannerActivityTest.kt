/*
 * Tests the VIN scanner screen end to end under Robolectric. open builds the activity with a
 * default configuration and idles the main looper for 100 ms. It returns the activity together
 * with the VinScanFrameHandler that its camera view attached. A test then hands that handler
 * either a finished engine reading or a raw drawn frame, and waits until the activity is
 * finishing. The reading ends the screen with RESULT_OK and the VIN, and the raw frame ends it
 * with a licence-invalid result.
 */
package io.gallero.sdk.ui.view.vin

import android.app.Activity
import android.app.Application
import android.os.Looper
import camera.FrameHandler
import camera.ScanResult
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui.view.barcode.idleUntil
import io.gallero.sdk.ui.view.vin.configuration.VinScannerConfiguration
import io.gallero.sdk.ui.vin.R
import io.gallero.vin.FINDER
import io.gallero.vin.drawnFrame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vin.scanner.NativeVinScanAdapter
import vin.scanner.VinScanFrameHandler
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VinScannerActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun initialiseSdk() {
        GalleroSDKInitializer().initialize(app)
    }

    /** The screen opened from its Intent, and the frame handler that its camera view attached. */
    private fun open(): Pair<VinScannerActivity, VinScanFrameHandler> {
        val activity = Robolectric.buildActivity(VinScannerActivity::class.java, VinScannerActivity.newIntent(app, VinScannerConfiguration()))
            .setup().get()
        // Past the shake pause (no move yet) that holds results back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val cameraView = activity.findViewById<VinScannerCameraView>(R.id.vinScannerCameraView)!!
        // getAttachedFrameHandler looks the handler up by its class. The non-null assertion makes
        // open fail at once if the view attached none.
        return activity to cameraView.binding.galleroCameraView.getAttachedFrameHandler(VinScanFrameHandler::class.java)!!
    }

    @Test
    fun aValidatedReadingEndsTheScreenWithTheVinInRtuResult() {
        val (activity, frameHandler) = open()
        // Behind the licence check: the engine reads a drawn frame twice (its vote), the handler hands the reading on.
        val engine = NativeVinScanAdapter()
        val frame = drawnFrame("1HGCM82633A004352")
        // This first scan's result is thrown away. It only gives the engine its first vote, so the
        // second scan of the same frame can come back validated.
        engine.scan(frame, 960, 540, 0, FINDER)
        // handleResult is called directly rather than processFrame, so the reading reaches the
        // screen's result handling without a licence check.
        frameHandler.handleResult(ScanResult.SuccessResult(engine.scan(frame, 960, 540, 0, FINDER)!!))

        assertTrue(idleUntil { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = VinScannerActivity.extractResult(Activity.RESULT_OK, shadowOf(activity).resultIntent).result!!
        // The returned VIN must match the drawn text exactly and keep the engine's validation
        // flag.
        assertEquals("1HGCM82633A004352", result.rawText)
        assertTrue(result.validationSuccessful)
    }

    @Test
    fun aFrameWithoutAValidLicenceEndsTheScreenWith501() {
        val (activity, frameHandler) = open()
        // A drawn 960 x 540 frame with FINDER as the finder rectangle. processFrame checks the
        // licence first, and here the screen ends as licence-invalid instead of reading the VIN.
        frameHandler.processFrame(FrameHandler.PreviewFrame(drawnFrame("1HGCM82633A004352"), 960, 540, 0, FINDER, null, 0, 0))

        assertTrue(idleUntil { activity.isFinishing })
        // extractResult is given only the result code, with no Intent.
        assertTrue(VinScannerActivity.extractResult(shadowOf(activity).resultCode, null).isLicenseInvalid)
    }
}
