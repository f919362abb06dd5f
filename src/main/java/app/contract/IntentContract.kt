package app.contract

import android.content.Context
import android.content.Intent

/**
 * Base for contracts that turn an input into a launch intent and parse the returned result.
 */
abstract class IntentContract<I, O> {
    /**
     * Override to provide a result without launching. A [null] result means that the contract
     * doesn't provide any synchronous result.
     */
    open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? = null

    abstract fun createIntent(context: Context, input: I): Intent

    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * Wrapping the value lets a null output be returned, distinct from returning no synchronous
     * result.
     */
    class SynchronousResult<T>(val value: T)
}
