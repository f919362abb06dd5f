package logging

import android.app.Application
import android.util.Log

import io.gallero.sdk.util.log.Logger

/**
 * Writes to Android's log, with the application's package name in each method line.
 */
class AndroidLogger(private val application: Application) : Logger {

    override fun logDebug(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun logError(tag: String, message: String) {
        Log.e(tag, message)
    }

    override fun logException(throwable: Throwable?) {
        // Passing the throwable lets Log append its stack trace. A null throwable logs only
        // "exception".
        Log.e(TAG, throwable?.message ?: "exception", throwable)
    }

    override fun logMethod() {
        // [0] is getStackTrace, [1] this method, [2] its caller.
        val caller = Thread.currentThread().stackTrace.getOrNull(2)
        // Both names print as null when the stack has fewer than three frames.
        Log.d(TAG, "${application.packageName}: ${caller?.className}.${caller?.methodName}")
    }

    private companion object {
        const val TAG = "GalleroSDK"
    }
}
