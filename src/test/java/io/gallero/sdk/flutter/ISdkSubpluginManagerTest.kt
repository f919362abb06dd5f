/*
 * Tests the default behaviour of ISdkSubpluginManager with a minimal manager and fake subplugins.
 * The fakes record in seen each time they are consulted. Attaching a second subplugin of the same
 * class replaces the first. callMethod returns true once a subplugin handles the call and false
 * when none does.
 */
package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ISdkSubpluginManagerTest {

    private class Manager : ISdkSubpluginManager {
        override val subplugins = mutableSetOf<ISdkSubplugin>()
    }

    /**
     * Records its method name on every call it is consulted for, and answers only a call of that
     * method.
     */
    private class Answering(val method: String, val seen: MutableList<String>) : ISdkSubplugin {
        override suspend fun onMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
            seen.add(method)
            if (call.method != method) return false
            result.success(method)
            return true
        }
    }

    /**
     * Discards every reply; the test checks only what callMethod returns.
     */
    private val noReply = object : MethodChannel.Result {
        override fun success(result: Any?) {}
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        override fun notImplemented() {}
    }

    @Test
    fun keepsOneSubpluginPerClassAndStopsAtTheFirstThatHandlesTheCall() = runBlocking {
        val seen = mutableListOf<String>()
        val manager = Manager()
        manager.attachSubplugin(Answering("old", seen))
        manager.attachSubplugin(Answering("deletePage", seen))
        assertEquals(1, manager.subplugins.size)

        assertTrue(manager.callMethod(MethodCall("deletePage", null), noReply))
        assertFalse(manager.callMethod(MethodCall("old", null), noReply))
        manager.detachSubpluginByType(Answering::class.java)
        assertFalse(manager.callMethod(MethodCall("deletePage", null), noReply))
        // Both entries come from the kept subplugin. One is for deletePage, which it handles, and
        // one is for old, which it declines; after the detach nothing is consulted.
        assertEquals(listOf("deletePage", "deletePage"), seen)
    }
}
