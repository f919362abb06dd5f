/*
 * Stores a page made from a drawn bitmap in the SDK's real page storage and builds the
 * polygon-editing view model over it, using the crop-and-rotate and polygon-detection use cases.
 * The test waits on the main looper until loading ends, then checks the detected corners. It then
 * resets the polygon, detects it again, rotates once and saves. Last, it reads the stored document
 * image back and checks its size and which corner holds the red mark. Coroutine work on
 * Dispatchers.Main runs only while the test idles the Robolectric main looper, which is what until
 * does between checks.
 */
package io.gallero.sdk.ui.view.edit

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.os.Looper
import imaging.Rotation
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.coroutines.DispatchersProvider
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.interactor.CropAndRotateUseCase
import io.gallero.sdk.ui.view.interactor.DetectPolygonOnPageUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

/** The cropping screen's work behind its licence check: the view model over a stored page. */
@RunWith(RobolectricTestRunner::class)
class EditPolygonViewModelTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Idles the main looper and then tests the condition, up to 500 rounds with a 10 ms sleep
     * between them. That gives at least about 5 s before it returns false, and the callers assert
     * the result, so a timeout fails the test instead of hanging it.
     */
    private fun until(check: () -> Boolean): Boolean {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** A 400 x 500 px sheet on a dark desk (800 x 1000 px), with a red mark in the sheet's top-left corner. */
    private fun drawnDocument(): Bitmap = Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888).apply {
        Canvas(this).apply {
            drawColor(Color.rgb(40, 40, 40))
            // The sheet spans x 200..600 of 800 and y 250..750 of 1000, so its corners lie at
            // 200/800 = 0.25 and 600/800 = 0.75 across and at 250/1000 = 0.25 and 750/1000 = 0.75
            // down, the fractions asserted below.
            drawRect(200f, 250f, 600f, 750f, Paint().apply { color = Color.WHITE })
            // An 80 x 80 px red square, 10 px in from the sheet's left and top edges, so cropping
            // leaves it near the crop's top-left corner before the rotation.
            drawRect(210f, 260f, 290f, 340f, Paint().apply { color = Color.RED })
        }
    }

    @Test
    fun savesTheStoredPageCroppedToThePolygonAndRotated() {
        GalleroSDKInitializer().initialize(app)
        val sdk = GalleroSDK(app).getComponent()!!
        val storage: PageFileStorage = sdk.pageFileStorage()
        val page: Page = storage.add(drawnDocument(), PageStorageProcessor.Configuration(createPreview = true))

        val model = EditPolygonViewModel(
            page,
            CropAndRotateUseCase(sdk.pageProcessor()),
            DetectPolygonOnPageUseCase(sdk.contourDetector(), storage),
            DispatchersProvider(),
        )
        val events = mutableListOf<Event>()
        // Events collected here only arrive while the main looper is idled, which is why the wait
        // for them below goes through until.
        model.navEvents.onEach { events.add(it) }.launchIn(CoroutineScope(Dispatchers.Main))
        // The image and polygon are read only once isProcessing has turned false, after loading
        // and detection.
        assertTrue(until { !model.isProcessing.value })
        assertNotNull(model.image.value)

        // Detected: the sheet's corners, as fractions of the image.
        val detected = model.polygon.value!!
        assertEquals(4, detected.size)
        // A tolerance of 0.03 allows about 24 px across (0.03 x 800) and 30 px down (0.03 x 1000);
        // index 0 is expected at the sheet's top-left and index 2 at its bottom-right.
        assertEquals(0.25f, detected[0].x, 0.03f)
        assertEquals(0.25f, detected[0].y, 0.03f)
        assertEquals(0.75f, detected[2].x, 0.03f)
        assertEquals(0.75f, detected[2].y, 0.03f)

        model.onResetClick()
        // Reset gives the whole image, corners in the order top-left, top-right, bottom-right,
        // bottom-left. The detect click after it must bring back the detected polygon, because the
        // saved page is compared with detected below.
        assertEquals(listOf(PointF(0f, 0f), PointF(1f, 0f), PointF(1f, 1f), PointF(0f, 1f)), model.polygon.value)
        model.onDetectClick()
        model.onRotateClick()
        assertEquals(Rotation.CLOCKWISE_90, model.rotation.value)

        model.onSaveClick()
        assertTrue(until { events.isNotEmpty() })
        val saved = (events.single() as EditPolygonNavigationEvent.Save).page
        assertEquals(page.pageId, saved.pageId)
        // The save keeps the page's id and carries the polygon that onDetectClick restored, not
        // the reset one.
        assertEquals(detected, saved.polygon)

        // The sheet turned a quarter clockwise: 500 x 400 px, its red corner now at the top right.
        val document = storage.getImage(page.pageId, PageFileStorage.PageFileType.DOCUMENT)!!
        // The 400 x 500 px crop turned a quarter becomes 500 wide and 400 high; 24 px of slack
        // allows for the detected corners being a little off.
        assertTrue("width ${document.width}", abs(document.width - 500) <= 24)
        assertTrue("height ${document.height}", abs(document.height - 400) <= 24)
        // Both samples are taken 20 px in from the top corners, inside the sheet. Red has almost
        // no green while white has full green, so the green test tells the two apart.
        val topRight = document.getPixel(document.width - 20, 20)
        val topLeft = document.getPixel(20, 20)
        assertTrue(Color.red(topRight) > 200 && Color.green(topRight) < 80)
        assertTrue(Color.green(topLeft) > 200)
    }
}
