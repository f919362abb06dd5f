/*
 * Opens the text data scanner screen for one step whose pattern is "??-####" and checks that the
 * finder shows the step's guidance text. The test then takes the recognizer from the screen's own
 * view model, reads a drawn plate frame with it, and hands the reading to the attached frame
 * handler from a separate thread. The screen must finish with RESULT_OK and exactly one result
 * whose text matches and whose confidence is above 0.5.
 */
package io.gallero.sdk.ui.view.generictext

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import camera.ScanResult
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui.generictext.R
import io.gallero.sdk.ui.view.barcode.idleUntil
import io.gallero.sdk.ui.view.generictext.configuration.TextDataScannerConfiguration
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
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
import textrecognition.GenericTextFrameHandler
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TextDataScannerActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun initialiseSdk() {
        GalleroSDKInitializer().initialize(app)
    }

    @Test
    fun aValidReadingOfTheStepEndsTheScreenWithTheStepResultInRtuResult() {
        val step = TextDataScannerStep(stepTag = "plate", title = "Plate", guidanceText = "Scan the plate", pattern = "??-####")
        val activity = Robolectric.buildActivity(TextDataScannerActivity::class.java,
            TextDataScannerActivity.newIntent(app, TextDataScannerConfiguration(step))).setup().get()
        // Past the shake pause (no move yet) that holds results back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val cameraView = activity.findViewById<TextDataCameraView>(R.id.genericTextCameraView)!!
        assertEquals("Scan the plate", cameraView.descriptionBinding.finderDescription.text.toString())
        val frameHandler = cameraView.binding.galleroCameraView.getAttachedFrameHandler(GenericTextFrameHandler::class.java)!!

        // Behind the licence check: the screen's recognizer (set to the step's pattern) reads a drawn
        // frame twice (its vote), the frame handler hands the reading on from a frame thread.
        val recognizer = ViewModelProvider(activity, activity.factory)[TextDataScannerCameraViewModel::class.java].scanner
        // The first read's result is dropped; only the second one, which must be non-null, is
        // handed on.
        recognizer.scanNv21(drawnFrame("KA-4711"), 960, 540, 0, FINDER)
        val reading = recognizer.scanNv21(drawnFrame("KA-4711"), 960, 540, 0, FINDER)!!
        // The result arrives off the main thread, so the screen can finish only through work it
        // posts to the main looper, which idleUntil runs.
        thread { frameHandler.handleResult(ScanResult.SuccessResult(reading)) }

        assertTrue(idleUntil { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // single() fails unless there is exactly one result, matching the single configured step.
        val result = TextDataScannerActivity.extractResult(Activity.RESULT_OK, shadowOf(activity).resultIntent).result!!.single()
        assertEquals("KA-4711", result.text)
        assertTrue(result.confidence > 0.5)
    }
}
