package io.gallero.sdk.ui.di.components

import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardScannerActivity

/**
 * The health insurance card scanner screen's graph, over [SDKUIComponent] (see
 * DaggerHealthInsuranceCardCameraComponent).
 */
@PerActivity
interface HealthInsuranceCardCameraComponent {
    fun inject(activity: HealthInsuranceCardScannerActivity)
}
