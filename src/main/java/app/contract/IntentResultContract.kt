package app.contract

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResult

/**
 * An [IntentContract] that does not transform the input, the output or have an optimized
 * synchronous path.
 */
class IntentResultContract : IntentContract<Intent, ActivityResult>() {
    companion object {}
    /**
     * The input is launched as the intent, unchanged.
     */
    override fun createIntent(context: Context, input: Intent): Intent = input

    /**
     * Returns the code and the returned intent as-is; the intent may be null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult = ActivityResult(resultCode, intent)
}
