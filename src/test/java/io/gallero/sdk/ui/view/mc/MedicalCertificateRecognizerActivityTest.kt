/*
 * Opens the medical certificate recognizer screen and feeds it without a camera device. snap uses
 * reflection to take the camera view's picture callbacks and hands each one a JPEG. A drawn form
 * must finish the screen with a result id that resolves in the SDK's repository to a successful
 * result with the expected date and barcode. A blank picture must show the error dialog with the
 * configured button title, and retry must close it. A preview frame must end the screen with 501,
 * which extractResult reports as licence-invalid. Results given straight to the frame handler's
 * result handlers must trigger capture only once the form stops moving.
 */
package io.gallero.sdk.ui.view.mc

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.graphics.PointF
import android.widget.Button
import android.widget.TextView
import android.Manifest
import camera.FrameHandler
import camera.PictureCallback
import camera.ScanResult
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui.camera.GalleroCameraContainerView
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui.mc.R
import io.gallero.sdk.ui.view.mc.configuration.MedicalCertificateRecognizerConfiguration
import io.gallero.sdk.ui.view.mc.dialog.MedicalCertificateErrorDialog
import java.io.ByteArrayOutputStream
import medicalcertificate.MedicalCertificateForms
import camera.RecognizerFrameHandler
import medicalcertificate.MedicalCertificateFrameHandler
import model.MedicalCertificateResult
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
class MedicalCertificateRecognizerActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun initialiseSdk() {
        GalleroSDKInitializer().initialize(app)
    }

    /** Reading a form with Tesseract takes seconds, more on a busy machine. */
    private fun until(check: () -> Boolean): Boolean {
        // Bounded by 60 s of wall-clock time rather than a round count, so a slow read does not
        // run out of rounds.
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return true
            Thread.sleep(10)
        }
        return false
    }

    private fun jpeg(bitmap: Bitmap) =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()

    private fun open(configuration: MedicalCertificateRecognizerConfiguration) = Robolectric.buildActivity(
        MedicalCertificateRecognizerActivity::class.java,
        MedicalCertificateRecognizerActivity.newIntent(app, configuration),
    ).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /** The device's part: the camera hands the JPEG to the view's picture callbacks. */
    @Suppress("UNCHECKED_CAST")
    private fun snap(activity: Activity, picture: ByteArray) {
        val camera = activity.findViewById<GalleroCameraContainerView>(R.id.gallero_camera_view)!!.cameraXView
        // Reads a private field by name, so renaming it in GalleroCameraXView makes
        // getDeclaredField throw NoSuchFieldException and fails every test that snaps.
        val callbacks = GalleroCameraXView::class.java.getDeclaredField("pictureCallbacks")
            .apply { isAccessible = true }.get(camera) as Collection<PictureCallback>
        // toList iterates over a copy, so a callback that changes the set of callbacks cannot
        // break the loop.
        callbacks.toList().forEach { it.onPictureTakenInternal(picture, 0, emptyList(), true) }
    }

    @Test
    fun aSnappedFormEndsTheScreenWithTheIdOfItsStoredResult() {
        val activity = open(MedicalCertificateRecognizerConfiguration())
        snap(activity, jpeg(MedicalCertificateForms.draw()))
        assertTrue(until { activity.isFinishing })

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val wrapper = MedicalCertificateRecognizerActivity
            .extractResult(Activity.RESULT_OK, shadowOf(activity).resultIntent).result!!
        // The repository is picked by its accepted type; first() throws if none accepts
        // MedicalCertificateResult.
        val repository = GalleroSDK(app).getComponent()!!.resultRepositories()
            .first { it.acceptedType == MedicalCertificateResult::class.java }
        val result = repository.getResult(wrapper.resultId) as MedicalCertificateResult
        assertTrue(result.success)
        assertEquals("01.03.2024", result.incapableOfWorkSince)
        assertEquals(MedicalCertificateForms.BARCODE, result.barcode)
    }

    @Test
    fun aBlankPictureShowsTheErrorDialogWhoseRetryClosesIt() {
        // fromJson sets only the error dialog's button title, which the retry button is expected
        // to show.
        val activity = open(MedicalCertificateRecognizerConfiguration.fromJson("""{"errorDialogButtonTitle": "Again"}"""))
        val blank = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        snap(activity, jpeg(blank))
        val fragments = (activity as androidx.fragment.app.FragmentActivity).supportFragmentManager
        // The dialog is looked up by the "ErrorDialog" tag, so the wait succeeds only when the
        // screen adds the dialog under that tag.
        assertTrue(until { fragments.findFragmentByTag("ErrorDialog") != null })

        val dialog = (fragments.findFragmentByTag("ErrorDialog") as MedicalCertificateErrorDialog).dialog!!
        val retry = dialog.findViewById<Button>(R.id.gallero_sdk_view_mc_confirm_button)!!
        assertEquals("Again", retry.text.toString())
        retry.performClick()
        assertTrue(until { fragments.findFragmentByTag("ErrorDialog") == null })
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aPreviewFrameUnderTheInvalidLicenceEndsTheScreenWith501() {
        // CAMERA is granted before opening, so the screen starts with the permission in place.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = open(MedicalCertificateRecognizerConfiguration())
        val camera = activity.findViewById<GalleroCameraContainerView>(R.id.gallero_camera_view)!!
        val handler = camera.getAttachedFrameHandler(MedicalCertificateFrameHandler::class.java)!!
        // A 4608-byte all-zero NV21 buffer for a 64 x 48 frame, passed through the handler's full
        // processing.
        handler.processFrame(FrameHandler.PreviewFrame(ByteArray(64 * 48 * 3 / 2), 64, 48, 0, null, null, 0, 0))
        assertTrue(until { activity.isFinishing })
        assertEquals(501, shadowOf(activity).resultCode)
        // Shows that code 501 alone, with a null intent, maps to licence-invalid.
        assertTrue(MedicalCertificateRecognizerActivity.extractResult(501, null).isLicenseInvalid)
    }

    /** Behind the licence check: the frame handler's results as they reach the auto-snapping controller. */
    @Test
    fun theFormStayingFoundAndSteadyIsSnappedAndAMovingOneIsNot() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = open(MedicalCertificateRecognizerConfiguration())
        val camera = activity.findViewById<GalleroCameraContainerView>(R.id.gallero_camera_view)!!
        val handler = camera.getAttachedFrameHandler(MedicalCertificateFrameHandler::class.java)!!
        @Suppress("UNCHECKED_CAST")
        val handlers = RecognizerFrameHandler::class.java.getDeclaredField("resultHandlers")
            .apply { isAccessible = true }.get(handler) as Collection<MedicalCertificateFrameHandler.ResultHandler>
        val hint = activity.findViewById<TextView>(R.id.hint)!!
        // A square polygon from 0.2 to 0.8 of the image, moved right by shift.
        fun frame(shift: Float) = ScanResult.SuccessResult(MedicalCertificateResult(true, polygon =
            listOf(PointF(0.2f + shift, 0.2f), PointF(0.8f + shift, 0.2f), PointF(0.8f + shift, 0.8f), PointF(0.2f + shift, 0.8f))))

        // Four frames, each shifted 0.1 further than the one before, so the form never holds
        // still.
        listOf(0f, 0.1f, 0.2f, 0.3f).forEach { shift -> handlers.toList().forEach { it.handle(frame(shift)) } }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(hint.text == activity.getString(R.string.gallero_sdk_mc_capturing))

        // Three more frames at shift 0.3, the same place as the last moving frame, give four
        // steady frames in a row; after them the hint must read the capturing text.
        repeat(3) { handlers.toList().forEach { it.handle(frame(0.3f)) } }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.gallero_sdk_mc_capturing), hint.text.toString())
    }
}
