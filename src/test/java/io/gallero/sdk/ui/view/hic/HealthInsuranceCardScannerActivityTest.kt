/*
 * Opens the health insurance card scanner screen through its Intent under Robolectric and drives
 * it with recognition results instead of a camera. A real recognizer reading of a drawn card back,
 * handed to the camera view, must finish the screen with RESULT_OK and fields equal to the drawn
 * values. A FAILED_DETECTION result must show its hint and keep the screen open. Two screens, each
 * reading through its own frame handler's scanner, must give the second screen exactly its own
 * values with status INCOMPLETE_VALIDATION. A raw preview frame passed to the frame handler must
 * end the screen with a code extractResult reports as licence-invalid.
 */
package io.gallero.sdk.ui.view.hic

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import camera.FrameHandler
import camera.ScanResult
import io.gallero.hicscanner.HICRecognizer
import io.gallero.hicscanner.HICRecognizerTest
import io.gallero.hicscanner.model.HealthInsuranceCardDetectionStatus
import io.gallero.hicscanner.model.HealthInsuranceCardFieldType
import io.gallero.hicscanner.model.HealthInsuranceCardFieldType.DATE_OF_BIRTH
import io.gallero.hicscanner.model.HealthInsuranceCardFieldType.SURNAME
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.hicscanner.HealthInsuranceCardScannerFrameHandler
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.ui.ehic.R
import io.gallero.sdk.ui.view.hic.configuration.HealthInsuranceCardScannerConfiguration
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
class HealthInsuranceCardScannerActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun initialiseSdk() {
        GalleroSDKInitializer().initialize(app)
    }

    private fun open(): HealthInsuranceCardScannerActivity = Robolectric.buildActivity(
        HealthInsuranceCardScannerActivity::class.java,
        HealthInsuranceCardScannerActivity.newIntent(app, HealthInsuranceCardScannerConfiguration())
    ).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Idles the main looper and checks, up to 300 rounds with a 10 ms sleep between them, so it
     * gives up after at least about 3 s.
     */
    private fun until(check: () -> Boolean): Boolean {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return true
            Thread.sleep(10)
        }
        return false
    }

    private fun HealthInsuranceCardScannerActivity.cameraView() =
        findViewById<HealthInsuranceCardCameraView>(R.id.hicCameraView)!!

    @Test
    fun aSuccessReadingOfADrawnCardEndsTheScreenWithTheCardInRtuResult() {
        val values = HICRecognizerTest.VALUES
        // The reading is made on the test thread from a drawn card-back bitmap before the screen
        // exists, with 0 passed as the second argument.
        val reading = HICRecognizer(HICRecognizerTest.TESSDATA).detectAndRecognizeFromBitmap(HICRecognizerTest.cardBack(values), 0)
        val activity = open()

        // Behind the licence check: the frame handler's result handler (the camera view) gets the reading.
        activity.cameraView().handle(ScanResult.SuccessResult(reading))

        assertTrue(until { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = HealthInsuranceCardScannerActivity.extractResult(Activity.RESULT_OK, shadowOf(activity).resultIntent).result!!
        assertEquals(HealthInsuranceCardDetectionStatus.SUCCESS, result.status)
        // associate maps each field's type to its value, so equality needs every drawn field read
        // with its exact value and no extra fields.
        assertEquals(values, result.fields.associate { it.type to it.value })
    }

    @Test
    fun aFailedDetectionShowsItsHintAndKeepsScanning() {
        val activity = open()

        activity.cameraView().handle(ScanResult.SuccessResult(
            HealthInsuranceCardRecognitionResult(emptyList(), HealthInsuranceCardDetectionStatus.FAILED_DETECTION)))

        val hint = activity.findViewById<TextView>(R.id.finder_description)!!
        assertTrue(until { hint.text.toString() == app.getString(R.string.gallero_sdk_hic_failed_detection) })
        // This is checked only after the hint is shown, so a finish caused by the same result
        // would already have been posted and seen here.
        assertFalse(activity.isFinishing)
    }

    private fun HealthInsuranceCardScannerActivity.frameHandler() = cameraView().cameraBinding.galleroCameraView
        .getAttachedFrameHandler(HealthInsuranceCardScannerFrameHandler::class.java)!!

    @Test
    fun eachScreenReadsItsCardAfreshOnTheSdksScanner() {
        // Adding pairs to a map replaces existing keys, so this is VALUES with only SURNAME and
        // DATE_OF_BIRTH changed.
        val second = HICRecognizerTest.VALUES + (SURNAME to "SONNENBERG") + (DATE_OF_BIRTH to "31/02/1964")
        fun readOnANewScreen(values: Map<HealthInsuranceCardFieldType, String>): HealthInsuranceCardRecognitionResult {
            val bitmap = HICRecognizerTest.cardBack(values)
            // Behind the licence check: the scanner of the screen's frame handler reads the frame.
            return open().frameHandler().scanner.recognizeFromNV21(
                CameraImageUtils.bitmapToNv21(bitmap, bitmap.width, bitmap.height), bitmap.width, bitmap.height, 0, null)
        }

        // The first screen's read only has to run before the second one; its result is not
        // checked.
        readOnANewScreen(HICRecognizerTest.VALUES)
        val result = readOnANewScreen(second)

        assertEquals(HealthInsuranceCardDetectionStatus.INCOMPLETE_VALIDATION, result.status)
        // An exact match with the second values shows that nothing from the first screen's read
        // carried over.
        assertEquals(second, result.fields.associate { it.type to it.value })
    }

    @Test
    fun theFrameHandlerChecksTheLicenceForEachFrameAndTheScreenEndsWith501() {
        val activity = open()
        val frameHandler = activity.frameHandler()
        val bitmap = HICRecognizerTest.cardBack(HICRecognizerTest.VALUES)
        val nv21 = CameraImageUtils.bitmapToNv21(bitmap, bitmap.width, bitmap.height)

        // Unlike the direct scanner call above, a whole preview frame goes through the frame
        // handler's own processing and licence check.
        frameHandler.processFrame(FrameHandler.PreviewFrame(nv21, bitmap.width, bitmap.height, 0, null, null, 0, 0))

        assertTrue(until { activity.isFinishing })
        // Only the result code is passed, with a null intent, so licence-invalid comes from the
        // code alone.
        assertTrue(HealthInsuranceCardScannerActivity.extractResult(shadowOf(activity).resultCode, null).isLicenseInvalid)
    }
}
