package app.consent

import java.util.concurrent.TimeUnit

/**
 * Defines the length of time for which a user consent is applicable.
 *
 * @param time the time of duration.
 * @param unit the time of unit that the time value represents.
 */
data class ConsentExpiry(val time : Long, val unit : TimeUnit)
