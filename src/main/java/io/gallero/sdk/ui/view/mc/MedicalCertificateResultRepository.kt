package io.gallero.sdk.ui.view.mc

import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.result.ResultWrapper
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import model.MedicalCertificateResult

/**
 * Keeps the medical certificate results that the screen hands back by id, in memory, under random
 * ids.
 */
class MedicalCertificateResultRepository : ResultRepository<MedicalCertificateResult> {

    private val results = ConcurrentHashMap<String, MedicalCertificateResult>()

    override fun addResult(result: MedicalCertificateResult): ResultWrapper<MedicalCertificateResult> {
        val id = UUID.randomUUID().toString()
        results[id] = result
        return ResultWrapper(id, MedicalCertificateResult::class.java)
    }

    override fun getResult(resultId: String): MedicalCertificateResult? = results[resultId]

    override fun getResultAndErase(resultId: String): MedicalCertificateResult? = results.remove(resultId)

    override fun removeResult(resultId: String) {
        results.remove(resultId)
    }

    override fun clear() = results.clear()

    override fun getAcceptedType(): Class<MedicalCertificateResult> = MedicalCertificateResult::class.java
}
