/*
 * Builds a document scanner camera ViewModel through
 * FinderDocumentScannerModule.provideDocumentScannerCameraViewModel. It takes the contour
 * detector, the save, filter, remove and finalize page use cases, and the dispatchers provider.
 * The module and seven providers are stored once. get() resolves each dependency on every call and
 * hands them to the static provide method, where the module result is checked for null.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.view.interactor.FilterDraftDocumentPageUseCase;
import io.gallero.sdk.ui.view.interactor.FinalizePagesUseCase;
import io.gallero.sdk.ui.view.interactor.RemoveDraftPageUseCase;
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase;

import dagger.internal.Preconditions;

public final class FinderDocumentScannerModule_ProvideDocumentScannerCameraViewModelFactory implements Provider {
  /**
   * The module whose provide method creates the ViewModel. It is used on every get() and never
   * replaced.
   */
  private final FinderDocumentScannerModule module;

  /**
   * Kept as a provider, as are the other dependencies, so nothing is resolved until get(). Sharing
   * or freshness of each object is up to the provider passed in.
   */
  private final Provider<ContourDetector> contourDetectorProvider;

  private final Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider;

  private final Provider<FilterDraftDocumentPageUseCase> filterDraftDocumentPageUseCaseProvider;

  private final Provider<RemoveDraftPageUseCase> removeDraftPageUseCaseProvider;

  private final Provider<FinalizePagesUseCase> finalizePagesUseCaseProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  public FinderDocumentScannerModule_ProvideDocumentScannerCameraViewModelFactory(
      FinderDocumentScannerModule module, Provider<ContourDetector> contourDetectorProvider,
      Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider,
      Provider<FilterDraftDocumentPageUseCase> filterDraftDocumentPageUseCaseProvider,
      Provider<RemoveDraftPageUseCase> removeDraftPageUseCaseProvider,
      Provider<FinalizePagesUseCase> finalizePagesUseCaseProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    this.module = module;
    this.contourDetectorProvider = contourDetectorProvider;
    this.saveTakenPictureUseCaseProvider = saveTakenPictureUseCaseProvider;
    this.filterDraftDocumentPageUseCaseProvider = filterDraftDocumentPageUseCaseProvider;
    this.removeDraftPageUseCaseProvider = removeDraftPageUseCaseProvider;
    this.finalizePagesUseCaseProvider = finalizePagesUseCaseProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  /**
   * Performs no checks of its own. Null providers are accepted here and only fail when get() calls
   * them.
   */
  public static FinderDocumentScannerModule_ProvideDocumentScannerCameraViewModelFactory create(
      FinderDocumentScannerModule module, Provider<ContourDetector> contourDetectorProvider,
      Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider,
      Provider<FilterDraftDocumentPageUseCase> filterDraftDocumentPageUseCaseProvider,
      Provider<RemoveDraftPageUseCase> removeDraftPageUseCaseProvider,
      Provider<FinalizePagesUseCase> finalizePagesUseCaseProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    return new FinderDocumentScannerModule_ProvideDocumentScannerCameraViewModelFactory(module, contourDetectorProvider, saveTakenPictureUseCaseProvider, filterDraftDocumentPageUseCaseProvider, removeDraftPageUseCaseProvider, finalizePagesUseCaseProvider, dispatchersProvider);
  }

  /**
   * Lets callers that already hold the six dependencies build the ViewModel without a factory
   * instance. The result is typed as the ViewModel base class.
   */
  public static ViewModel provideDocumentScannerCameraViewModel(FinderDocumentScannerModule instance,
      ContourDetector contourDetector, SaveTakenPictureUseCase saveTakenPictureUseCase,
      FilterDraftDocumentPageUseCase filterDraftDocumentPageUseCase,
      RemoveDraftPageUseCase removeDraftPageUseCase, FinalizePagesUseCase finalizePagesUseCase,
      IDispatchersProvider dispatchersProvider) {
    // Throws NullPointerException if FinderDocumentScannerModule returns null for the ViewModel.
    return Preconditions.checkNotNull(instance.provideDocumentScannerCameraViewModel(contourDetector, saveTakenPictureUseCase, filterDraftDocumentPageUseCase, removeDraftPageUseCase, finalizePagesUseCase, dispatchersProvider));
  }

  @Override
  public ViewModel get() {
    // Arguments resolve left to right, from the contour detector to the dispatchers provider. A
    // throwing provider stops the remaining ones and skips the module call. Each get() calls the
    // module again, since nothing is cached.
    return provideDocumentScannerCameraViewModel(module, contourDetectorProvider.get(), saveTakenPictureUseCaseProvider.get(), filterDraftDocumentPageUseCaseProvider.get(), removeDraftPageUseCaseProvider.get(), finalizePagesUseCaseProvider.get(), dispatchersProvider.get());
  }
}
