package io.gallero.ocr

/**
 * Votes over the readings of successive camera frames: it keeps the last [maxAccumulatedFrames]
 * readings and gives a reading once at least [minEqualFrames] of them are equal to it.
 */
class FrameVoter<T>(
    @Volatile var minEqualFrames: Int,
    @Volatile var maxAccumulatedFrames: Int
) {
    private val readings = ArrayDeque<T>()

    /** Adds one frame's reading; returns it when enough kept frames agree on it, else null. */
    @Synchronized
    fun add(reading: T): T? {
        readings.addLast(reading)
        // The window never holds fewer than minEqualFrames readings, else agreement could never be
        // reached, and it always keeps at least one.
        while (readings.size > maxOf(1, maxAccumulatedFrames, minEqualFrames)) readings.removeFirst()
        return if (readings.count { it == reading } >= maxOf(1, minEqualFrames)) reading else null
    }

    /** Forgets the kept readings. */
    @Synchronized
    fun clear() = readings.clear()
}
