/*
 * Supplies the license plate camera ViewModel, keyed by its class through ViewModelKey.
 */
package io.gallero.sdk.ui.di.modules

import androidx.lifecycle.ViewModel
import licenseplate.LicensePlateScanner
import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.di.ViewModelKey
import io.gallero.sdk.ui.view.licenseplate.LicensePlateScannerCameraViewModel

/**
 * Dependency Injection module that adds provisions for
 * scanning with [LicensePlateScanner].
 */
class LicensePlateScannerCameraViewModule {

    @PerActivity
    @ViewModelKey(LicensePlateScannerCameraViewModel::class)
    fun provideLicensePlateViewModel(licensePlateScanner: LicensePlateScanner): ViewModel {
        // Each call wraps the given scanner in a new ViewModel, which receives no other
        // dependency.
        return LicensePlateScannerCameraViewModel(licensePlateScanner)
    }
}
