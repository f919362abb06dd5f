/*
 * Robolectric tests of the NV21 helpers in CameraImageUtils and PreviewImageUtil: a bitmap to NV21
 * to bitmap round trip must keep the luma, NV21 must compress to a JPEG, and a rotation of 90 must
 * swap a bitmap's width and height.
 */
package io.gallero.sdk.ui.camera.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class CameraImageUtilsTest {

    private fun drawnImage(w: Int, h: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // A diagonal blue-to-yellow gradient gives the image changing colour, so the chroma planes
        // are not flat.
        canvas.drawPaint(Paint().apply { shader = LinearGradient(0f, 0f, w.toFloat(), h.toFloat(), Color.BLUE, Color.YELLOW, Shader.TileMode.CLAMP) })
        canvas.drawRect(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f, Paint().apply { color = Color.DKGRAY })
        canvas.drawCircle(w / 2f, h / 2f, h / 8f, Paint().apply { color = Color.LTGRAY })
        return bitmap
    }

    @Test
    fun nv21ToBitmapToNv21KeepsTheLuma() {
        val w = 64
        val h = 48
        val nv21 = CameraImageUtils.bitmapToNv21(drawnImage(w, h), w, h)
        // w × h luma bytes plus w × h / 2 chroma bytes: 64 × 48 × 3 / 2 = 4608.
        assertEquals(w * h * 3 / 2, nv21.size)

        val bitmap = PreviewImageUtil.convertNV21ToBitmap(nv21, w, h, 0)
        assertEquals(w, bitmap.width)
        assertEquals(h, bitmap.height)
        val again = CameraImageUtils.bitmapToNv21(bitmap, w, h)

        // Only the first w × h bytes (the luma plane) are compared; masking with 0xff reads the
        // bytes as 0..255.
        val worst = (0 until w * h).maxOf { abs((nv21[it].toInt() and 0xff) - (again[it].toInt() and 0xff)) }
        assertTrue("luma differs by $worst", worst <= 3)
        // The light circle and the dark square keep their grey levels (video range: 16 + 219 * level / 255).
        val centre = nv21[(h / 2) * w + w / 2].toInt() and 0xff
        // The centre pixel (32, 24) lies in the light grey circle; (18, 14) lies in the dark
        // square but outside the circle of radius 6.
        val square = nv21[(h / 4 + 2) * w + w / 4 + 2].toInt() and 0xff
        // LTGRAY is 0xCC = 204, so 16 + 219 × 204 / 255 = 191 in integer math; DKGRAY 0x44 = 68
        // gives 16 + 58 = 74.
        assertEquals((16 + 219 * 0xCC / 255).toDouble(), centre.toDouble(), 1.0)
        assertEquals((16 + 219 * 0x44 / 255).toDouble(), square.toDouble(), 1.0)
    }

    @Test
    fun nv21BecomesAJpegOfTheFrameAndATurnedBitmap() {
        val nv21 = CameraImageUtils.bitmapToNv21(drawnImage(40, 20), 40, 20)
        val jpeg = CameraImageUtils.nv21ToJpeg(nv21, 40, 20, 90)
        // Every JPEG starts with the start-of-image marker FF D8.
        assertEquals(0xFF, jpeg[0].toInt() and 0xff)
        assertEquals(0xD8, jpeg[1].toInt() and 0xff)
        val turned = PreviewImageUtil.convertNV21ToBitmap(nv21, 40, 20, 90)
        // A rotation of 90 turns the 40 × 20 frame into a 20 × 40 bitmap.
        assertEquals(20, turned.width)
        assertEquals(40, turned.height)
    }
}
