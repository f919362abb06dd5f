/*
 * Supplies an MrzScanningSession taken only from the module's provide method, with no other
 * inputs, and null-checks the result. In the same package, the MRZ camera ViewModel factory
 * consumes a Provider of this type.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import io.gallero.sdk.ui.view.mrz.MrzScanningSession;

import dagger.internal.Preconditions;

public final class MrzModule_ProvideMrzScanningSession$rtu_ui_bundle_releaseFactory implements Provider<MrzScanningSession> {
  private final MrzModule module;

  public MrzModule_ProvideMrzScanningSession$rtu_ui_bundle_releaseFactory(MrzModule module) {
    this.module = module;
  }

  @Override
  public MrzScanningSession get() {
    // Each call goes back to the module, so whether sessions are reused is decided there.
    return provideMrzScanningSession$rtu_ui_bundle_release(module);
  }

  public static MrzModule_ProvideMrzScanningSession$rtu_ui_bundle_releaseFactory create(
      MrzModule module) {
    return new MrzModule_ProvideMrzScanningSession$rtu_ui_bundle_releaseFactory(module);
  }

  public static MrzScanningSession provideMrzScanningSession$rtu_ui_bundle_release(MrzModule instance) {
    // A null session from the module raises NullPointerException.
    return Preconditions.checkNotNull(instance.provideMrzScanningSession$rtu_ui_bundle_release());
  }
}
