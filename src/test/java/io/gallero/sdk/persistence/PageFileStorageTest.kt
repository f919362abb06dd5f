/*
 * Robolectric tests that store pages through a PageFileStorage and read them back. The fileStorage
 * helper first sets the global persistence settings and only then creates the file-IO processor
 * from them. It passes the same page storage and IO processor to both the PageStorageProcessor and
 * the PageFileStorage, so writes and reads share one directory and one cipher. The three tests
 * cover a plain add/list/remove cycle, an encrypted page under a custom root, and a page whose
 * document is cut out by contour detection.
 */
package io.gallero.sdk.persistence

import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.process.ImageProcessor
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import io.gallero.sdk.persistence.fileio.AesFileCipher
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.PersistenceSettings
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PageFileStorageTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /** Red left half, blue right half. */
    private fun drawPage(): Bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).also {
        val canvas = Canvas(it)
        canvas.drawColor(Color.RED)
        canvas.drawRect(100f, 0f, 200f, 100f, Paint().apply { color = Color.BLUE })
    }

    /**
     * The thresholds allow for colour shifts, such as those of the JPEG that the encrypted test
     * stores, instead of demanding exact red and blue.
     */
    private fun assertRedAndBlue(image: Bitmap) {
        assertEquals(200, image.width)
        // x = 40 lies in the red half (0..100) and x = 160 in the blue half (100..200), both on
        // the middle row.
        assertTrue(Color.red(image.getPixel(40, 50)) > 200 && Color.blue(image.getPixel(40, 50)) < 50)
        assertTrue(Color.blue(image.getPixel(160, 50)) > 200 && Color.red(image.getPixel(160, 50)) < 50)
    }

    private fun fileStorage(storage: PageStorage, encrypt: Boolean): PageFileStorage {
        // This must come before DefaultFileIOProcessor.create, which is handed the settings just
        // set here; the encryption flag is global state shared by every test.
        PersistenceSettings.setFileStorageSettings(FileStorageSettings.Builder().useFileEncryption(encrypt).build())
        val io = DefaultFileIOProcessor.create(app, PersistenceSettings.getFileStorageSettings())
        // The storage and io passed to the processor are the same objects passed to
        // PageFileStorage, so a page written by one is found by the other.
        return PageFileStorage(PageStorageProcessor(ContourDetector(ContourDetector.Type.EDGE_BASED), storage, PageStorageSettings(), ImageProcessor(ImageProcessor.Type.BASE), io), storage, io)
    }

    @Test
    fun storedPageIsListedReadBackAndRemoved() {
        val storage = InternalPageStorage(app, PageStorageSettings())
        val pages = fileStorage(storage, encrypt = false)

        val pageId = pages.add(drawPage(), PageImageSource.MANUAL_SNAP)

        assertEquals(listOf(pageId), pages.storedPages)
        assertRedAndBlue(pages.getImage(pageId, PageFileStorage.PageFileType.ORIGINAL)!!)
        // A page added from a bare bitmap has only its original here; the DOCUMENT image is
        // expected to be absent and reads as null.
        assertNull(pages.getImage(pageId, PageFileStorage.PageFileType.DOCUMENT))
        assertTrue(pages.remove(pageId))
        // Removal must delete the page's directory on disk, not just drop the id from the listing.
        assertFalse(storage.getPageDir(pageId).exists())
        assertEquals(emptyList<String>(), pages.storedPages)
    }

    @Test
    fun encryptedPageFileIsNotThePlainJpegButReadsBackAsTheImage() {
        val custom = File(app.filesDir, "custom-sdk-files")
        // commit() writes synchronously, so the path is stored before CustomPageStorage is built
        // and places its files under it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CUSTOM_SDK_FILES_PATH", custom.path).commit()
        val storage = CustomPageStorage(app, PageStorageSettings())
        val pages = fileStorage(storage, encrypt = true)
        // The plain JPEG bytes are kept to compare against the file on disk.
        val jpeg = ByteArrayOutputStream().also { drawPage().compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

        // createPreview = true is what makes getPreviewImage return an image at the end.
        val page = pages.add(jpeg, PageStorageProcessor.Configuration(createPreview = true))

        val stored = storage.getOriginalImage(page.pageId)
        assertTrue(stored.path.startsWith(custom.path))
        // The file on disk must differ from the JPEG and must not decode as an image; only
        // decrypting it with the app key gives back the same bytes.
        assertFalse(stored.readBytes().contentEquals(jpeg))
        stored.readBytes().let { assertNull(BitmapFactory.decodeByteArray(it, 0, it.size)) }
        assertTrue(AesFileCipher(AesFileCipher.appKey(app)).decrypt(stored.readBytes()).contentEquals(jpeg))
        assertRedAndBlue(pages.getImage(page.pageId, PageFileStorage.PageFileType.ORIGINAL)!!)
        assertNotNull(pages.getPreviewImage(page.pageId, PageFileStorage.PageFileType.ORIGINAL))
    }

    @Test
    fun aPageAddedWithDetectionKeepsTheDocumentCutOutOfTheOriginal() {
        val storage = InternalPageStorage(app, PageStorageSettings())
        val pages = fileStorage(storage, encrypt = false)
        // A 400 × 300 dark grey photo holding a white sheet from (80, 60) to (320, 240), that is
        // 240 × 180 px.
        val photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).also {
            Canvas(it).apply { drawColor(Color.DKGRAY); drawRect(80f, 60f, 320f, 240f, Paint().apply { color = Color.WHITE }) }
        }

        val page = pages.add(photo, PageStorageProcessor.Configuration.DEFAULT())

        // Polygon points are normalised to 0..1; scaling by the width and height gives pixels,
        // e.g. (0.2, 0.2) becomes (80, 60).
        val corners = page.polygon.map { Pair(it.x * 400, it.y * 300) }
        // The corners are expected clockwise from top left, each within 4 px of the sheet's true
        // corner.
        listOf(Pair(80f, 60f), Pair(320f, 60f), Pair(320f, 240f), Pair(80f, 240f)).zip(corners).forEach { (want, got) ->
            assertTrue("$got", Math.abs(want.first - got.first) < 4 && Math.abs(want.second - got.second) < 4)
        }
        val document = pages.getImage(page.pageId, PageFileStorage.PageFileType.DOCUMENT)!!
        // The document image should be about the sheet's 240 × 180, within 8 px per side.
        assertTrue("${document.width}x${document.height}", Math.abs(document.width - 240) < 8 && Math.abs(document.height - 180) < 8)
        // A pure white centre shows that the crop holds the sheet and not the grey background.
        assertEquals(Color.WHITE, document.getPixel(document.width / 2, document.height / 2))
    }
}
