/*
 * Creates a ViewModel from an MRZScanner and an MrzScanningSession. On each get, both are resolved
 * from their providers and passed to the module's provide method. The result is null-checked
 * before it is returned.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import io.gallero.sdk.mrzscanner.MRZScanner;
import io.gallero.sdk.ui.view.mrz.MrzScanningSession;

import dagger.internal.Preconditions;

public final class MrzModule_ProvideMrzCameraViewModelFactory implements Provider<ViewModel> {
  private final MrzModule module;

  private final Provider<MRZScanner> mrzScannerProvider;

  /**
   * The session provider's type matches the session factory in this package, so that factory can
   * be wired in here.
   */
  private final Provider<MrzScanningSession> mrzScanningSessionProvider;

  public MrzModule_ProvideMrzCameraViewModelFactory(MrzModule module,
      Provider<MRZScanner> mrzScannerProvider,
      Provider<MrzScanningSession> mrzScanningSessionProvider) {
    this.module = module;
    this.mrzScannerProvider = mrzScannerProvider;
    this.mrzScanningSessionProvider = mrzScanningSessionProvider;
  }

  @Override
  public ViewModel get() {
    // The scanner is resolved before the session. Each get asks both providers again, so sharing
    // depends on their scoping.
    return provideMrzCameraViewModel(module, mrzScannerProvider.get(), mrzScanningSessionProvider.get());
  }

  public static MrzModule_ProvideMrzCameraViewModelFactory create(MrzModule module,
      Provider<MRZScanner> mrzScannerProvider,
      Provider<MrzScanningSession> mrzScanningSessionProvider) {
    return new MrzModule_ProvideMrzCameraViewModelFactory(module, mrzScannerProvider, mrzScanningSessionProvider);
  }

  public static ViewModel provideMrzCameraViewModel(MrzModule instance, MRZScanner mrzScanner,
      MrzScanningSession mrzScanningSession) {
    // Throws NullPointerException if the module yields null.
    return Preconditions.checkNotNull(instance.provideMrzCameraViewModel(mrzScanner, mrzScanningSession));
  }
}
