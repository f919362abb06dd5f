/*
 * Builds BatchBarcodeListViewModel instances from three providers: the formatted barcode data
 * mapper, the scanning session and the dispatchers. The get method resolves all three and hands
 * them to newInstance, which calls the view model constructor. Each get therefore yields a new
 * view model, while whether the dependencies themselves are shared depends on the providers.
 */
package io.gallero.sdk.ui.view.barcode.batch;

import javax.inject.Provider;

import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper;
import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.view.barcode.BarcodeScanningSession;

public final  class BatchBarcodeListViewModel_Factory implements Provider {
  private final Provider<FormattedBarcodeDataMapper> dataMapperProvider;

  private final Provider<BarcodeScanningSession> barcodeScanningSessionProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  public BatchBarcodeListViewModel_Factory(Provider<FormattedBarcodeDataMapper> dataMapperProvider,
      Provider<BarcodeScanningSession> barcodeScanningSessionProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    this.dataMapperProvider = dataMapperProvider;
    this.barcodeScanningSessionProvider = barcodeScanningSessionProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  public static BatchBarcodeListViewModel_Factory create(
      Provider<FormattedBarcodeDataMapper> dataMapperProvider,
      Provider<BarcodeScanningSession> barcodeScanningSessionProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    return new BatchBarcodeListViewModel_Factory(dataMapperProvider, barcodeScanningSessionProvider, dispatchersProvider);
  }

  public static BatchBarcodeListViewModel newInstance(FormattedBarcodeDataMapper dataMapper,
      BarcodeScanningSession barcodeScanningSession, IDispatchersProvider dispatchers) {
    // Takes dependencies that are already resolved, so code that holds concrete objects can build
    // the view model without going through providers.
    return new BatchBarcodeListViewModel(dataMapper, barcodeScanningSession, dispatchers);
  }

  @Override
  public BatchBarcodeListViewModel get() {
    // Java evaluates these arguments left to right, so the mapper provider is queried before the
    // session provider and then the dispatchers provider.
    return newInstance(dataMapperProvider.get(), barcodeScanningSessionProvider.get(), dispatchersProvider.get());
  }
}
