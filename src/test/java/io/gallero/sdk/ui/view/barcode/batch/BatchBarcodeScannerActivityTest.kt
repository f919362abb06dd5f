/*
 * Drives the batch barcode screen under Robolectric with the SDK initialised before each test.
 * Engine results are fed straight into the screen's camera view model in place of a real camera.
 * open builds the screen from newIntent and drains the main looper. scanUntil then keeps sending a
 * result until the on-screen count shows it, because the list picks results up on another
 * dispatcher. The tests read the count and submit views, press submit, clear and cancel, and
 * decode the finished screen's result with extractResult.
 */
package io.gallero.sdk.ui.view.barcode.batch

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import camera.ScanResult
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.view.barcode.BarcodeCameraViewModel
import io.gallero.sdk.ui.view.barcode.batch.configuration.BatchBarcodeScannerConfiguration
import io.gallero.sdk.ui.view.barcode.engineResultOfDrawnCode
import io.gallero.sdk.ui.view.barcode.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BatchBarcodeScannerActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun initialiseSdk() {
        // Each test starts with the SDK initialised, so the screen gets past the 502 ending that
        // the not-initialised tests expect.
        GalleroSDKInitializer().initialize(app)
    }

    private fun open(configuration: BatchBarcodeScannerConfiguration): BatchBarcodeScannerActivity =
        Robolectric.buildActivity(BatchBarcodeScannerActivity::class.java, BatchBarcodeScannerActivity.newIntent(app, configuration))
            .setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /** Hands the scanner [result] as each new frame would, until [check] holds. */
    private fun scanUntil(scanner: BarcodeCameraViewModel, result: BarcodeScanningResult, check: () -> Boolean): Boolean {
        // Runs up to 40 rounds. Each round delivers the result once more and lets idleUntil decide
        // whether check holds, so a result that arrived before the list was listening is simply
        // sent again. Returns false when all 40 rounds fail.
        repeat(40) {
            scanner.barcodeScanned(ScanResult.SuccessResult(result))
            if (idleUntil { check() }) return true
        }
        return false
    }

    @Test
    fun theListCollectsTwoDifferentCodesOnceEachAndSubmitsThem() {
        // The two texts are what the submitted items must carry in the end.
        val first = engineResultOfDrawnCode("first-code")
        val second = engineResultOfDrawnCode("second-code")
        val activity = open(BatchBarcodeScannerConfiguration().apply { setSubmitButtonTitle("Done") })
        val count = activity.findViewById<TextView>(R.id.batch_barcode_codes_count)!!
        val submit = activity.findViewById<TextView>(R.id.batch_barcode_submit_button)!!
        assertEquals("Done", submit.text.toString())
        // The title comes from the configuration, and submit stays disabled while no code is
        // listed.
        assertEquals(false, submit.isEnabled)

        // Behind the licence check: the camera's view model handles the engine's success results.
        val scanner = ViewModelProvider(activity, activity.factory)[BarcodeCameraViewModel::class.java]
        // The list listens to the session on the IO dispatcher: frames keep coming until it shows them.
        assertTrue(count.text.toString(), scanUntil(scanner, first) { count.text.toString() == "1 code" })
        // first is sent twice around second. The repeat must not add a row, so once second shows,
        // the count reads 2 codes rather than 3.
        listOf(first, second, first).forEach { scanner.barcodeScanned(ScanResult.SuccessResult(it)) }
        // The count text changes between singular and plural: "1 code" above, "2 codes" here.
        assertTrue(count.text.toString(), scanUntil(scanner, second) { count.text.toString() == "2 codes" })
        assertTrue(submit.isEnabled)

        submit.performClick()
        // The click's work finishes on the looper, so the test polls until the activity is
        // finishing before reading its result.
        assertTrue(idleUntil { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = BatchBarcodeScannerActivity.extractResult(Activity.RESULT_OK, shadowOf(activity).resultIntent)
        assertEquals(setOf("first-code", "second-code"), result.result!!.barcodeItems.map { it.text }.toSet())
        // The set check ignores order, and the size check then rules out a second copy of first.
        assertEquals(2, result.result!!.barcodeItems.size)
    }

    @Test
    fun clearEmptiesTheListAndCancelEndsWithoutCodes() {
        val activity = open(BatchBarcodeScannerConfiguration())
        val scanner = ViewModelProvider(activity, activity.factory)[BarcodeCameraViewModel::class.java]
        val count = activity.findViewById<TextView>(R.id.batch_barcode_codes_count)!!
        assertTrue(scanUntil(scanner, engineResultOfDrawnCode("to-clear")) { count.text.toString() == "1 code" })
        activity.findViewById<TextView>(R.id.batch_barcode_clear_button)!!.performClick()
        // Clear empties the list, and the count drops to "0 codes".
        assertTrue(idleUntil { count.text.toString() == "0 codes" })

        // The cancel button's id comes from the base UI module's resources, not from the barcode
        // module's R.
        activity.findViewById<TextView>(io.gallero.sdk.ui.base.R.id.cancel_btn)!!.performClick()
        assertTrue(idleUntil { activity.isFinishing })
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // A cancelled screen carries no intent. extractResult with null still returns an object,
        // and its result is null.
        assertEquals(null, BatchBarcodeScannerActivity.extractResult(Activity.RESULT_CANCELED, null).result)
    }
}
