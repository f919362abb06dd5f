package io.gallero.sdk.barcode

/**
 * Debouncer class that debounces the scanning when a code is scanned.
 *
 * @param interval the time in milliseconds during which scanning is skipped after a successful code scan.
 */
internal class SuccessFrameDebouncer(var interval: Long = 0L) {

    /**
     * Zero means inactive, because any current time is not below it.
     */
    private var activeUntil: Long = 0L

    fun activate() {
        // With the default interval of 0, activeUntil equals now, so shouldSkip turns false on the
        // next millisecond.
        activeUntil = System.currentTimeMillis() + interval
    }

    fun reset() {
        activeUntil = 0
    }

    fun shouldSkip(): Boolean {
        val currentMills = System.currentTimeMillis()
        // Strict comparison: at exactly activeUntil, scanning resumes.
        return currentMills < activeUntil
    }
}
