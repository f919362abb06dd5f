/*
 * Produces a ViewModel from a LicensePlateScanner. Each get resolves the scanner from its provider
 * and hands it to the module's provide method. That method's result is null-checked before it is
 * returned, and the static provide method gives the same result without a Provider.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import licenseplate.LicensePlateScanner;

import dagger.internal.Preconditions;

public final class LicensePlateScannerCameraViewModule_ProvideLicensePlateViewModelFactory implements Provider<ViewModel> {
  private final LicensePlateScannerCameraViewModule module;

  private final Provider<LicensePlateScanner> licensePlateScannerProvider;

  public LicensePlateScannerCameraViewModule_ProvideLicensePlateViewModelFactory(
      LicensePlateScannerCameraViewModule module,
      Provider<LicensePlateScanner> licensePlateScannerProvider) {
    this.module = module;
    this.licensePlateScannerProvider = licensePlateScannerProvider;
  }

  @Override
  public ViewModel get() {
    // The scanner is resolved fresh on each get, so any sharing comes from the scoping of
    // licensePlateScannerProvider.
    return provideLicensePlateViewModel(module, licensePlateScannerProvider.get());
  }

  public static LicensePlateScannerCameraViewModule_ProvideLicensePlateViewModelFactory create(
      LicensePlateScannerCameraViewModule module,
      Provider<LicensePlateScanner> licensePlateScannerProvider) {
    return new LicensePlateScannerCameraViewModule_ProvideLicensePlateViewModelFactory(module, licensePlateScannerProvider);
  }

  public static ViewModel provideLicensePlateViewModel(LicensePlateScannerCameraViewModule instance,
      LicensePlateScanner licensePlateScanner) {
    // A null from the module becomes a NullPointerException here, not a null ViewModel.
    return Preconditions.checkNotNull(instance.provideLicensePlateViewModel(licensePlateScanner));
  }
}
