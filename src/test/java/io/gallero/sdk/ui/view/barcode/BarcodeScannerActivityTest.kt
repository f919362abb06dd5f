/*
 * Robolectric tests of BarcodeScannerActivity that bypass the camera: they hand ScanResults
 * straight to the activity's BarcodeCameraViewModel and read the outcome through
 * BarcodeScannerActivity.extractResult. engineResultOfDrawnCode draws a real code, decodes it with
 * the scanning engine and builds the SDK result, so success results carry genuine engine output.
 * idleUntil drives the main looper while background work runs in real time. Each test first
 * initialises the SDK, then opens the screen with a configuration, and covers success, licence
 * failure, cancel, auto-cancel timeout and the confirmation dialog.
 */
package io.gallero.sdk.ui.view.barcode

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import camera.ScanResult
import com.google.zxing.MultiFormatWriter
import io.gallero.barcodescanner.BarcodeScanner
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScannerConfig
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.ResultPoint
import io.gallero.sdk.barcode.entity.toSdk
import io.gallero.sdk.barcode.toCore
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Draws a code, decodes the drawn frame with the engine and builds the SDK's result of it. */
internal fun engineResultOfDrawnCode(text: String, format: com.google.zxing.BarcodeFormat = com.google.zxing.BarcodeFormat.QR_CODE): BarcodeScanningResult {
    val (w, h) = 480 to 240
    // The code is encoded as a 300 × 160 module matrix and drawn below at offset (90, 40), so it
    // spans 90..390 × 40..200 of the 480 × 240 white frame with a white margin around it.
    val matrix = MultiFormatWriter().encode(text, format, 300, 160)
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap).apply { drawColor(Color.WHITE) }
    val black = Paint().apply { color = Color.BLACK }
    for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
        // Each set module becomes a single black pixel.
        if (matrix[x, y]) canvas.drawRect(90f + x, 40f + y, 91f + x, 41f + y, black)
    }
    val engine = BarcodeScanner(BarcodeScannerConfig().toCore())
    // The !! makes the helper fail at once if the engine finds no code in the frame.
    val found = engine.scanNv21(CameraImageUtils.bitmapToNv21(bitmap, w, h), w, h, 0, true)!!
    // Engine items are mapped to SDK BarcodeItems: numBits is the raw byte count × 8, and the
    // points are truncated to ints.
    return BarcodeScanningResult(found.detectedBarcodes.map {
        BarcodeItem(
            text = it.rawString, rawBytes = it.rawBytes, numBits = it.rawBytes.size * 8,
            resultPoints = it.pointsList.map { p -> ResultPoint(p.x.toInt(), p.y.toInt()) }.toTypedArray(),
            barcodeFormat = it.type.toSdk(), metadata = emptyMap()
        )
    })
}

/** Runs the main looper (its clock too) until [check] holds, for about 1.5 s of real time at least. */
internal fun idleUntil(check: () -> Boolean): Boolean {
    // Each round advances the looper clock by 50 ms, so up to 15 s of posted delays can pass in
    // 300 rounds, long enough for delayed work such as the auto-cancel timer.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (check()) return true
        Thread.sleep(5) // work on the IO dispatcher runs in real time
    }
    return false
}

@RunWith(RobolectricTestRunner::class)
class BarcodeScannerActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun initialiseSdk() {
        // Initialises the SDK before each test, ahead of opening the screen.
        GalleroSDKInitializer().initialize(app)
    }

    /**
     * The configuration travels in the intent; idling after setup runs the work the activity
     * posted while starting.
     */
    private fun open(configuration: BarcodeScannerConfiguration): BarcodeScannerActivity =
        Robolectric.buildActivity(BarcodeScannerActivity::class.java, BarcodeScannerActivity.newIntent(app, configuration))
            .setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Uses the activity's own factory and owner, so ViewModelProvider returns the same view model
     * instance that the activity observes.
     */
    private fun viewModelOf(activity: BarcodeScannerActivity) =
        ViewModelProvider(activity, activity.factory)[BarcodeCameraViewModel::class.java]

    @Test
    fun theEngineResultOfADrawnFrameEndsTheScreenWithTheCodeInRtuResult() {
        val scanned = engineResultOfDrawnCode("gallero-4711")
        val activity = open(BarcodeScannerConfiguration())

        // Behind the licence check: the view model handles the engine's success result.
        viewModelOf(activity).barcodeScanned(ScanResult.SuccessResult(scanned))

        // Finishing happens asynchronously after the result is handled, so the looper is driven
        // until it does.
        assertTrue(idleUntil { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = BarcodeScannerActivity.extractResult(Activity.RESULT_OK, shadowOf(activity).resultIntent)
        val item = result.result!!.barcodeItems.single()
        assertEquals("gallero-4711", item.text)
        assertEquals(BarcodeFormat.QR_CODE, item.barcodeFormat)
        // With the default configuration no barcode image path is returned.
        assertNull(result.barcodeImagePath)
    }

    @Test
    fun aFailureResultEndsWith501AndTheCancelButtonWithRESULT_CANCELED() {
        val licensed = open(BarcodeScannerConfiguration())
        viewModelOf(licensed).barcodeScanned(ScanResult.FailureResult(io.gallero.sdk.LicenseException("no licence")))
        assertTrue(idleUntil { licensed.isFinishing })
        // The result code alone, with no intent, is enough to mark the licence as invalid.
        assertTrue(BarcodeScannerActivity.extractResult(shadowOf(licensed).resultCode, null).isLicenseInvalid)

        val cancelled = open(BarcodeScannerConfiguration().apply { setCancelButtonTitle("Stop") })
        val cancelButton = cancelled.findViewById<View>(io.gallero.sdk.ui.base.R.id.cancel_btn)
        // The title set in the configuration must show on the cancel button.
        assertEquals("Stop", (cancelButton as android.widget.TextView).text.toString())
        cancelButton.performClick()
        assertTrue(idleUntil { cancelled.isFinishing })
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
    }

    @Test
    fun theAutoCancelTimeoutEndsTheScreenWithTheTimeoutFlag() {
        val activity = open(BarcodeScannerConfiguration().apply { setAutoCancelTimeout(2) })
        // The auto-cancel timer is started by the camera-opened event; idleUntil's advancing clock
        // lets it expire.
        viewModelOf(activity).onCameraOpened()
        assertTrue(idleUntil { activity.isFinishing })
        val result = BarcodeScannerActivity.extractResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        assertEquals(Activity.RESULT_CANCELED, result.resultCode)
        assertTrue(result.isAutoCancelledByTimeout)
    }

    @Test
    fun theConfirmationDialogReturnsTheCodeOnConfirm() {
        // The JSON configuration turns on result confirmation and shows the code text in the
        // dialog.
        val configuration = BarcodeScannerConfiguration.fromJson(
            """{"confirmationDialogConfiguration": {"resultWithConfirmationEnabled": true, "dialogTextFormat": "CODE"}}"""
        )
        val activity = open(configuration)
        viewModelOf(activity).barcodeScanned(ScanResult.SuccessResult(engineResultOfDrawnCode("confirm-me")))
        // With confirmation on, a scan opens the dialog fragment under this tag instead of
        // finishing the screen.
        assertTrue(idleUntil { activity.supportFragmentManager.findFragmentByTag("BarcodeConfirmationFragmentTAG") != null })
        val dialog = (activity.supportFragmentManager.findFragmentByTag("BarcodeConfirmationFragmentTAG")
            as androidx.fragment.app.DialogFragment).dialog!!
        assertEquals("confirm-me", dialog.findViewById<android.widget.TextView>(R.id.gallero_sdk_view_barcode_text)!!.text.toString())
        // Only pressing confirm finishes the screen and puts the code into the result.
        dialog.findViewById<View>(R.id.gallero_sdk_view_barcode_confirm_button)!!.performClick()
        assertTrue(idleUntil { activity.isFinishing })
        assertEquals("confirm-me", BarcodeScannerActivity.extractResult(Activity.RESULT_OK, shadowOf(activity).resultIntent)
            .result!!.barcodeItems.single().text)
    }
}
