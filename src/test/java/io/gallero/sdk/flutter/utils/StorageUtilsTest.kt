/*
 * Saves a 4 × 4 bitmap once as a barcode preview frame and once as a cropped medical certificate
 * image. It then writes an unrelated page file under the SDK's own folder and runs the plugin's
 * storage cleanup. Both saved images must be gone, while the page file still holds its text.
 */
package io.gallero.sdk.flutter.utils

import android.graphics.Bitmap
import io.gallero.sdk.flutter.camera.usecase.MedicalCertificateImageStorage
import io.gallero.sdk.flutter.camera.usecase.SaveBarcodePreviewFrameUseCase
import io.gallero.sdk.flutter.camera.usecase.SaveCroppedMCUseCase
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageUtilsTest {

    @Test
    fun cleanupRemovesThePluginsImagesButNotOtherSdkFiles() {
        val app = RuntimeEnvironment.getApplication()
        val io = DefaultFileIOProcessor()
        val frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // runBlocking waits for the first value of the save flow, which is the path of the written
        // file.
        val barcodeImage = runBlocking { SaveBarcodePreviewFrameUseCase(BarcodeFileStorage(app), io).savePreviewFrame(frame).first() }
        val certificateImage = runBlocking { SaveCroppedMCUseCase(MedicalCertificateImageStorage(app), io).saveCroppedImage(frame).first() }
        // parentFile!!.mkdirs() creates the pages folder first, since writeText fails on a missing
        // directory.
        val other = File(app.filesDir, "gallero-sdk/pages/page.jpg").apply { parentFile!!.mkdirs(); writeText("page") }
        assertTrue(File(barcodeImage).exists() && File(certificateImage).exists())

        StorageUtils.cleanupPluginStorageDirectory(app)

        assertFalse(File(barcodeImage).exists())
        assertFalse(File(certificateImage).exists())
        // Reading the text back shows the file was left untouched.
        assertEquals("page", other.readText())
    }
}
