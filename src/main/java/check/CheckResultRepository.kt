package check

import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.result.ResultWrapper
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the [CheckResult]s that the check screen hands back by id (in memory, for the process).
 */
class CheckResultRepository : ResultRepository<CheckResult> {

    private val results = ConcurrentHashMap<String, CheckResult>()

    override fun addResult(result: CheckResult): ResultWrapper<CheckResult> {
        val id = UUID.randomUUID().toString()
        results[id] = result
        return ResultWrapper(id, CheckResult::class.java)
    }

    override fun getResult(resultId: String): CheckResult? = results[resultId]

    override fun getResultAndErase(resultId: String): CheckResult? = results.remove(resultId)

    override fun removeResult(resultId: String) {
        results.remove(resultId)
    }

    override fun clear() = results.clear()

    override fun getAcceptedType(): Class<CheckResult> = CheckResult::class.java
}
