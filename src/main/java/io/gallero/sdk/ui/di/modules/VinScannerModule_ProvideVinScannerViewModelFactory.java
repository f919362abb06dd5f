/*
 * Produces a ViewModel from a VinScanner by resolving the scanner on each get, passing it to the
 * module's provide method and null-checking the result.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import dagger.internal.Preconditions;

import vin.scanner.VinScanner;

public final class VinScannerModule_ProvideVinScannerViewModelFactory implements Provider<ViewModel> {
  private final VinScannerModule module;

  private final Provider<VinScanner> vinScannerProvider;

  public VinScannerModule_ProvideVinScannerViewModelFactory(VinScannerModule module,
      Provider<VinScanner> vinScannerProvider) {
    this.module = module;
    this.vinScannerProvider = vinScannerProvider;
  }

  @Override
  public ViewModel get() {
    // A new call to vinScannerProvider happens on every get, so any reuse of the scanner comes
    // from that provider's scoping.
    return provideVinScannerViewModel(module, vinScannerProvider.get());
  }

  public static VinScannerModule_ProvideVinScannerViewModelFactory create(VinScannerModule module,
      Provider<VinScanner> vinScannerProvider) {
    return new VinScannerModule_ProvideVinScannerViewModelFactory(module, vinScannerProvider);
  }

  public static ViewModel provideVinScannerViewModel(VinScannerModule instance,
      VinScanner vinScanner) {
    // If the module returns null, this throws NullPointerException instead of returning null.
    return Preconditions.checkNotNull(instance.provideVinScannerViewModel(vinScanner));
  }
}
