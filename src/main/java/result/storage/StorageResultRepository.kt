/*
 * Stores GenericDocument results in a ResultStorage under fresh random UUID keys and returns a
 * ResultWrapper carrying that key. Callers later use the key to read, take or drop the result.
 */
package result.storage

import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.result.ResultStorage
import io.gallero.sdk.ui.result.ResultWrapper

import java.util.UUID

class StorageResultRepository(private val storage: ResultStorage<GenericDocument>) : ResultRepository<GenericDocument> {
    override fun addResult(result: GenericDocument): ResultWrapper<GenericDocument> {
        val id = UUID.randomUUID().toString()
        storage.putResult(id, result)
        return ResultWrapper(id, GenericDocument::class.java)
    }

    override fun getResult(resultId: String): GenericDocument? = storage.getResult(resultId)

    /**
     * Reads and then removes, so an id gives back its result once; an unknown id yields null, and
     * the remove is still passed to storage.
     */
    override fun getResultAndErase(resultId: String): GenericDocument? {
        val result = getResult(resultId)
        removeResult(resultId)
        return result
    }

    override fun clear() = storage.clear()

    override fun getAcceptedType(): Class<GenericDocument> = GenericDocument::class.java

    override fun removeResult(resultId: String) {
        storage.removeResult(resultId)
    }
}
