package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import dagger.internal.Preconditions;

/**
 * Despite its name, this supplies the ViewModel that PermissionsModule builds from the camera
 * permission use case.
 */
public final class PermissionsModule_ProvideBarcodeCameraViewModelFactory implements Provider<ViewModel> {
  private final PermissionsModule module;

  private final Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  public PermissionsModule_ProvideBarcodeCameraViewModelFactory(PermissionsModule module,
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider) {
    this.module = module;
    this.checkCameraPermissionUseCaseProvider = checkCameraPermissionUseCaseProvider;
  }

  @Override
  public ViewModel get() {
    // The permission use case is resolved on every get(), not once at construction.
    return provideBarcodeCameraViewModel(module, checkCameraPermissionUseCaseProvider.get());
  }

  public static PermissionsModule_ProvideBarcodeCameraViewModelFactory create(
      PermissionsModule module,
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider) {
    return new PermissionsModule_ProvideBarcodeCameraViewModelFactory(module, checkCameraPermissionUseCaseProvider);
  }

  public static ViewModel provideBarcodeCameraViewModel(PermissionsModule instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    // The module must return a non-null ViewModel. A null result throws here.
    return Preconditions.checkNotNull(instance.provideBarcodeCameraViewModel(checkCameraPermissionUseCase));
  }
}
