/*
 * Wraps BatchBarcodeModule's data-mapper method in a Provider so that the batch barcode list
 * ViewModel factory can request a FormattedBarcodeDataMapper. Each get() calls the module again,
 * and the static method passes the module's return value straight through.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper;

public final class BatchBarcodeModule_ProvideFormattedBarcodeDataMapper$rtu_ui_bundle_releaseFactory implements Provider<FormattedBarcodeDataMapper> {
  private final BatchBarcodeModule module;

  public BatchBarcodeModule_ProvideFormattedBarcodeDataMapper$rtu_ui_bundle_releaseFactory(
      BatchBarcodeModule module) {
    this.module = module;
  }

  /**
   * Fresh module call per get(); no instance is retained.
   */
  @Override
  public FormattedBarcodeDataMapper get() {
    return provideFormattedBarcodeDataMapper$rtu_ui_bundle_release(module);
  }

  public static BatchBarcodeModule_ProvideFormattedBarcodeDataMapper$rtu_ui_bundle_releaseFactory create(
      BatchBarcodeModule module) {
    return new BatchBarcodeModule_ProvideFormattedBarcodeDataMapper$rtu_ui_bundle_releaseFactory(module);
  }

  /**
   * Returns exactly what the module returns; unlike the sibling factories, this path does not run
   * the value through Preconditions.
   */
  public static FormattedBarcodeDataMapper provideFormattedBarcodeDataMapper$rtu_ui_bundle_release(
      BatchBarcodeModule instance) {
    return instance.provideFormattedBarcodeDataMapper$rtu_ui_bundle_release();
  }
}
