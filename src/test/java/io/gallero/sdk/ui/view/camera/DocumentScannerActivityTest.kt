/*
 * Runs the document scanner screen under Robolectric with the SDK initialised before each test.
 * The camera device is replaced by reaching into the camera view's private pictureCallbacks
 * collection and handing it a JPEG drawn in code. The snapped picture must become one page that
 * the save button returns. That page's cropped image is then read back from the SDK's page store
 * and measured against the drawn sheet. Two more tests end the screen, one by cancel and one by a
 * preview frame that meets the licence check. until drives the paused main looper between polls.
 */
package io.gallero.sdk.ui.view.camera

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import camera.FrameHandler
import camera.PictureCallback
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.docdetection.ui.DocumentScannerView
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.ui.docdetector.R
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class DocumentScannerActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun initialiseSdk() {
        GalleroSDKInitializer().initialize(app)
    }

    /**
     * Polls up to 500 times: it idles the main looper, tests check, then sleeps 10 ms. This gives
     * background work about 5 s of sleep time to post its results. Returns false if check never
     * holds.
     */
    private fun until(check: () -> Boolean): Boolean {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** A sheet of paper (400 x 500 px) on a dark desk, as a camera JPEG of 800 x 1000 px. */
    private fun drawnDocumentJpeg(): ByteArray {
        // A gray-40 desk fills 800 x 1000 px. The white rect spans 200..600 by 250..750, so the
        // sheet is 400 x 500 px, which the page assertions below expect back within 24 px.
        val bitmap = Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.rgb(40, 40, 40))
            drawRect(200f, 250f, 600f, 750f, Paint().apply { color = Color.WHITE })
        }
        // The bitmap is compressed to JPEG at quality 95, the byte form the picture callbacks
        // receive.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }

    private fun open(configuration: DocumentScannerConfiguration) =
        Robolectric.buildActivity(
            DocumentScannerActivity::class.java,
            DocumentScannerActivity.newIntent(app, configuration)
        ).setup()

    /**
     * The camera view sits inside the DocumentScannerView whose id is document_scanner_view.
     */
    private fun cameraOf(activity: Activity): GalleroCameraXView =
        activity.findViewById<DocumentScannerView>(R.id.document_scanner_view)!!.cameraView

    /**
     * Reads the private field by reflection, so the test can call the callbacks the screen
     * registered, as a device would. The field name is a string, so renaming the field breaks this
     * helper at run time, not at compile time.
     */
    @Suppress("UNCHECKED_CAST")
    private fun pictureCallbacks(camera: GalleroCameraXView): Collection<PictureCallback> =
        GalleroCameraXView::class.java.getDeclaredField("pictureCallbacks")
            .apply { isAccessible = true }.get(camera) as Collection<PictureCallback>

    @Test
    fun aSnappedPictureBecomesACroppedPageReturnedInRtuResultOnSave() {
        val configuration = DocumentScannerConfiguration().apply { setMultiPageEnabled(true) }
        val activity = open(configuration).get()
        shadowOf(Looper.getMainLooper()).idle()
        val camera = cameraOf(activity)
        val saveButton = activity.findViewById<View>(R.id.save_btn)!!
        // With no page taken yet, the save button is hidden.
        assertEquals(View.GONE, saveButton.visibility)

        // The device's part: the camera hands the JPEG to the view's picture callbacks.
        val callbacks = pictureCallbacks(camera)
        // Exactly one callback is registered, so the JPEG below is handled once and yields one
        // page.
        assertEquals(1, callbacks.size)
        callbacks.forEach { it.onPictureTakenInternal(drawnDocumentJpeg(), 0, emptyList(), false) }

        // The save button appears only once the page is ready, and its label counts the pages.
        assertTrue(until { saveButton.visibility == View.VISIBLE })
        assertEquals("1 Page", (saveButton as android.widget.TextView).text.toString())
        saveButton.performClick()
        assertTrue(until { activity.isFinishing })

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val parsed = DocumentScannerActivity.extractResult(Activity.RESULT_OK, result)
        val pages = parsed.result!!
        assertEquals(1, pages.size)
        // The multiPageEnabled flag set on the configuration comes back in the result's settings.
        assertTrue(parsed.settings.multiPageEnabled)

        // The page is finalised into the page store, cut to the sheet.
        val page: Page = pages[0]
        // The returned page carries a polygon of four corners.
        assertEquals(4, page.polygon.size)
        val storage = GalleroSDK(app).getComponent()!!.pageFileStorage()
        val document = storage.getImage(page.pageId, PageFileStorage.PageFileType.DOCUMENT)
        assertNotNull(document)
        // The stored document image is cut to the sheet, 400 x 500 px, with 24 px of slack in each
        // dimension.
        assertTrue("width ${document!!.width}", abs(document.width - 400) <= 24)
        assertTrue("height ${document.height}", abs(document.height - 500) <= 24)
        // The centre pixel lies on the white sheet, so its red channel exceeds 200. A crop that
        // missed the sheet would show the desk's value of 40 there.
        assertTrue(Color.red(document.getPixel(document.width / 2, document.height / 2)) > 200)
    }

    @Test
    fun cancelEndsTheScreenWithoutPages() {
        val activity = open(DocumentScannerConfiguration()).get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.cancel_btn)!!.performClick()
        assertTrue(until { activity.isFinishing })
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // On cancel, extractResult with a null intent gives no pages.
        assertEquals(null, DocumentScannerActivity.extractResult(Activity.RESULT_CANCELED, null).result)
    }

    @Test
    fun aPreviewFrameMeetsTheInvalidLicenceAndTheScreenEndsWith501() {
        val activity = open(DocumentScannerConfiguration()).get()
        shadowOf(Looper.getMainLooper()).idle()
        val camera = cameraOf(activity)
        // Fetches, by its class, the ContourDetectorFrameHandler the screen attached to the
        // camera, so one frame can be fed to it by hand.
        val handler = camera.getAttachedFrameHandler(io.gallero.sdk.contourdetector.ContourDetectorFrameHandler::class.java)!!
        val bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        // A plain gray 320 x 240 bitmap is converted to NV21, the preview byte layout that
        // PreviewFrame carries.
        val frame = FrameHandler.PreviewFrame(CameraImageUtils.bitmapToNv21(bitmap, 320, 240), 320, 240, 90, null, null, 0, 0)
        handler.processFrame(frame)
        assertTrue(until { activity.isFinishing })
        // The test expects the licence check on this frame to fail here. That ends the screen with
        // 501, which extractResult reports as isLicenseInvalid.
        assertEquals(501, shadowOf(activity).resultCode)
        assertTrue(DocumentScannerActivity.extractResult(501, null).isLicenseInvalid)
    }
}
