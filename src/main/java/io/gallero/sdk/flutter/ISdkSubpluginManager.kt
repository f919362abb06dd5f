/*
 * Holds subplugins, where attaching one replaces any of the same concrete class, and offers each
 * method call to them until one handles it.
 */
package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

interface ISdkSubpluginManager {
    val subplugins: MutableSet<ISdkSubplugin>

    fun attachSubplugin(subplugin: ISdkSubplugin) {
        subplugins.removeAll { it.javaClass == subplugin.javaClass }
        subplugins.add(subplugin)

    }

    suspend fun callMethod(
        call: MethodCall,
        result: MethodChannel.Result,
    ): Boolean {
        // any stops at the first true, so later subplugins never see the call; an empty set
        // returns false.
        return subplugins.any { it.onMethodCall(call, result) }
    }

    fun clearPlugins() {
        subplugins.clear()
    }

    fun <T> detachSubpluginByType(type: Class<T>) {
        subplugins.removeAll { it.javaClass == type }
    }
}
