/*
 * Supplies the edit-polygon ViewModel by passing a CropAndRotateUseCase, a
 * DetectPolygonOnPageUseCase and a dispatchers provider to
 * EditPolygonModule.provideEditPolygonViewModel. The module and three providers are fixed at
 * construction. Each get() resolves all three dependencies and makes exactly one module call
 * through the static method.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.view.interactor.CropAndRotateUseCase;
import io.gallero.sdk.ui.view.interactor.DetectPolygonOnPageUseCase;

import dagger.internal.Preconditions;

public final class EditPolygonModule_ProvideEditPolygonViewModelFactory implements Provider {
  private final EditPolygonModule module;

  private final Provider<CropAndRotateUseCase> cropAndRotateUseCaseProvider;

  private final Provider<DetectPolygonOnPageUseCase> detectPolygonOnPageUseCaseProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  public EditPolygonModule_ProvideEditPolygonViewModelFactory(EditPolygonModule module,
      Provider<CropAndRotateUseCase> cropAndRotateUseCaseProvider,
      Provider<DetectPolygonOnPageUseCase> detectPolygonOnPageUseCaseProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    this.module = module;
    this.cropAndRotateUseCaseProvider = cropAndRotateUseCaseProvider;
    this.detectPolygonOnPageUseCaseProvider = detectPolygonOnPageUseCaseProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  public static EditPolygonModule_ProvideEditPolygonViewModelFactory create(
      EditPolygonModule module, Provider<CropAndRotateUseCase> cropAndRotateUseCaseProvider,
      Provider<DetectPolygonOnPageUseCase> detectPolygonOnPageUseCaseProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    return new EditPolygonModule_ProvideEditPolygonViewModelFactory(module, cropAndRotateUseCaseProvider, detectPolygonOnPageUseCaseProvider, dispatchersProvider);
  }

  /**
   * Declared to return the ViewModel base type, so callers see no concrete ViewModel class through
   * this factory.
   */
  public static ViewModel provideEditPolygonViewModel(EditPolygonModule instance,
      CropAndRotateUseCase cropAndRotateUseCase,
      DetectPolygonOnPageUseCase detectPolygonOnPageUseCase,
      IDispatchersProvider dispatchersProvider) {
    // A null from the module becomes a NullPointerException here instead of reaching the caller.
    return Preconditions.checkNotNull(instance.provideEditPolygonViewModel(cropAndRotateUseCase, detectPolygonOnPageUseCase, dispatchersProvider));
  }

  @Override
  public ViewModel get() {
    // Dependencies are resolved in parameter order: crop-and-rotate, then polygon detection, then
    // dispatchers. No instance is cached between calls.
    return provideEditPolygonViewModel(module, cropAndRotateUseCaseProvider.get(), detectPolygonOnPageUseCaseProvider.get(), dispatchersProvider.get());
  }
}
