/*
 * Produces DocumentScannerCameraViewModel instances from six providers: a contour detector, four
 * use cases for taken pictures and draft pages, and the dispatchers. The get method resolves every
 * provider once and passes the results to newInstance, which calls the view model constructor, so
 * each get returns a new view model. The create method is a static equivalent of the constructor.
 * Callers that already hold the dependencies can use newInstance directly.
 */
package io.gallero.sdk.ui.view.camera;

import javax.inject.Provider;

import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.view.interactor.FilterDraftDocumentPageUseCase;
import io.gallero.sdk.ui.view.interactor.FinalizePagesUseCase;
import io.gallero.sdk.ui.view.interactor.RemoveDraftPageUseCase;
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase;

public final  class DocumentScannerCameraViewModel_Factory implements Provider {
  /**
   * Although it is named scannerProvider, it supplies the ContourDetector that reaches the view
   * model as its scanner argument.
   */
  private final Provider<ContourDetector> scannerProvider;

  private final Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider;

  private final Provider<FilterDraftDocumentPageUseCase> filterDraftDocumentPageUseCaseProvider;

  private final Provider<RemoveDraftPageUseCase> removeDraftPageUseCaseProvider;

  private final Provider<FinalizePagesUseCase> finalizePagesUseCaseProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  /**
   * Only stores the providers; none of them is queried until get runs, so building the factory
   * creates no dependencies.
   */
  public DocumentScannerCameraViewModel_Factory(Provider<ContourDetector> scannerProvider,
      Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider,
      Provider<FilterDraftDocumentPageUseCase> filterDraftDocumentPageUseCaseProvider,
      Provider<RemoveDraftPageUseCase> removeDraftPageUseCaseProvider,
      Provider<FinalizePagesUseCase> finalizePagesUseCaseProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    this.scannerProvider = scannerProvider;
    this.saveTakenPictureUseCaseProvider = saveTakenPictureUseCaseProvider;
    this.filterDraftDocumentPageUseCaseProvider = filterDraftDocumentPageUseCaseProvider;
    this.removeDraftPageUseCaseProvider = removeDraftPageUseCaseProvider;
    this.finalizePagesUseCaseProvider = finalizePagesUseCaseProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  public static DocumentScannerCameraViewModel_Factory create(
      Provider<ContourDetector> scannerProvider,
      Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider,
      Provider<FilterDraftDocumentPageUseCase> filterDraftDocumentPageUseCaseProvider,
      Provider<RemoveDraftPageUseCase> removeDraftPageUseCaseProvider,
      Provider<FinalizePagesUseCase> finalizePagesUseCaseProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    return new DocumentScannerCameraViewModel_Factory(scannerProvider, saveTakenPictureUseCaseProvider, filterDraftDocumentPageUseCaseProvider, removeDraftPageUseCaseProvider, finalizePagesUseCaseProvider, dispatchersProvider);
  }

  public static DocumentScannerCameraViewModel newInstance(ContourDetector scanner,
      SaveTakenPictureUseCase saveTakenPictureUseCase,
      FilterDraftDocumentPageUseCase filterDraftDocumentPageUseCase,
      RemoveDraftPageUseCase removeDraftPageUseCase,
      FinalizePagesUseCase finalizePagesUseCase, IDispatchersProvider dispatchers) {
    // Nothing here checks for null, so whatever the providers or callers supply reaches the
    // constructor unchanged.
    return new DocumentScannerCameraViewModel(scanner, saveTakenPictureUseCase, filterDraftDocumentPageUseCase, removeDraftPageUseCase, finalizePagesUseCase, dispatchers);
  }

  @Override
  public DocumentScannerCameraViewModel get() {
    // The six provider calls run left to right on every get, so no dependency is cached here.
    // Whether repeated calls share an instance depends on each provider's own scope.
    return newInstance(scannerProvider.get(), saveTakenPictureUseCaseProvider.get(), filterDraftDocumentPageUseCaseProvider.get(), removeDraftPageUseCaseProvider.get(), finalizePagesUseCaseProvider.get(), dispatchersProvider.get());
  }
}
