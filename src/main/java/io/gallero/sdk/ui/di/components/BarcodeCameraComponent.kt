package io.gallero.sdk.ui.di.components

import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.view.barcode.BarcodeScannerActivity

/**
 * The single barcode scanner screen's graph, over [SDKUIComponent] (see DaggerBarcodeCameraComponent).
 */
@PerActivity
interface BarcodeCameraComponent {
    fun inject(activity: BarcodeScannerActivity)
}
