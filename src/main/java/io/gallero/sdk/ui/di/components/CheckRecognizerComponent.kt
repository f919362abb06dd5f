package io.gallero.sdk.ui.di.components

import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.view.check.CheckRecognizerActivity

/**
 * The check recognizer screen's graph, over [SDKUIComponent] (see DaggerCheckRecognizerComponent).
 */
@PerActivity
interface CheckRecognizerComponent {
    fun inject(activity: CheckRecognizerActivity)
}
