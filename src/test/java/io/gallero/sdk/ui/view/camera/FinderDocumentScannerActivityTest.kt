/*
 * Runs the finder document scanner screen under Robolectric with the SDK initialised before each
 * test. As in the document scanner test, the camera device is replaced by calling the camera
 * view's private picture callbacks with a JPEG of a drawn sheet. This screen then finishes by
 * itself with a single page, without waiting for a save button. The page's cropped image and its
 * original's preview are checked in the SDK's page store. A second test builds the configuration
 * from JSON and ends the screen by its cancel button.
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
import camera.PictureCallback
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.docdetection.ui.DocumentScannerView
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui.docdetector.R
import io.gallero.sdk.ui.view.camera.configuration.FinderDocumentScannerConfiguration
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
class FinderDocumentScannerActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun initialiseSdk() {
        GalleroSDKInitializer().initialize(app)
    }

    /**
     * Runs up to 500 rounds of idling the main looper, testing check and sleeping 10 ms. Returns
     * false when check never holds.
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
        // The white sheet spans 200..600 by 250..750 on an 800 x 1000 gray desk. That gives a 400
        // x 500 px page, expected back within 24 px.
        val bitmap = Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.rgb(40, 40, 40))
            drawRect(200f, 250f, 600f, 750f, Paint().apply { color = Color.WHITE })
        }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }

    /**
     * Builds the screen from newIntent, runs setup() and drains the main looper once, so work the
     * screen posted at start has run before the test looks at views.
     */
    private fun open(configuration: FinderDocumentScannerConfiguration) = Robolectric.buildActivity(
        FinderDocumentScannerActivity::class.java,
        FinderDocumentScannerActivity.newIntent(app, configuration),
    ).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    @Suppress("UNCHECKED_CAST")
    private fun pictureCallbacks(activity: Activity): Collection<PictureCallback> {
        val camera = activity.findViewById<DocumentScannerView>(R.id.document_scanner_view)!!.cameraView
        return GalleroCameraXView::class.java.getDeclaredField("pictureCallbacks")
            .apply { isAccessible = true }.get(camera) as Collection<PictureCallback>
    }

    @Test
    fun aSnappedPictureBecomesThePageReturnedInRtuResult() {
        val configuration = FinderDocumentScannerConfiguration().apply { setFlashEnabled(false) }
        val activity = open(configuration)

        // The device's part: the camera hands the JPEG to the view's picture callbacks.
        val callbacks = pictureCallbacks(activity)
        // One registered callback means the JPEG is handled once.
        assertEquals(1, callbacks.size)
        callbacks.forEach { it.onPictureTakenInternal(drawnDocumentJpeg(), 0, emptyList(), false) }
        // No button is pressed: the screen finishes on its own after the one snapped page.
        assertTrue(until { activity.isFinishing })

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = FinderDocumentScannerActivity.extractResult(Activity.RESULT_OK, shadowOf(activity).resultIntent)
        // Here result is a single page, not a list.
        val page = result.result!!
        // setFlashEnabled(false) comes back unchanged in the result's settings.
        assertEquals(false, result.settings.flashEnabled)
        assertEquals(4, page.polygon.size)
        val storage = GalleroSDK(app).getComponent()!!.pageFileStorage()
        val document = storage.getImage(page.pageId, PageFileStorage.PageFileType.DOCUMENT)
        assertNotNull(document)
        assertTrue("width ${document!!.width}", abs(document.width - 400) <= 24)
        // The cropped document matches the drawn sheet's 400 x 500 px within 24 px.
        assertTrue("height ${document.height}", abs(document.height - 500) <= 24)
        // The snapped page has its preview (SaveTakenPictureUseCase asks for one).
        assertNotNull(storage.getPreviewImage(page.pageId, PageFileStorage.PageFileType.ORIGINAL))
    }

    @Test
    fun cancelEndsTheScreenWithoutAPage() {
        // fromJson sets only the cancel title. The CancelView shows it, and the click goes to the
        // button inside its binding.
        val activity = open(FinderDocumentScannerConfiguration.fromJson("""{"cancelButtonTitle": "Back"}"""))
        val cancel = activity.findViewById<io.gallero.sdk.ui.view.widget.CancelView>(R.id.cancel)!!
        assertEquals("Back", cancel.text)
        cancel.binding.cancelBtn.performClick()
        assertTrue(until { activity.isFinishing })
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // A cancelled screen yields no page when extractResult reads a null intent.
        assertEquals(null, FinderDocumentScannerActivity.extractResult(Activity.RESULT_CANCELED, null).result)
    }
}
