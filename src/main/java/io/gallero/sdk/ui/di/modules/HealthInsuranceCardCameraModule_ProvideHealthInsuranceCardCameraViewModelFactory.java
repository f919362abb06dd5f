/*
 * Builds a ViewModel from a HealthInsuranceCardScanner. Each get resolves a scanner from the
 * injected provider and passes it to the module's provide method. The static create wraps a module
 * and a scanner provider, and the static provide method can be called directly with a scanner that
 * is already resolved. Both paths go through the same null check.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner;

import dagger.internal.Preconditions;

public final class HealthInsuranceCardCameraModule_ProvideHealthInsuranceCardCameraViewModelFactory implements Provider<ViewModel> {
  private final HealthInsuranceCardCameraModule module;

  private final Provider<HealthInsuranceCardScanner> healthInsuranceCardScannerProvider;

  public HealthInsuranceCardCameraModule_ProvideHealthInsuranceCardCameraViewModelFactory(
      HealthInsuranceCardCameraModule module,
      Provider<HealthInsuranceCardScanner> healthInsuranceCardScannerProvider) {
    this.module = module;
    this.healthInsuranceCardScannerProvider = healthInsuranceCardScannerProvider;
  }

  @Override
  public ViewModel get() {
    // The scanner is requested from its provider on every call, so whether scanners are shared
    // depends on how that provider is scoped.
    return provideHealthInsuranceCardCameraViewModel(module, healthInsuranceCardScannerProvider.get());
  }

  public static HealthInsuranceCardCameraModule_ProvideHealthInsuranceCardCameraViewModelFactory create(
      HealthInsuranceCardCameraModule module,
      Provider<HealthInsuranceCardScanner> healthInsuranceCardScannerProvider) {
    return new HealthInsuranceCardCameraModule_ProvideHealthInsuranceCardCameraViewModelFactory(module, healthInsuranceCardScannerProvider);
  }

  public static ViewModel provideHealthInsuranceCardCameraViewModel(
      HealthInsuranceCardCameraModule instance, HealthInsuranceCardScanner healthInsuranceCardScanner) {
    // Preconditions.checkNotNull throws NullPointerException if the module returns null, so
    // callers never receive a null ViewModel.
    return Preconditions.checkNotNull(instance.provideHealthInsuranceCardCameraViewModel(healthInsuranceCardScanner));
  }
}
