/*
 * Each get() takes a use case from its provider and passes it to the module's
 * providePermissionViewModel, returning the result as a plain ViewModel. The static methods let
 * callers build the factory or the ViewModel without an instance.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import dagger.internal.Preconditions;

/**
 * Supplies the PermissionViewModel that PermissionsModule builds from the camera permission use
 * case.
 */
public final class PermissionsModule_ProvidePermissionViewModelFactory implements Provider<ViewModel> {
  private final PermissionsModule module;

  /**
   * Held as a provider, not a value, so a use case is asked for only when a ViewModel is asked
   * for.
   */
  private final Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  public PermissionsModule_ProvidePermissionViewModelFactory(PermissionsModule module,
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider) {
    this.module = module;
    this.checkCameraPermissionUseCaseProvider = checkCameraPermissionUseCaseProvider;
  }

  @Override
  public ViewModel get() {
    // The permission use case is resolved on every get(), not once at construction.
    return providePermissionViewModel(module, checkCameraPermissionUseCaseProvider.get());
  }

  /**
   * Static entry equal to the constructor, taking the same module and provider.
   */
  public static PermissionsModule_ProvidePermissionViewModelFactory create(
      PermissionsModule module,
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider) {
    return new PermissionsModule_ProvidePermissionViewModelFactory(module, checkCameraPermissionUseCaseProvider);
  }

  /**
   * Usable without a factory instance when the caller already has a use case.
   */
  public static ViewModel providePermissionViewModel(PermissionsModule instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    // The module must return a non-null ViewModel. A null result throws here.
    return Preconditions.checkNotNull(instance.providePermissionViewModel(checkCameraPermissionUseCase));
  }
}
