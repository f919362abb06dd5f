package io.gallero.sdk.ui.di.components

import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.view.generictext.TextDataScannerActivity

/**
 * The text data scanner screen's graph, over [SDKUIComponent] (see DaggerTextDataScannerComponent).
 */
@PerActivity
interface TextDataScannerComponent {
    fun inject(activity: TextDataScannerActivity)
}
