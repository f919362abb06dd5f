/*
 * Supplies the check camera ViewModel by resolving a CheckRecognizer, ContourDetector,
 * ImageProcessor, dispatchers provider and result repository, then calling
 * CheckModule.provideCheckCameraViewModel with them. The repository is expected to come from the
 * CheckRecognizerResultRepository factory, which selects it from a set. get() keeps no state
 * between calls, and the static method guards against a null ViewModel.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.process.ImageProcessor;
import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.result.ResultRepository;

import check.CheckRecognizer;

import dagger.internal.Preconditions;

public final class CheckModule_ProvideCheckCameraViewModelFactory implements Provider<ViewModel> {
  private final CheckModule module;

  private final Provider<CheckRecognizer> checkRecognizerProvider;

  private final Provider<ContourDetector> contourDetectorProvider;

  private final Provider<ImageProcessor> imageProcessorProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  /**
   * Typed as ResultRepository<Object>, matching what the repository-selecting factory in this
   * package provides.
   */
  private final Provider<ResultRepository<Object>> checkRecognizerResultRepositoryProvider;

  public CheckModule_ProvideCheckCameraViewModelFactory(CheckModule module,
      Provider<CheckRecognizer> checkRecognizerProvider,
      Provider<ContourDetector> contourDetectorProvider,
      Provider<ImageProcessor> imageProcessorProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<ResultRepository<Object>> checkRecognizerResultRepositoryProvider) {
    this.module = module;
    this.checkRecognizerProvider = checkRecognizerProvider;
    this.contourDetectorProvider = contourDetectorProvider;
    this.imageProcessorProvider = imageProcessorProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.checkRecognizerResultRepositoryProvider = checkRecognizerResultRepositoryProvider;
  }

  /**
   * Calls all five providers in declaration order and builds a new ViewModel each time; repeated
   * calls may also create new recognizers and detectors, depending on those providers' scoping.
   */
  @Override
  public ViewModel get() {
    return provideCheckCameraViewModel(module, checkRecognizerProvider.get(), contourDetectorProvider.get(), imageProcessorProvider.get(), dispatchersProvider.get(), checkRecognizerResultRepositoryProvider.get());
  }

  /**
   * Stores the providers unresolved, so building the graph does no work until the first get().
   */
  public static CheckModule_ProvideCheckCameraViewModelFactory create(CheckModule module,
      Provider<CheckRecognizer> checkRecognizerProvider,
      Provider<ContourDetector> contourDetectorProvider,
      Provider<ImageProcessor> imageProcessorProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<ResultRepository<Object>> checkRecognizerResultRepositoryProvider) {
    return new CheckModule_ProvideCheckCameraViewModelFactory(module, checkRecognizerProvider, contourDetectorProvider, imageProcessorProvider, dispatchersProvider, checkRecognizerResultRepositoryProvider);
  }

  /**
   * Throws NullPointerException if CheckModule returns null.
   */
  public static ViewModel provideCheckCameraViewModel(CheckModule instance,
      CheckRecognizer checkRecognizer, ContourDetector contourDetector,
      ImageProcessor imageProcessor, IDispatchersProvider dispatchersProvider,
      ResultRepository<Object> checkRecognizerResultRepository) {
    return Preconditions.checkNotNullFromProvides(instance.provideCheckCameraViewModel(checkRecognizer, contourDetector, imageProcessor, dispatchersProvider, checkRecognizerResultRepository));
  }
}
