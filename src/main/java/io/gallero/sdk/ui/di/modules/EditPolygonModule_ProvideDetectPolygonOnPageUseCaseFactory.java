/*
 * Supplies a DetectPolygonOnPageUseCase that EditPolygonModule builds from a ContourDetector and a
 * PageFileStorage. Both come from providers stored at construction and read only inside get().
 * get() forwards them to the static method, which rejects a null result.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.ui.view.interactor.DetectPolygonOnPageUseCase;

import dagger.internal.Preconditions;

public final class EditPolygonModule_ProvideDetectPolygonOnPageUseCaseFactory implements Provider {
  private final EditPolygonModule module;

  /**
   * Held as a provider so the detector is obtained only when a use case is requested, not when
   * this factory is built.
   */
  private final Provider<ContourDetector> contourDetectorProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  public EditPolygonModule_ProvideDetectPolygonOnPageUseCaseFactory(
      EditPolygonModule module, Provider<ContourDetector> contourDetectorProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    this.module = module;
    this.contourDetectorProvider = contourDetectorProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
  }

  public static EditPolygonModule_ProvideDetectPolygonOnPageUseCaseFactory create(
      EditPolygonModule module, Provider<ContourDetector> contourDetectorProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    return new EditPolygonModule_ProvideDetectPolygonOnPageUseCaseFactory(module, contourDetectorProvider, pageFileStorageProvider);
  }

  public static DetectPolygonOnPageUseCase provideDetectPolygonOnPageUseCase(
      EditPolygonModule instance, ContourDetector contourDetector,
      PageFileStorage pageFileStorage) {
    // checkNotNull raises NullPointerException if the module hands back null.
    return Preconditions.checkNotNull(instance.provideDetectPolygonOnPageUseCase(contourDetector, pageFileStorage));
  }

  @Override
  public DetectPolygonOnPageUseCase get() {
    // The contour detector is requested before the page storage. If the detector's provider
    // throws, the storage is never requested and the module is not called.
    return provideDetectPolygonOnPageUseCase(module, contourDetectorProvider.get(), pageFileStorageProvider.get());
  }
}
