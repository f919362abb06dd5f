/*
 * Drives PageProcessor against a real page storage stack under Robolectric. Each test paints a
 * bitmap with known grey regions and adds it to PageFileStorage. It then runs one processor
 * operation on the resulting Page and reads the stored image back to check grey levels at chosen
 * pixels. The fields build that stack once per test instance. The storage processor and the
 * PageFileStorage share one InternalPageStorage, one settings object with PNG as the image format,
 * and one file IO processor, so what the processor writes is what getImage reads.
 */
package io.gallero.sdk.docprocessing

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import io.gallero.sdk.persistence.InternalPageStorage
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageFileStorage.PageFileType
import io.gallero.sdk.persistence.PageImageSource
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.persistence.PageStorageSettings
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import io.gallero.sdk.process.ImageFilterType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PageProcessorTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val settings = PageStorageSettings(imageFormat = PageStorageSettings.ImageFormat.PNG)
    private val storage = InternalPageStorage(app, settings)
    private val io = DefaultFileIOProcessor()
    private val pages = PageFileStorage(PageStorageProcessor(ContourDetector(ContourDetector.Type.EDGE_BASED), storage, settings, ImageProcessor(ImageProcessor.Type.BASE), io), storage, io)

    /**
     * Paint with equal red, green and blue, so the colour is a pure grey of the given level from 0
     * to 255.
     */
    private fun gray(level: Int) = Paint().apply { color = Color.rgb(level, level, level) }

    /**
     * Grey level of one pixel, taken from its red channel. This stands for the whole pixel only
     * because every colour painted here has equal channels.
     */
    private fun level(image: Bitmap, x: Int, y: Int) = Color.red(image.getPixel(x, y))

    @Test
    fun sensitiveBinarizationBlackensStrokesAgainstTheirOwnLightingOnly() {
        // Lit left half (230) with a faint stroke (190); shadowed right half (140) with a stroke (100).
        // The faint stroke is lighter than the shadowed paper, so one global threshold can't split them.
        val image = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888)
        Canvas(image).apply {
            drawRect(0f, 0f, 160f, 160f, gray(230))
            drawRect(160f, 0f, 320f, 160f, gray(140))
            // Both strokes are 80 by 8 pixels and span rows 76 to 83. The probes at row 80,
            // columns 80 and 240, therefore fall on a stroke, while row 30 lies on bare paper in
            // each half.
            drawRect(40f, 76f, 120f, 84f, gray(190))
            drawRect(200f, 76f, 280f, 84f, gray(100))
        }
        val page = Page(pages.add(image, PageImageSource.MANUAL_SNAP))

        val filtered = PageProcessor(pages).applyFilter(page, ImageFilterType.SENSITIVE_BINARIZATION)

        val document = pages.getImage(page.pageId, PageFileType.DOCUMENT)!!
        assertEquals(ImageFilterType.SENSITIVE_BINARIZATION, filtered.filter)
        // Black below 40 and white above 215 in both halves. A single threshold would have to sit
        // above 190 to blacken the lit stroke, yet below 140 to whiten the shadowed paper.
        assertTrue(level(document, 80, 80) < 40)
        assertTrue(level(document, 240, 80) < 40)
        assertTrue(level(document, 80, 30) > 215)
        assertTrue(level(document, 240, 30) > 215)
    }

    @Test
    fun cropAndRotateCutsThePolygonAndTurnsItCounterClockwise() {
        // White 200x100 image with a black 100x50 box in its centre; the polygon is the box.
        val image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        Canvas(image).apply {
            drawColor(Color.WHITE)
            drawRect(50f, 25f, 150f, 75f, gray(0))
            drawRect(50f, 25f, 60f, 75f, gray(255)) // white strip at the box's left edge
        }
        val page = Page(pages.add(image))
        // Corners are fractions of the image size: 0.25 to 0.75 of 200 by 100 gives x 50 to 150
        // and y 25 to 75, which is exactly the black box.
        val box = listOf(PointF(0.25f, 0.25f), PointF(0.75f, 0.25f), PointF(0.75f, 0.75f), PointF(0.25f, 0.75f))

        PageProcessor(pages).cropAndRotate(page, 1, box)

        val document = pages.getImage(page.pageId, PageFileType.UNFILTERED_DOCUMENT)!!
        // The cut is 100 wide and 50 high; one quarter turn swaps these to 50 by 100.
        assertEquals(50, document.width)
        assertEquals(100, document.height)
        // One counter-clockwise turn moves the box's left edge to the bottom.
        assertTrue(level(document, 25, 97) > 200)
        // The 10-pixel strip ends up as rows 90 to 99, so row 97 reads white, while row 50 at
        // mid-height lies in the box's black.
        assertTrue(level(document, 25, 50) < 40)
    }
}
