/*
 * Drives the MRZ scanner screen under Robolectric, from its Intent to the result Intent it
 * returns. open builds the activity with a default configuration and drains the main looper. Each
 * test then feeds either the camera view or a frame handler, and waits with idleUntil until the
 * activity is finishing. One path ends with RESULT_OK and the parsed document, and the other ends
 * with a result that extractResult reports as licence-invalid.
 */
package io.gallero.sdk.ui.view.mrz

import android.app.Activity
import android.app.Application
import android.os.Looper
import camera.FrameHandler
import camera.ScanResult
import io.gallero.mrzscanner.MRZRecognizer
import io.gallero.mrzscanner.MRZRecognizerTest
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.mrzscanner.MRZScannerFrameHandler
import io.gallero.sdk.ui.mrz.R
import io.gallero.sdk.ui.view.barcode.idleUntil
import io.gallero.sdk.ui.view.mrz.configuration.MRZScannerConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MRZScannerActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun initialiseSdk() {
        GalleroSDKInitializer().initialize(app)
    }

    /**
     * Drains the main looper after setup, so work posted while the screen was created has run
     * before a test looks up its views.
     */
    private fun open(): MRZScannerActivity =
        Robolectric.buildActivity(MRZScannerActivity::class.java, MRZScannerActivity.newIntent(app, MRZScannerConfiguration()))
            .setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun theSameReadingInTwoFramesEndsTheScreenWithTheDocumentInRtuResult() {
        val reading = MRZRecognizer().parseMRZString("${MRZRecognizerTest.TD3_1}\n${MRZRecognizerTest.TD3_2}")
        val activity = open()
        val cameraView = activity.findViewById<MRZCameraView>(R.id.mrzCameraView)!!

        // Behind the licence check: the frame handler's result handler gets the engine's reading.
        cameraView.handle(ScanResult.SuccessResult(reading))
        // A single reading must not end the screen. Idling here runs whatever the first result
        // posted, so the isFinishing check sees its full effect.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        cameraView.handle(ScanResult.SuccessResult(reading))

        // The same reading arriving a second time is what finishes the screen. idleUntil keeps the
        // looper running until that happens.
        assertTrue(idleUntil { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // extractResult decodes the result Intent. The reading must come back equal to the parsed
        // one, and its surname field is looked up by type name.
        val result = MRZScannerActivity.extractResult(Activity.RESULT_OK, shadowOf(activity).resultIntent).result!!
        assertEquals(reading, result)
        assertEquals("MUSTERMANN", result.document!!.fields.first { it.type.name == "Surname" }.value?.text)
    }

    @Test
    fun aFrameFailingTheLicenceCheckEndsTheScreenWith501() {
        val activity = open()
        val cameraView = activity.findViewById<MRZCameraView>(R.id.mrzCameraView)!!
        // Attaches a new frame handler to the camera view's camera, built on the view model's
        // scanner, so that processFrame goes through the licence check.
        val frameHandler = MRZScannerFrameHandler.attach(cameraView.cameraBinding.galleroCameraView, cameraView.cameraViewModel.scanner)

        // A zero-filled buffer sized for NV21 at 64 x 48 (64 * 48 * 3 / 2 = 4608 bytes), with no
        // finder rectangle.
        frameHandler.processFrame(FrameHandler.PreviewFrame(ByteArray(64 * 48 * 3 / 2), 64, 48, 0, null, null, 0, 0))

        assertTrue(idleUntil { activity.isFinishing })
        // Only the result code is passed, with a null Intent, and that is enough for
        // isLicenseInvalid.
        assertTrue(MRZScannerActivity.extractResult(shadowOf(activity).resultCode, null).isLicenseInvalid)
    }
}
