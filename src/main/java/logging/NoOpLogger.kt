package logging

import io.gallero.sdk.util.log.Logger

/**
 * Drops every line: the logger when logging is off.
 */
class NoOpLogger : Logger {

    /**
     * The default methods of Logger call these, so they write nothing either.
     */
    override fun logDebug(tag: String, message: String) = Unit

    override fun logError(tag: String, message: String) = Unit

    override fun logException(throwable: Throwable?) = Unit

    override fun logMethod() = Unit
}
