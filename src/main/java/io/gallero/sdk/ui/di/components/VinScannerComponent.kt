package io.gallero.sdk.ui.di.components

import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.view.vin.VinScannerActivity

/**
 * The VIN scanner screen's graph, over [SDKUIComponent] (see DaggerVinScannerComponent).
 */
@PerActivity
interface VinScannerComponent {
    fun inject(activity: VinScannerActivity)
}
