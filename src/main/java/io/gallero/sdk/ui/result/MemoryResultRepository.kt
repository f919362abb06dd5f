package io.gallero.sdk.ui.result

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the results of one [type] that a screen hands back by id, in memory for the process, under
 * random ids (the check and medical certificate results).
 */
class MemoryResultRepository<T : Any>(private val type: Class<T>) : ResultRepository<T> {

    private val results = ConcurrentHashMap<String, T>()

    override fun addResult(result: T): ResultWrapper<T> {
        // Ids are random, so adding the same result twice gives two entries.
        val id = UUID.randomUUID().toString()
        results[id] = result
        return ResultWrapper(id, type)
    }

    override fun getResult(resultId: String): T? = results[resultId]

    /**
     * Reads and removes in one step, so a second call with the same id returns null.
     */
    override fun getResultAndErase(resultId: String): T? = results.remove(resultId)

    override fun removeResult(resultId: String) {
        results.remove(resultId)
    }

    override fun clear() = results.clear()

    override fun getAcceptedType(): Class<T> = type
}
