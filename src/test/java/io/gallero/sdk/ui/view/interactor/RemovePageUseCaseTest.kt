/*
 * Builds page file storage by hand from internal page storage, an edge-based contour detector, a
 * base image processor and default file IO. The test stores two pages from the same blank bitmap
 * and removes one through RemovePageUseCase, whose Cleaner spans the main and draft storages. The
 * remaining stored pages must be exactly the kept one.
 */
package io.gallero.sdk.ui.view.interactor

import android.app.Application
import android.graphics.Bitmap
import io.gallero.sdk.persistence.InternalDraftPageStorage
import io.gallero.sdk.persistence.InternalPageStorage
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.persistence.PageStorageSettings
import io.gallero.sdk.persistence.cleanup.Cleaner
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemovePageUseCaseTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun removesOnlyTheGivenPageFromTheMainStorage() = runBlocking {
        val settings = PageStorageSettings()
        val storage = InternalPageStorage(app, settings)
        val io = DefaultFileIOProcessor()
        val pages = PageFileStorage(PageStorageProcessor(ContourDetector(ContourDetector.Type.EDGE_BASED), storage, settings, ImageProcessor(ImageProcessor.Type.BASE), io), storage, io)
        val image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        // The first page is added with an explicit default configuration and the second through
        // the overload without one. Both come from the same 40 x 30 bitmap, so only page identity
        // tells them apart.
        val removed = pages.add(image, PageStorageProcessor.Configuration())
        val kept = pages.add(image)

        // first() suspends until the flow emits once, so the removal has run before storedPages is
        // read.
        RemovePageUseCase(Cleaner(storage, InternalDraftPageStorage(app, settings))).removePage(removed).first()

        assertEquals(listOf(kept), pages.storedPages)
    }
}
