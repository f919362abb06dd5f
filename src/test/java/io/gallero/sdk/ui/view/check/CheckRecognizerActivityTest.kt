/*
 * Runs the check recognizer screen under Robolectric. open initialises the SDK itself before
 * building the screen. One test plays the camera by calling the private picture callbacks with a
 * JPEG of a drawn check line. The screen's result carries only an id, and the recognised fields
 * are fetched by that id from the SDK's result repository. The other test passes a blank preview
 * frame to the attached CheckFrameHandler and expects the licence ending.
 */
package io.gallero.sdk.ui.view.check

import android.app.Activity
import android.app.Application
import android.os.Looper
import camera.FrameHandler
import camera.PictureCallback
import checkrecognizer.CheckFrameHandler
import check.CheckResult
import check.DrawnCheck
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui.check.R
import io.gallero.sdk.ui.view.check.configuration.CheckRecognizerConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckRecognizerActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    private fun until(check: () -> Boolean): Boolean {
        // Runs 1000 rounds of idle, check and a 10 ms sleep, about 10 s of sleep in all, twice the
        // polls used for the document screens.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return true
            Thread.sleep(10)
        }
        return false
    }

    private fun open(): Activity {
        GalleroSDKInitializer().initialize(app)
        return Robolectric.buildActivity(
            CheckRecognizerActivity::class.java,
            CheckRecognizerActivity.newIntent(app, CheckRecognizerConfiguration()),
        ).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun cameraOf(activity: Activity) = activity.findViewById<GalleroCameraContainerView>(R.id.gallero_camera_view)!!.cameraXView

    @Test
    fun aSnappedCheckIsRecognizedAndReturnedByIdInRtuResult() {
        val activity = open()

        // The device's part: the camera hands the snapped JPEG to the view's picture callbacks.
        val camera = cameraOf(activity)
        @Suppress("UNCHECKED_CAST")
        val callbacks = GalleroCameraXView::class.java.getDeclaredField("pictureCallbacks")
            .apply { isAccessible = true }.get(camera) as Collection<PictureCallback>
        // DrawnCheck renders the given line as a JPEG. Its three digit groups are what the
        // assertions below expect as routing, account and check number.
        val jpeg = DrawnCheck.jpeg("⑆314159265⑆4402718⑈1052")
        // toList iterates over a copy, so a callback that changes the collection while handling
        // the picture does not disturb the loop.
        callbacks.toList().forEach { it.onPictureTakenInternal(jpeg, 0, emptyList(), true) }
        assertTrue(until { activity.isFinishing })

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // extractResult gives a wrapper holding a resultId, not the check itself.
        val wrapper = CheckRecognizerActivity.extractResult(Activity.RESULT_OK, shadowOf(activity).resultIntent)!!.result!!
        // The full CheckResult is looked up by that id in the repository for its class.
        val check = GalleroSDK(app).resultRepositoryForClass(CheckResult::class.java).getResult(wrapper.resultId)
        assertEquals("314159265", check.routingNumber)
        assertEquals("4402718", check.accountNumber)
        assertEquals("1052", check.checkNumber)
    }

    @Test
    fun aPreviewFrameWithoutAValidLicenceEndsTheScreenWith501() {
        val activity = open()
        val handler = cameraOf(activity).getAttachedFrameHandler(CheckFrameHandler::class.java)!!
        handler.setEnabled(true)
        // Sends 64 * 48 * 3 / 2 = 4608 zero bytes, the NV21 size of a 64 x 48 frame: a Y plane of
        // 3072 bytes plus 1536 bytes of chroma.
        handler.processFrame(FrameHandler.PreviewFrame(ByteArray(64 * 48 * 3 / 2), 64, 48, 0, null, null, 0, 0))
        assertTrue(until { activity.isFinishing })
        // The result code is not asserted directly. extractResult must map it to isLicenseInvalid.
        assertTrue(CheckRecognizerActivity.extractResult(shadowOf(activity).resultCode, null)!!.isLicenseInvalid)
    }
}
