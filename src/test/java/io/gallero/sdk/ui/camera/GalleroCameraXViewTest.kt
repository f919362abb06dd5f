/*
 * Robolectric tests of GalleroCameraXView hosted in CameraHostActivity next to a padded finder
 * overlay. Robolectric has no camera, so the first test checks only the preview surface's layout
 * and a lifecycle round trip. The other two feed hand-built YUV frames straight into the view's
 * private frame analyzer, found by reflection, and check what a FrameHandler receives. They also
 * check that every ImageProxy is closed by the time analyze returns, and that a handler which
 * throws does not stop later frames.
 */
package io.gallero.sdk.ui.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout

import androidx.activity.ComponentActivity
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.view.PreviewView

import camera.FrameHandler
import cameraview.CameraViewIds
import io.gallero.sdk.ui.camera.util.CameraImageUtils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import res.R

@RunWith(RobolectricTestRunner::class)
class GalleroCameraXViewTest {

    /** A screen holding the camera view and a finder overlay in a 512 x 1024 px frame. */
    class CameraHostActivity : ComponentActivity() {
        /**
         * Set in onCreate, so it can be read only after the activity controller's setup().
         */
        lateinit var cameraView: GalleroCameraXView

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val holder = FrameLayout(this)
            cameraView = GalleroCameraXView(this)
            // -1 is MATCH_PARENT; the camera view fills the 512 × 1024 holder.
            holder.addView(cameraView, FrameLayout.LayoutParams(-1, -1))
            val finder = FinderOverlayView(this).apply {
                id = R.id.finder_overlay
                // Left/right 64 and top/bottom 256 inside 512 × 1024 leave the inner area (64,
                // 256)–(448, 768), which is the finder rect the handler is expected to receive.
                setPadding(64, 256, 64, 256)
            }
            holder.addView(finder, FrameLayout.LayoutParams(-1, -1))
            // The outer frame fixes the holder at 512 × 1024 px, so every size the tests check is
            // deterministic.
            setContentView(FrameLayout(this).apply { addView(holder, FrameLayout.LayoutParams(512, 1024)) })
        }
    }

    /** The device's part: a YUV_420_888 image over an NV21 buffer, as camera HALs hand them. */
    private class Nv21ImageProxy(val nv21: ByteArray, private val w: Int, private val h: Int, val rotation: Int) : ImageProxy {
        /**
         * Set by close() so tests can check that the analyzer released the image.
         */
        var closed = false
        private fun plane(offset: Int, pixelStride: Int, rowStride: Int) = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = rowStride
            override fun getPixelStride() = pixelStride
            // slice() makes position 0 of the returned buffer equal to the plane's offset in the
            // NV21 array.
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(nv21, offset, nv21.size - offset).slice()
        }
        override fun close() { closed = true }
        override fun getCropRect() = Rect(0, 0, w, h)
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = h
        override fun getWidth() = w
        /**
         * NV21 holds w × h luma bytes followed by interleaved V,U pairs, so Y starts at 0 with
         * stride 1, U at w × h + 1 and V at w × h, both with pixel stride 2.
         */
        override fun getPlanes() = arrayOf(plane(0, 1, w), plane(w * h + 1, 2, w), plane(w * h, 2, w))
        override fun getImageInfo() = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp() = 0L
            override fun getRotationDegrees() = rotation
            override fun populateExifData(exifBuilder: ExifData.Builder) {}
        }
        /**
         * No platform Image lies behind this proxy.
         */
        override fun getImage() = null
    }

    /**
     * Counts down once per frame; with failFirst it throws on the first frame.
     */
    private class Received(count: Int, val failFirst: Boolean = false) : FrameHandler() {
        val frames = mutableListOf<PreviewFrame>()
        val latch = CountDownLatch(count)
        override fun handleFrame(previewFrame: PreviewFrame): Boolean {
            frames += previewFrame
            latch.countDown()
            // The frame is recorded and the latch counted before the throw, so the test still sees
            // the failing frame.
            if (failFirst && frames.size == 1) throw IllegalStateException("handler fault")
            return true
        }
    }

    private fun drawnFrame(w: Int, h: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.DKGRAY)
            drawRect(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f, Paint().apply { color = Color.WHITE })
        }
        // The drawn grey frame with a white square is converted to NV21, the layout Nv21ImageProxy
        // expects.
        return CameraImageUtils.bitmapToNv21(bitmap, w, h)
    }

    private fun analyze(view: GalleroCameraXView, image: ImageProxy) {
        // Reads the private field named "frameAnalyzer"; renaming that field breaks this helper.
        val field = GalleroCameraXView::class.java.getDeclaredField("frameAnalyzer").apply { isAccessible = true }
        (field.get(view) as GalleroCameraXView.FrameAnalyzer).analyze(image)
    }

    @Test
    fun opensInAScreenWithoutACameraAndShowsItsPreviewSurface() {
        val controller = Robolectric.buildActivity(CameraHostActivity::class.java).setup()
        // CameraX looks for a camera on its own threads; its answer (none) comes back to the main loop.
        repeat(30) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        }
        val view = controller.get().cameraView
        val preview = view.findViewById<PreviewView>(CameraViewIds.previewView)!!
        assertNotNull(preview)
        assertEquals(View.VISIBLE, preview.visibility)
        assertTrue(preview.isAttachedToWindow)
        assertEquals(512, preview.width)
        assertEquals(1024, preview.height)
        // The flash view stays hidden when no camera is found.
        assertEquals(View.GONE, view.findViewById<View>(R.id.flashView)!!.visibility)

        // Pause/stop, then start/resume, then destroy must all run without throwing when no camera
        // was bound.
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        controller.start().resume()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        controller.pause().stop().destroy()
    }

    @Test
    fun aFrameReachesTheFrameHandlerWithItsSizeRotationAndFinderRect() {
        val controller = Robolectric.buildActivity(CameraHostActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val view = controller.get().cameraView
        val handler = Received(1)
        view.addFrameHandler(handler)
        // The handler can be looked up again by its class.
        assertEquals(handler, view.getAttachedFrameHandler(Received::class.java))

        // A 1024 x 512 sensor frame turned 90 degrees fills the 512 x 1024 view one to one.
        val nv21 = drawnFrame(1024, 512)
        val image = Nv21ImageProxy(nv21, 1024, 512, 90)
        analyze(view, image)
        // The handler may run off the test thread, so the latch waits up to 10 s.
        assertTrue(handler.latch.await(10, TimeUnit.SECONDS))

        assertTrue(image.closed)
        val frame = handler.frames.single()
        assertEquals(1024, frame.width)
        assertEquals(512, frame.height)
        assertEquals(90, frame.orientation)
        // The frame carries the original NV21 bytes unchanged, along with the unrotated 1024 × 512
        // size and the rotation as orientation.
        assertArrayEquals(nv21, frame.nv21)
        // As the turned frame maps one to one onto the view, the finder rect in frame terms equals
        // the overlay's padded area, and the preview layout covers the whole frame (0..1).
        assertEquals(Rect(64, 256, 448, 768), frame.finderRect)
        assertEquals(RectF(0f, 0f, 1f, 1f), frame.previewLayout)
        assertEquals(4, view.finderPoints.size)
        controller.pause().stop().destroy()
    }

    @Test
    fun aThrowingHandlerDoesNotStopTheFrameAnalysis() {
        val controller = Robolectric.buildActivity(CameraHostActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val view = controller.get().cameraView
        val handler = Received(2, failFirst = true)
        view.addFrameHandler(handler)

        val nv21 = drawnFrame(64, 128)
        // This first frame goes to the handler, which throws on it.
        analyze(view, Nv21ImageProxy(nv21, 64, 128, 0))
        // The second frame is taken only once the first has been released.
        val deadline = System.currentTimeMillis() + 10_000
        // Frames keep coming every 20 ms until the handler has seen a second frame or 10 s pass.
        while (handler.latch.count > 0 && System.currentTimeMillis() < deadline) {
            val image = Nv21ImageProxy(nv21, 64, 128, 0)
            analyze(view, image)
            // Each frame, whether handled or dropped while the first is still held, must be closed
            // by the time analyze returns.
            assertTrue(image.closed)
            Thread.sleep(20)
        }
        // A count of 0 means a second frame reached the handler after the first one threw.
        assertEquals(0L, handler.latch.count)
        controller.pause().stop().destroy()
    }
}
