/*
 * Checks that onPictureTakenInternal forwards each picture to onPictureTaken, together with a
 * CaptureInfo built from its orientation and auto-snapping flag.
 */
package camera

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class PictureCallbackTest {

    @Test
    fun onPictureTakenInternalHandsThePictureOnWithItsCaptureInfo() {
        val received = mutableListOf<Pair<ByteArray, CaptureInfo>>()
        val callback = object : PictureCallback() {
            override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
                received += image to captureInfo
            }
        }
        val jpeg = byteArrayOf(1, 2, 3)

        callback.onPictureTakenInternal(jpeg, 270, emptyList(), true)
        callback.onPictureTakenInternal(jpeg, 90, emptyList(), false)

        // assertSame: the very array passed in arrives, not a copy; the calls arrive in order, so
        // index 0 is the 270° call.
        assertSame(jpeg, received[0].first)
        assertEquals(CaptureInfo(imageOrientation = 270, isAutoSnapping = true), received[0].second)
        assertEquals(CaptureInfo(imageOrientation = 90, isAutoSnapping = false), received[1].second)
    }
}
