/*
 * Works against the app's assets. The downloader must list exactly one OCR blob and no PDF font
 * blob, and fetching each listed blob through the manager must write it into the strategy's OCR
 * data directory under its file name.
 */
package blob

import android.app.Application
import android.preference.PreferenceManager
import io.gallero.sdk.persistence.BlobStoreStrategy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BlobManagerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    @Suppress("DEPRECATION")
    private val strategy = BlobStoreStrategy(app, PreferenceManager.getDefaultSharedPreferences(app))

    @Test
    fun fetchesTheOcrBlobsThatTheAppShipsIntoTheOcrDataDirectory() {
        val blobs = BlobDownloader(app.assets, strategy).getBlobs(BlobType.OCR_BLOBS)
        assertEquals(listOf("gallero-sdk-blobs/tessdata/test.traineddata"), blobs.map { it.remotePath })
        assertEquals(emptyList<Any>(), BlobDownloader(app.assets, strategy).getBlobs(BlobType.PDF_FONT))

        val manager = BlobManager(app.assets, strategy)
        blobs.forEach(manager::fetchBlob)
        assertEquals("language data\n", strategy.ocrDataDirectory.resolve("test.traineddata").readText())
        // The listing holds only that file, so fetching wrote nothing else there; list() is
        // non-null because readText above already found the directory.
        assertEquals(listOf("test.traineddata"), strategy.ocrDataDirectory.list()!!.toList())
    }
}
