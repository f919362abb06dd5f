/*
 * Builds the document scanner's camera ViewModel. It passes a contour detector, four page use
 * cases and a dispatchers provider to DocumentScannerModule.provideDocumentScannerCameraViewModel.
 * The module and the seven providers are fixed at construction. get() resolves every dependency on
 * each call and routes it through the static provide method, which is the single point where the
 * module is called and its result checked.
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

public final class DocumentScannerModule_ProvideDocumentScannerCameraViewModelFactory implements Provider {
  private final DocumentScannerModule module;

  /**
   * Dependencies are held as providers, not values, so none is obtained before get() runs. Whether
   * a call yields a shared or a new object is decided by each provider, not by this class.
   */
  private final Provider<ContourDetector> contourDetectorProvider;

  private final Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider;

  private final Provider<FilterDraftDocumentPageUseCase> filterDraftDocumentPageUseCaseProvider;

  private final Provider<RemoveDraftPageUseCase> removeDraftPageUseCaseProvider;

  private final Provider<FinalizePagesUseCase> finalizePagesUseCaseProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  public DocumentScannerModule_ProvideDocumentScannerCameraViewModelFactory(
      DocumentScannerModule module, Provider<ContourDetector> contourDetectorProvider,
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
   * Adds nothing to the constructor, not even null checks. A null provider is stored as given and
   * only fails when get() calls it.
   */
  public static DocumentScannerModule_ProvideDocumentScannerCameraViewModelFactory create(
      DocumentScannerModule module, Provider<ContourDetector> contourDetectorProvider,
      Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider,
      Provider<FilterDraftDocumentPageUseCase> filterDraftDocumentPageUseCaseProvider,
      Provider<RemoveDraftPageUseCase> removeDraftPageUseCaseProvider,
      Provider<FinalizePagesUseCase> finalizePagesUseCaseProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    return new DocumentScannerModule_ProvideDocumentScannerCameraViewModelFactory(module, contourDetectorProvider, saveTakenPictureUseCaseProvider, filterDraftDocumentPageUseCaseProvider, removeDraftPageUseCaseProvider, finalizePagesUseCaseProvider, dispatchersProvider);
  }

  /**
   * Static so that code that already holds all six dependencies can build the ViewModel without a
   * factory instance. The return type is the ViewModel base class, not a concrete subtype.
   */
  public static ViewModel provideDocumentScannerCameraViewModel(DocumentScannerModule instance,
      ContourDetector contourDetector, SaveTakenPictureUseCase saveTakenPictureUseCase,
      FilterDraftDocumentPageUseCase filterDraftDocumentPageUseCase,
      RemoveDraftPageUseCase removeDraftPageUseCase, FinalizePagesUseCase finalizePagesUseCase,
      IDispatchersProvider dispatchersProvider) {
    // Preconditions.checkNotNull throws NullPointerException when the module returns null, so no
    // caller ever receives a null ViewModel.
    return Preconditions.checkNotNull(instance.provideDocumentScannerCameraViewModel(contourDetector, saveTakenPictureUseCase, filterDraftDocumentPageUseCase, removeDraftPageUseCase, finalizePagesUseCase, dispatchersProvider));
  }

  @Override
  public ViewModel get() {
    // Java evaluates arguments left to right, so the contour detector is requested first and the
    // dispatchers provider last. If one provider throws, the later ones are not asked and the
    // module is not called. Nothing is cached, so each get() means another module call.
    return provideDocumentScannerCameraViewModel(module, contourDetectorProvider.get(), saveTakenPictureUseCaseProvider.get(), filterDraftDocumentPageUseCaseProvider.get(), removeDraftPageUseCaseProvider.get(), finalizePagesUseCaseProvider.get(), dispatchersProvider.get());
  }
}
