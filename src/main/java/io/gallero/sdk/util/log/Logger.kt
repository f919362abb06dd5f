/*
 * An implementer writes only the four abstract methods. The shorter names are defaults that
 * forward to them, so overriding logDebug or logError changes every alias.
 */
package io.gallero.sdk.util.log

/**
 * Where the SDK writes its log lines; [logging.LoggerFactory] holds the one in use.
 *
 * `log` and `debug` are other names of [logDebug], and `error` (and `e`) of [logError] and [logException].
 */
interface Logger {

    fun logDebug(tag: String, message: String)

    fun logError(tag: String, message: String)

    fun logException(throwable: Throwable?)

    /**
     * Logs the name of the method that called it.
     */
    fun logMethod()

    fun log(tag: String, message: String) = logDebug(tag, message)

    fun debug(tag: String, message: String) = logDebug(tag, message)

    fun error(tag: String, message: String) = logError(tag, message)

    fun e(tag: String, message: String) = logError(tag, message)

    /**
     * Takes a non-null throwable and forwards it to logException, which also accepts null.
     */
    fun error(throwable: Throwable) = logException(throwable)
}
