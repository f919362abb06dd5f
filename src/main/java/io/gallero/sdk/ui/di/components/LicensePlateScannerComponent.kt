package io.gallero.sdk.ui.di.components

import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.view.licenseplate.LicensePlateScannerActivity

/**
 * The licence plate scanner screen's graph, over [SDKUIComponent] (see DaggerLicensePlateScannerComponent).
 */
@PerActivity
interface LicensePlateScannerComponent {
    fun inject(activity: LicensePlateScannerActivity)
}
