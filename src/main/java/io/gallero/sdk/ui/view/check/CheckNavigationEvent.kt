/*
 * Navigation event carrying a recognized check result, which the activity returns to its caller.
 */
package io.gallero.sdk.ui.view.check

import check.CheckResult
import io.gallero.sdk.ui.result.ResultWrapper
import io.gallero.sdk.ui.utils.Event

sealed class CheckNavigationEvent : Event {
    data class CheckRecognized(val rtuResult: ResultWrapper<CheckResult>) : CheckNavigationEvent()
}
