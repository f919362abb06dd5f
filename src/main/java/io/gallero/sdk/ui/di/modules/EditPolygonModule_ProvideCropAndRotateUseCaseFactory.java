/*
 * Supplies a CropAndRotateUseCase by taking a PageProcessor from its provider and passing it to
 * EditPolygonModule.provideCropAndRotateUseCase. The static method performs the module call and
 * its null check.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.ui.view.interactor.CropAndRotateUseCase;

import dagger.internal.Preconditions;

public final class EditPolygonModule_ProvideCropAndRotateUseCaseFactory implements Provider {
  private final EditPolygonModule module;

  private final Provider<PageProcessor> pageProcessorProvider;

  public EditPolygonModule_ProvideCropAndRotateUseCaseFactory(
      EditPolygonModule module, Provider<PageProcessor> pageProcessorProvider) {
    this.module = module;
    this.pageProcessorProvider = pageProcessorProvider;
  }

  public static EditPolygonModule_ProvideCropAndRotateUseCaseFactory create(
      EditPolygonModule module, Provider<PageProcessor> pageProcessorProvider) {
    return new EditPolygonModule_ProvideCropAndRotateUseCaseFactory(module, pageProcessorProvider);
  }

  public static CropAndRotateUseCase provideCropAndRotateUseCase(EditPolygonModule instance,
      PageProcessor pageProcessor) {
    // Throws NullPointerException if the module returns null instead of a use case.
    return Preconditions.checkNotNull(instance.provideCropAndRotateUseCase(pageProcessor));
  }

  @Override
  public CropAndRotateUseCase get() {
    // No result is kept, so every get() asks the page processor provider again and calls the
    // module again.
    return provideCropAndRotateUseCase(module, pageProcessorProvider.get());
  }
}
