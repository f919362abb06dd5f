/*
 * Launches an intent for a result and returns a deferred stored under a fresh request code, which
 * CoroutineResultHandler completes in onActivityResult.
 */
package io.gallero.sdk.flutter

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

interface ICoroutineActivityResultHandler {
    var resultByCode: MutableMap<Int, CompletableDeferred<ActivityResult?>>
    var currentCode: Int

    fun launchIntent(activity: Activity, intent: Intent): Deferred<ActivityResult?> {
        val result = CompletableDeferred<ActivityResult?>()
        if (intent.resolveActivity(activity.packageManager) != null) {
            // Codes run 0, 1, 2 and so on; with no resolving activity the deferred gets null and
            // no code is consumed.
            val activityResultCode = currentCode++
            resultByCode[activityResultCode] = result
            activity.startActivityForResult(intent, activityResultCode)
        } else result.complete(null)
        return result
    }
}
