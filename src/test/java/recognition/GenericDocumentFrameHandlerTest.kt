/*
 * Initialises the SDK, feeds one zero-filled 64 x 48 NV21 frame to a GenericDocumentFrameHandler,
 * and expects exactly one result: a failure whose error is a LicenseException.
 */
package recognition

import camera.FrameHandler
import camera.ScanResult
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.LicenseException
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import recognizer.GenericDocumentRecognizer

@RunWith(RobolectricTestRunner::class)
class GenericDocumentFrameHandlerTest {

    @Test
    fun aFrameWithoutAValidLicenceGivesALicenceFailure() {
        GalleroSDKInitializer().initialize(RuntimeEnvironment.getApplication())
        val results = mutableListOf<Any>()
        val handler = GenericDocumentFrameHandler(GenericDocumentRecognizer())
        // The handler collects each result in the list, so results.single can then check that
        // exactly one arrived.
        handler.addResultHandler { results += it; false }

        handler.processFrame(FrameHandler.PreviewFrame(ByteArray(64 * 48 * 3 / 2), 64, 48, 0, null, null, 0, 0))

        assertTrue((results.single() as ScanResult.FailureResult<*>).error is LicenseException)
    }
}
