/*
 * Opens the license plate scanner screen through its Intent and runs its looper 1500 ms past
 * start. One test hands a plate reading to the camera view and expects a confirmation dialog
 * fragment showing country and plate text. Retry must dismiss that dialog, keep the screen open
 * and leave the frame handler enabled. A second reading, confirmed, must finish with RESULT_OK and
 * a LicensePlateScannerResult in the rtuResult extra. The other test passes a preview frame to the
 * attached frame handler and expects the screen to end with a code extractResult reports as
 * licence-invalid.
 */
package io.gallero.sdk.ui.view.licenseplate

import android.app.Activity
import android.app.Application
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import camera.FrameHandler
import camera.ScanResult
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.licenseplate.R
import io.gallero.sdk.ui.view.barcode.idleUntil
import io.gallero.sdk.ui.view.licenseplate.configuration.LicensePlateScannerConfiguration
import io.gallero.sdk.ui.view.licenseplate.entity.LicensePlateScannerResult
import licenseplate.LicensePlateFrameHandler
import licenseplate.LicensePlateScanner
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LicensePlateScannerActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun initialiseSdk() {
        GalleroSDKInitializer().initialize(app)
    }

    /** The screen, opened from its Intent and past the camera view's pause after start. */
    private fun open(): LicensePlateScannerActivity =
        Robolectric.buildActivity(LicensePlateScannerActivity::class.java,
            LicensePlateScannerActivity.newIntent(app, LicensePlateScannerConfiguration()))
            .setup().get().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)) }

    private fun cameraViewOf(activity: Activity) = activity.findViewById<LicensePlateCameraView>(R.id.licensePlateCameraView)!!

    /**
     * Gives null while no fragment has this tag or its dialog is not yet created, which lets the
     * waits below poll for the dialog appearing and going.
     */
    private fun dialogOf(activity: LicensePlateScannerActivity) =
        (activity.supportFragmentManager.findFragmentByTag("LicensePlateConfirmationFragmentTAG") as DialogFragment?)?.dialog

    @Test
    fun aPlateReadingIsShownForConfirmationRetryScansAgainAndConfirmEndsWithTheResult() {
        val activity = open()
        // The dialog is expected to show the second argument as the country and the third as the
        // plate text.
        val reading = ScanResult.SuccessResult(LicensePlateScanner.Result("B-MW 1234", "D", "B MW 1234", true))

        // Behind the licence check: the frame handler's listener (the camera view) gets a reading.
        cameraViewOf(activity).handle(reading)
        assertTrue(idleUntil { dialogOf(activity)?.isShowing == true })
        val dialog = dialogOf(activity)!!
        assertEquals("D", dialog.findViewById<TextView>(R.id.gallero_sdk_view_license_plate_country)!!.text.toString())
        assertEquals("B MW 1234", dialog.findViewById<TextView>(R.id.gallero_sdk_view_license_plate_text)!!.text.toString())

        dialog.findViewById<View>(R.id.gallero_sdk_view_license_plate_retry_button)!!.performClick()
        // After retry the fragment is removed, so dialogOf gives null.
        assertTrue(idleUntil { dialogOf(activity) == null })
        assertFalse(activity.isFinishing)
        val frameHandler = activity.findViewById<GalleroCameraContainerView>(R.id.gallero_camera_view)!!
            .getAttachedFrameHandler(LicensePlateFrameHandler::class.java)!!
        // The frame handler is enabled again after retry, so scanning can go on and the same
        // reading can be handled a second time.
        assertTrue(frameHandler.isEnabled())

        cameraViewOf(activity).handle(reading)
        assertTrue(idleUntil { dialogOf(activity)?.isShowing == true })
        dialogOf(activity)!!.findViewById<View>(R.id.gallero_sdk_view_license_plate_confirm_button)!!.performClick()
        assertTrue(idleUntil { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result carries only country and text, compared by equality with the value in the
        // rtuResult extra.
        assertEquals(LicensePlateScannerResult("D", "B MW 1234"),
            shadowOf(activity).resultIntent.getParcelableExtra<LicensePlateScannerResult>("rtuResult"))
    }

    @Test
    fun aFrameWithoutAValidLicenceEndsTheScreenWith501() {
        val activity = open()
        val frameHandler = activity.findViewById<GalleroCameraContainerView>(R.id.gallero_camera_view)!!
            .getAttachedFrameHandler(LicensePlateFrameHandler::class.java)!!

        // 64 x 48 x 3 / 2 = 4608 bytes is the NV21 size for a 64 x 48 frame, one full Y plane plus
        // half as much chroma; the content is all zero.
        frameHandler.processFrame(FrameHandler.PreviewFrame(ByteArray(64 * 48 * 3 / 2), 64, 48, 0, Rect(0, 0, 64, 16), null, 0, 0))

        assertTrue(idleUntil { activity.isFinishing })
        assertTrue(LicensePlateScannerActivity.extractResult(shadowOf(activity).resultCode, null).isLicenseInvalid)
    }
}
