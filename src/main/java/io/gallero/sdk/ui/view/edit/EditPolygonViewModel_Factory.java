/*
 * Builds EditPolygonViewModel instances from four providers: a page, a crop-and-rotate use case, a
 * polygon detection use case and a dispatchers provider. get resolves each provider and hands the
 * results to newInstance, which calls the constructor. create only wraps the providers.
 * newInstance lets a caller that already holds the four values build a view model without any
 * provider.
 */
package io.gallero.sdk.ui.view.edit;

import javax.inject.Provider;

import io.gallero.sdk.persistence.Page;
import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.view.interactor.CropAndRotateUseCase;
import io.gallero.sdk.ui.view.interactor.DetectPolygonOnPageUseCase;

public final class EditPolygonViewModel_Factory implements Provider<EditPolygonViewModel> {
  private final Provider<Page> pageProvider;

  private final Provider<CropAndRotateUseCase> cropAndRotateUseCaseProvider;

  private final Provider<DetectPolygonOnPageUseCase> detectPolygonOnPageUseCaseProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  public EditPolygonViewModel_Factory(Provider<Page> pageProvider,
      Provider<CropAndRotateUseCase> cropAndRotateUseCaseProvider,
      Provider<DetectPolygonOnPageUseCase> detectPolygonOnPageUseCaseProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    this.pageProvider = pageProvider;
    this.cropAndRotateUseCaseProvider = cropAndRotateUseCaseProvider;
    this.detectPolygonOnPageUseCaseProvider = detectPolygonOnPageUseCaseProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  /**
   * Providers are read in constructor argument order. The factory caches nothing, so each call
   * yields a new view model built from whatever the providers return at that moment.
   */
  @Override
  public EditPolygonViewModel get() {
    return newInstance(pageProvider.get(), cropAndRotateUseCaseProvider.get(), detectPolygonOnPageUseCaseProvider.get(), dispatchersProvider.get());
  }

  public static EditPolygonViewModel_Factory create(Provider<Page> pageProvider,
      Provider<CropAndRotateUseCase> cropAndRotateUseCaseProvider,
      Provider<DetectPolygonOnPageUseCase> detectPolygonOnPageUseCaseProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    return new EditPolygonViewModel_Factory(pageProvider, cropAndRotateUseCaseProvider, detectPolygonOnPageUseCaseProvider, dispatchersProvider);
  }

  /**
   * Parameter order mirrors the view model constructor, so a reordered constructor means this
   * signature and the call in get must change together.
   */
  public static EditPolygonViewModel newInstance(Page page,
      CropAndRotateUseCase cropAndRotateUseCase,
      DetectPolygonOnPageUseCase detectPolygonOnPageUseCase,
      IDispatchersProvider dispatchersProvider) {
    return new EditPolygonViewModel(page, cropAndRotateUseCase, detectPolygonOnPageUseCase, dispatchersProvider);
  }
}
