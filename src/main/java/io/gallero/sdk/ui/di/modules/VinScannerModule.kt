/*
 * Builds VinScannerViewModel from a VinScanner and returns it as plain ViewModel, matching the
 * provider map that ViewModelFactory reads by class.
 */
package io.gallero.sdk.ui.di.modules

import androidx.lifecycle.ViewModel
import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.di.ViewModelKey
import io.gallero.sdk.ui.view.vin.VinScannerViewModel
import vin.scanner.VinScanner

class VinScannerModule {

    @PerActivity
    @ViewModelKey(VinScannerViewModel::class)
    fun provideVinScannerViewModel(
        vinScanner: VinScanner
    ): ViewModel {
        return VinScannerViewModel(vinScanner)
    }
}
