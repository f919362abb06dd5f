/*
 * Supplies the ViewModel for the health insurance card camera screen, built around the core
 * HealthInsuranceCardScanner.
 */
package io.gallero.sdk.ui.di.modules

import androidx.lifecycle.ViewModel
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner
import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.di.ViewModelKey
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardCameraViewModel

/**
 * Dependency Injection module that adds provisions for
 * scanning with [HealthInsuranceCardScanner].
 */
class HealthInsuranceCardCameraModule {

    @PerActivity
    @ViewModelKey(HealthInsuranceCardCameraViewModel::class)
    fun provideHealthInsuranceCardCameraViewModel(healthInsuranceCardScanner: HealthInsuranceCardScanner): ViewModel {
        // Each call creates a new ViewModel whose only dependency is the scanner; no dispatchers
        // provider is passed.
        return HealthInsuranceCardCameraViewModel(healthInsuranceCardScanner)
    }
}
