/*
 * When the matching activity result arrives, completes the pending deferred registered under that
 * request code, then drops it from the map so each code resolves once.
 */
package io.gallero.sdk.flutter

import android.content.Intent
import io.flutter.plugin.common.PluginRegistry
import kotlinx.coroutines.CompletableDeferred

open class CoroutineResultHandler : ICoroutineActivityResultHandler,
    PluginRegistry.ActivityResultListener {
    override var resultByCode = mutableMapOf<Int, CompletableDeferred<ActivityResult?>>()
    override var currentCode: Int = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Request codes with no pending entry are ignored.
        resultByCode[requestCode]?.let {
            it.complete(ActivityResult(resultCode, data))
            resultByCode.remove(requestCode)
        }

        return false
    }
}
