package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import io.gallero.sdk.ui.coroutines.IDispatchersProvider;

import dagger.internal.Preconditions;

/**
 * Provider that hands out the dispatchers object from DispatchersModule, taking no dependencies of
 * its own.
 */
public final class DispatchersModule_ProvideBarcodeCameraViewModelFactory implements Provider {
  private final DispatchersModule module;

  public DispatchersModule_ProvideBarcodeCameraViewModelFactory(DispatchersModule module) {
    this.module = module;
  }

  public static DispatchersModule_ProvideBarcodeCameraViewModelFactory create(
      DispatchersModule module) {
    return new DispatchersModule_ProvideBarcodeCameraViewModelFactory(module);
  }

  /**
   * A null from the module method fails here in checkNotNull instead of reaching the caller.
   */
  public static IDispatchersProvider provideBarcodeCameraViewModel(DispatchersModule instance) {
    return Preconditions.checkNotNull(
        instance.provideBarcodeCameraViewModel());
  }

  @Override
  public IDispatchersProvider get() {
    // Calls the module on every get, so nothing here caches the result between calls.
    return provideBarcodeCameraViewModel(module);
  }
}
