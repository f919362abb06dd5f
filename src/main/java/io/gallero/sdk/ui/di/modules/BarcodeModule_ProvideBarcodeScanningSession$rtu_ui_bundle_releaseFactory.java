/*
 * Exposes BarcodeModule's scanning-session method as a Provider so that ViewModel factories such
 * as the barcode camera one can take it as a dependency. Each get() asks the module again and
 * rejects a null session; any sharing of one session depends on how a component wraps this
 * provider.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import io.gallero.sdk.ui.view.barcode.BarcodeScanningSession;

import dagger.internal.Preconditions;

public final class BarcodeModule_ProvideBarcodeScanningSession$rtu_ui_bundle_releaseFactory implements Provider<BarcodeScanningSession> {
  private final BarcodeModule module;

  public BarcodeModule_ProvideBarcodeScanningSession$rtu_ui_bundle_releaseFactory(
      BarcodeModule module) {
    this.module = module;
  }

  /**
   * No cache here: two calls make two module calls.
   */
  @Override
  public BarcodeScanningSession get() {
    return provideBarcodeScanningSession$rtu_ui_bundle_release(module);
  }

  public static BarcodeModule_ProvideBarcodeScanningSession$rtu_ui_bundle_releaseFactory create(
      BarcodeModule module) {
    return new BarcodeModule_ProvideBarcodeScanningSession$rtu_ui_bundle_releaseFactory(module);
  }

  /**
   * Throws NullPointerException when the module returns no session.
   */
  public static BarcodeScanningSession provideBarcodeScanningSession$rtu_ui_bundle_release(
      BarcodeModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBarcodeScanningSession$rtu_ui_bundle_release());
  }
}
