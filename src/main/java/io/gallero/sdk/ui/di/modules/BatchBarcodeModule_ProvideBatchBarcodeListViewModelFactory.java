/*
 * Supplies the batch barcode list ViewModel from a data mapper, a BarcodeScanningSession and a
 * dispatchers provider, all resolved from their providers when get() runs. The static method
 * forwards to BatchBarcodeModule and fails on a null result. No instance is kept, so caching, and
 * any sharing of the session with other ViewModels, is decided where this factory is used.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper;
import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.view.barcode.BarcodeScanningSession;

import dagger.internal.Preconditions;

public final class BatchBarcodeModule_ProvideBatchBarcodeListViewModelFactory implements Provider<ViewModel> {
  private final BatchBarcodeModule module;

  private final Provider<FormattedBarcodeDataMapper> dataMapperProvider;

  private final Provider<BarcodeScanningSession> barcodeScanningSessionProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  public BatchBarcodeModule_ProvideBatchBarcodeListViewModelFactory(BatchBarcodeModule module,
      Provider<FormattedBarcodeDataMapper> dataMapperProvider,
      Provider<BarcodeScanningSession> barcodeScanningSessionProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    this.module = module;
    this.dataMapperProvider = dataMapperProvider;
    this.barcodeScanningSessionProvider = barcodeScanningSessionProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  /**
   * Resolves the three providers in order (mapper, session, dispatchers) and builds a new
   * ViewModel on each call.
   */
  @Override
  public ViewModel get() {
    return provideBatchBarcodeListViewModel(module, dataMapperProvider.get(), barcodeScanningSessionProvider.get(), dispatchersProvider.get());
  }

  /**
   * Only stores references; none of the three providers is called here.
   */
  public static BatchBarcodeModule_ProvideBatchBarcodeListViewModelFactory create(
      BatchBarcodeModule module, Provider<FormattedBarcodeDataMapper> dataMapperProvider,
      Provider<BarcodeScanningSession> barcodeScanningSessionProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    return new BatchBarcodeModule_ProvideBatchBarcodeListViewModelFactory(module, dataMapperProvider, barcodeScanningSessionProvider, dispatchersProvider);
  }

  /**
   * NullPointerException if the module returns null, so callers of get() can rely on a non-null
   * ViewModel.
   */
  public static ViewModel provideBatchBarcodeListViewModel(BatchBarcodeModule instance,
      FormattedBarcodeDataMapper dataMapper, BarcodeScanningSession barcodeScanningSession,
      IDispatchersProvider dispatchersProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provideBatchBarcodeListViewModel(dataMapper, barcodeScanningSession, dispatchersProvider));
  }
}
