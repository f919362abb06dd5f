/*
 * Keeps GenericDocument results in memory under string ids, evicting the least recently used
 * entries once the cache grows past its limit.
 */
package result.storage

import android.util.LruCache

import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.sdk.ui.result.ResultStorage

class LruResultStorage : ResultStorage<GenericDocument> {
    /**
     * The limit is 1024 * 1024 * 32 = 33,554,432 in LruCache size units.
     */
    val cache: LruCache<String, GenericDocument> = LruCache<String, GenericDocument>((1024 * 1024 * 32))

    override fun getResult(resultId: String): GenericDocument? = cache[resultId]

    override fun putResult(resultId: String, result: GenericDocument) {
        cache.put(resultId, result)
    }

    override fun clear() = cache.evictAll()

    override fun getAcceptedType(): Class<GenericDocument> = GenericDocument::class.java

    override fun removeResult(resultId: String) {
        cache.remove(resultId)
    }

    companion object
}
