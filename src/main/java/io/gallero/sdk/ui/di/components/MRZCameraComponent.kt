package io.gallero.sdk.ui.di.components

import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.view.mrz.MRZScannerActivity

/**
 * The MRZ scanner screen's graph, over [SDKUIComponent] (see DaggerMRZCameraComponent).
 */
@PerActivity
interface MRZCameraComponent {
    fun inject(activity: MRZScannerActivity)
}
