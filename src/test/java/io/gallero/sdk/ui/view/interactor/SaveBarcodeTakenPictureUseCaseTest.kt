/*
 * Encodes an 80 x 40 JPEG, saves it through SaveBarcodeTakenPictureUseCase with an orientation of
 * 90 and a file processor that uses AES with the app's key, then reads the file back through the
 * same processor. The test checks the path's folder name, the swapped dimensions and which colour
 * ends up on top.
 */
package io.gallero.sdk.ui.view.interactor

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.fileio.AesFileCipher
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SaveBarcodeTakenPictureUseCaseTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun storesThePictureTurnedByItsOrientationThroughTheEncryptingProcessor() = runBlocking {
        // 80x40: black left half, white right half.
        val picture = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).also {
            Canvas(it).apply { drawColor(Color.BLACK); drawRect(40f, 0f, 80f, 40f, Paint().apply { color = Color.WHITE }) }
        }
        // At quality 95 JPEG still blurs the black-to-white edge a little, so the checks below
        // sample away from it and use loose thresholds.
        val jpeg = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        // The same io instance, with the same key, is used to read the file back, since the stored
        // bytes pass through its cipher.
        val io = DefaultFileIOProcessor(AesFileCipher(AesFileCipher.appKey(app)))

        val path = SaveBarcodeTakenPictureUseCase(BarcodeFileStorage(app), io).saveTakenPicture(jpeg, 90).first()

        val stored = io.readImage(File(path))!!
        assertTrue(path.contains("barcode_images"))
        assertEquals(40, stored.width)
        // 80 x 40 turned a quarter gives 40 wide by 80 high.
        assertEquals(80, stored.height)
        // Turned clockwise: the left (black) half is now on top.
        assertTrue(Color.red(stored.getPixel(20, 10)) < 50)
        assertTrue(Color.red(stored.getPixel(20, 70)) > 200)
    }
}
