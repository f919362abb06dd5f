/*
 * Checks that after activate the debouncer skips frames and that reset ends the skipping at once;
 * the 60 s interval cannot run out during the test.
 */
package io.gallero.sdk.barcode

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SuccessFrameDebouncerTest {

    @Test
    fun skipsFramesWithinTheIntervalAfterASuccessUntilReset() {
        val debouncer = SuccessFrameDebouncer(interval = 60_000L)
        assertFalse(debouncer.shouldSkip())
        debouncer.activate()
        assertTrue(debouncer.shouldSkip())
        debouncer.reset()
        assertFalse(debouncer.shouldSkip())
    }
}
