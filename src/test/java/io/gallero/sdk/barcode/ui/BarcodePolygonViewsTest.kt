/*
 * Shows both barcode polygon overlays in an activity at 400 x 800, feeds each one a rotated frame
 * and one result, and checks the corners and bounds handed to their position handlers. The static
 * view builds one item view per code through its factory. The live view rebuilds its polygons on
 * animator ticks and passes a code to its click listener when a tap lands inside that code's
 * polygon.
 */
package io.gallero.sdk.barcode.ui

import android.graphics.PointF
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import camera.FrameHandler
import camera.ScanResult
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.ResultPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The overlays get a 640 x 480 frame turned by 90 degrees and a code whose corners lie around the
 * frame's centre; laid out at 400 x 800, the polygon must sit around the view's centre.
 */
@RunWith(RobolectricTestRunner::class)
class BarcodePolygonViewsTest {

    /**
     * The data array is empty; the overlays are given only the frame's 640 x 480 size and its
     * 90-degree orientation.
     */
    private val frame = FrameHandler.PreviewFrame(ByteArray(0), 640, 480, 90, null, null, 0, 0)

    /** A 40 x 40 square around the frame centre (320, 240), corners clockwise from the top left. */
    private val item = BarcodeItem(
        "centre", "centre".toByteArray(),
        arrayOf(ResultPoint(300, 220), ResultPoint(340, 220), ResultPoint(340, 260), ResultPoint(300, 260)),
        BarcodeFormat.QR_CODE, emptyMap()
    )
    private val result = ScanResult.SuccessResult(BarcodeScanningResult(listOf(item)))

    /** The corners in view pixels: frame x runs down the upright view, frame y right to left. */
    private val expectedCorners = listOf(PointF(216.67f, 375f), PointF(216.67f, 425f), PointF(183.33f, 425f), PointF(183.33f, 375f))

    /**
     * Builds a real activity, lays the view out at 400 x 800 inside a FrameLayout and idles the
     * main looper so layout runs. The width check confirms the view got its size.
     */
    private fun <T : View> show(make: (ComponentActivity) -> T): T {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = make(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(400, 800)) })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(400, view.width)
        return view
    }

    private fun assertCorners(points: List<PointF>, bounds: RectF) {
        // Worked example: frame x 300 lies 20 px left of the centre 320 and is scaled by 800 / 640
        // = 1.25 to 25 px above the view centre, giving y 375. Frame y 220 lies 20 px above 240
        // and is scaled by 400 / 480 to 16.67 px right of it, giving x 216.67, so each axis is
        // scaled on its own.
        assertEquals(200f, bounds.centerX(), 0.5f)
        assertEquals(400f, bounds.centerY(), 0.5f)
        assertEquals(expectedCorners.size, points.size)
        expectedCorners.zip(points).forEach { (e, p) ->
            assertEquals(e.x, p.x, 0.5f)
            assertEquals(e.y, p.y, 0.5f)
        }
    }

    @Test
    fun staticViewPlacesTheFrameCentreAtTheViewCentreWithOneItemViewPerCode() {
        val view = show { BarcodePolygonsStaticView(it) }
        var created = 0
        val placed = mutableListOf<Pair<List<PointF>, RectF>>()
        view.barcodeItemViewFactory = object : BarcodePolygonsStaticView.BarcodeItemViewFactory {
            // Counts factory calls so the test can check that one view is made for the one code.
            override fun createView(): View = View(view.context).also { created++ }
        }
        view.barcodeItemViewPositionHandler = object : BarcodePolygonsStaticView.BarcodeItemViewPositionHandler {
            override fun adjustPosition(view: View, points: List<PointF>, bounds: RectF) {
                placed.add(points to bounds)
            }
        }

        // The result carries points in frame pixels only, so the frame giving their size and
        // orientation goes in first.
        view.frameHandler.processFrame(frame)
        view.barcodesResultHandler.handle(result)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, created)
        // The one created view becomes the overlay's only child.
        assertEquals(1, view.childCount)
        val (points, bounds) = placed.single()
        assertCorners(points, bounds)
    }

    @Test
    fun liveViewAnimatesThePolygonToTheViewCentreAndATapThereSelectsTheCode() {
        val view = show { BarcodePolygonsView(it) }
        val placed = mutableListOf<Pair<List<PointF>, RectF>>()
        view.barcodeItemPositionHandler = object : BarcodePolygonsView.BarcodeItemViewPositionHandler {
            override fun adjustPosition(itemView: View, polygonPoints: List<PointF>, boundingBox: RectF) {
                placed.add(polygonPoints to boundingBox)
            }
        }
        val clicked = mutableListOf<BarcodeItem>()
        view.polygonValueClickListener = object : BarcodePolygonsView.PolygonValueClickListener {
            override fun onClick(barcodeItem: BarcodeItem) {
                clicked.add(barcodeItem)
            }
        }

        view.frameHandler.processFrame(frame)
        view.barcodesResultHandler.handle(result)
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric caps the view's endless redraw animator; attaching the view again starts a
        // new one, whose ticks rebuild the polygon paths.
        (view.parent as FrameLayout).apply { removeView(view); addView(view, FrameLayout.LayoutParams(400, 800)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The latest call reflects the polygon built on the newest animator tick.
        val (points, bounds) = placed.last()
        assertCorners(points, bounds)
        // (200, 400) is the polygon's centre, so the tap selects the code and is consumed.
        assertTrue(view.onTouchEvent(touch(200f, 400f)))
        // A tap far from the code is not consumed and adds no click.
        assertTrue(!view.onTouchEvent(touch(20f, 20f)))
        assertEquals(listOf("centre"), clicked.map { it.text })
    }

    /**
     * Builds an ACTION_DOWN at the given view coordinates with no modifier keys.
     */
    private fun touch(x: Float, y: Float) =
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0)
}
