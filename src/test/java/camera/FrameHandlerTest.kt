/*
 * Drives a FrameHandler subclass directly to check when frames reach handleFrame and when
 * processResult delivers their result.
 */
package camera

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FrameHandlerTest {

    /**
     * Six bytes are the NV21 size of a 2 x 2 frame: four Y bytes plus 2 x 2 / 2 = 2 chroma bytes.
     */
    private val frame = FrameHandler.PreviewFrame(ByteArray(6), 2, 2, 90, null, null, 0, 0)

    /** Counts the frames it gets and delivers each through processResult. */
    private class CountingHandler : FrameHandler() {
        var frames = 0
        var delivered = 0
        var disableWhileWorking = false

        override fun handleFrame(previewFrame: PreviewFrame): Boolean {
            frames++
            if (disableWhileWorking) setEnabled(false)
            // The first test's true from processFrame comes from this block's true; the second
            // test shows the block is skipped once the handler was disabled in between.
            return processResult { delivered++; true }
        }
    }

    @Test
    fun processFrameHandsFramesToHandleFrameOnlyWhileEnabled() {
        val handler = CountingHandler()
        assertTrue(handler.processFrame(frame))
        handler.setEnabled(false)
        assertFalse(handler.processFrame(frame))
        handler.setEnabled(true)
        assertTrue(handler.processFrame(frame))
        assertEquals(2, handler.frames)
    }

    @Test
    fun processResultDropsTheResultOfAFrameWhoseHandlerWasDisabledMeanwhile() {
        val handler = CountingHandler().apply { disableWhileWorking = true }
        assertFalse(handler.processFrame(frame))
        assertEquals(1, handler.frames)
        assertEquals(0, handler.delivered)
    }
}
