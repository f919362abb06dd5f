/*
 * Tests the cropping screen and its parts under Robolectric with the SDK initialised before each
 * test. The activity itself is checked only for how it ends: with 501 from its licence check when
 * opened with a stored page, and cancelled when opened without one. To reach the editing flow
 * behind that check, one test builds EditPolygonViewModel from the SDK's own use cases and
 * attaches EditPolygonView to a bare ComponentActivity, collecting the model's navigation events.
 * Other tests cover JSON configuration laid over asset defaults and the corner snapping of
 * EditPolygonImageView.
 */
package io.gallero.sdk.ui.view.edit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import io.gallero.sdk.ui.coroutines.DispatchersProvider
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.interactor.CropAndRotateUseCase
import io.gallero.sdk.ui.view.interactor.DetectPolygonOnPageUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import polygon.PolygonHelper
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.core.contourdetector.Line2D
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfiguration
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
class CroppingActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun initialiseSdk() {
        GalleroSDKInitializer().initialize(app)
    }

    /**
     * Adds an 80 x 100 white bitmap to the page store with a preview, giving each caller a page
     * with a real pageId.
     */
    private fun storedPage() = GalleroSDK(app).getComponent()!!.pageFileStorage().add(
        Bitmap.createBitmap(80, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) },
        PageStorageProcessor.Configuration(createPreview = true),
    )

    @Test
    fun theScreenOpenedFromItsIntentEndsWith501AsItsLicenceCheckSays() {
        val configuration = CroppingConfiguration(storedPage())
        val activity = Robolectric.buildActivity(
            CroppingActivity::class.java,
            CroppingActivity.newIntent(app, configuration),
        ).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(501, shadowOf(activity).resultCode)
        // The result intent is read even on 501, and its result holds no page.
        val result = CroppingActivity.extractResult(501, shadowOf(activity).resultIntent)
        assertTrue(result.isLicenseInvalid)
        assertEquals(null, result.result)
    }

    @Test
    fun withoutAPageTheScreenIsCancelled() {
        // The Intent has no configuration extras. With no page to edit, the screen cancels itself.
        val activity = Robolectric.buildActivity(
            CroppingActivity::class.java, Intent(app, CroppingActivity::class.java),
        ).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun fromJsonLaysTheGivenKeysOverTheAssetDefaults() {
        val page = storedPage()
        val configuration = CroppingConfiguration.fromJson(
            page, """{"doneButtonTitle": "Crop", "polygonColor": "#FF0000", "accessibilityConfiguration": {"doneButtonAccessibilityLabel": "Crop it"}}""",
        )
        assertEquals("Crop", configuration.params.doneButtonTitle)
        // cancelButtonTitle was not in the JSON, so it keeps the default "Cancel".
        assertEquals("Cancel", configuration.params.cancelButtonTitle)
        // "#FF0000" parses to opaque red, 0xFFFF0000, which equals Color.RED.
        assertEquals(Color.RED, configuration.params.polygonColor!!.argb)
        assertEquals("Crop it", configuration.params.accessibilityConfiguration!!.doneButtonAccessibilityLabel)
        // The nested accessibility object merges key by key. The given done label replaces its
        // default, while the cancel label keeps its default.
        assertEquals("Cancel", configuration.params.accessibilityConfiguration!!.cancelButtonAccessibilityLabel)
        // The page passed next to the JSON ends up in nativeParams.
        assertEquals(page.pageId, configuration.nativeParams.page!!.pageId)
    }

    /** The screen's view over its view model, behind the licence check: Reset, then Done saves the whole page. */
    @Test
    fun theViewDrivesItsViewModelFromResetToSave() {
        val sdk = GalleroSDK(app).getComponent()!!
        val page = storedPage()
        // Built by hand from the SDK component's page processor, contour detector and page
        // storage.
        val model = EditPolygonViewModel(
            page, CropAndRotateUseCase(sdk.pageProcessor()),
            DetectPolygonOnPageUseCase(sdk.contourDetector(), sdk.pageFileStorage()), DispatchersProvider(),
        )
        val events = mutableListOf<Event>()
        // Events are collected on the main dispatcher, so they reach the list only when until
        // idles the main looper.
        model.navEvents.onEach { events.add(it) }.launchIn(CoroutineScope(Dispatchers.Main))
        // A bare host activity: with no cropping screen there is no licence check in front of the
        // view.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = EditPolygonView(activity)
        activity.setContentView(view)
        view.attachViewModel(model)
        // Waits until the model's first work is over and the image view holds a four-corner
        // polygon.
        assertTrue(until { !model.isProcessing.value && view.binding.image.getPolygon().size == 4 })

        view.binding.reset.performClick()
        assertTrue(until { view.binding.detect.visibility == View.VISIBLE && view.binding.reset.visibility == View.GONE })
        // Reset swaps the reset button for detect and restores PolygonHelper's default polygon.
        assertEquals(PolygonHelper.defaultPolygon(), view.binding.image.getPolygon())
        view.binding.done.performClick()
        assertTrue(until { events.isNotEmpty() })
        // single() also asserts that Done sent exactly one event, a Save whose page carries the
        // polygon shown.
        assertEquals(PolygonHelper.defaultPolygon(), (events.single() as EditPolygonNavigationEvent.Save).page.polygon)
    }

    private fun until(check: () -> Boolean): Boolean {
        // Runs up to 500 rounds of idle, check and a 10 ms sleep. Returns false when check never
        // holds.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** The polygon editor: a dragged corner lands on the magnetic line near it; a far one stays where it is let go. */
    @Test
    fun aDraggedCornerSnapsOntoANearMagneticLine() {
        val view = EditPolygonImageView(app)
        view.measure(400, 400)
        view.layout(0, 0, 400, 400)
        view.setImage(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888))
        // One horizontal line at y = 0.3 and one vertical line at x = 0.2, in image-normalised
        // coordinates. The expected values below take pixel / 400, which places the lines at y =
        // 120 px and x = 80 px.
        view.setLines(listOf(Line2D(PointF(0f, 0.3f), PointF(1f, 0.3f))), listOf(Line2D(PointF(0.2f, 0f), PointF(0.2f, 1f))))
        // Corners sit at 0.1 and 0.9, that is 40 px and 360 px. Index 0 is the top-left corner and
        // index 2 the bottom-right.
        view.setPolygon(listOf(PointF(0.1f, 0.1f), PointF(0.9f, 0.1f), PointF(0.9f, 0.9f), PointF(0.1f, 0.9f)))
        var reported: List<PointF>? = null
        // Keeps the latest polygon reported, and the assertions read it after each drag.
        view.onPolygonChanged = { reported = it }

        // One gesture: down on a corner, one move, then up at the target point, 10 ms apart.
        fun drag(fromX: Float, fromY: Float, toX: Float, toY: Float) {
            val t = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0))
        }

        // The top-left corner dropped 3 px beside the crossing of the two lines lands on it.
        drag(40f, 40f, 83f, 117f)
        assertEquals(0.2f, reported!![0].x, 0.005f)
        assertEquals(0.3f, reported!![0].y, 0.005f)
        // The bottom-right corner let go far from any line stays there.
        drag(360f, 360f, 300f, 340f)
        assertEquals(0.75f, reported!![2].x, 0.005f)
        assertEquals(0.85f, reported!![2].y, 0.005f)
    }
}
