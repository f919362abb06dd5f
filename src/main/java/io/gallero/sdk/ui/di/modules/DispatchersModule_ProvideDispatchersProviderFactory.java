/*
 * Wraps a DispatchersModule as a Provider. get() and the static provideDispatchersProvider both
 * end in the module method passed through checkNotNull, so callers can use either the instance or
 * the static call.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import io.gallero.sdk.ui.coroutines.IDispatchersProvider;

import dagger.internal.Preconditions;

/**
 * Provider that hands out the dispatchers object from DispatchersModule, taking no dependencies of
 * its own.
 */
public final class DispatchersModule_ProvideDispatchersProviderFactory implements Provider {
  /**
   * The module is held from construction and never replaced.
   */
  private final DispatchersModule module;

  public DispatchersModule_ProvideDispatchersProviderFactory(DispatchersModule module) {
    this.module = module;
  }

  /**
   * Static entry equal to the constructor.
   */
  public static DispatchersModule_ProvideDispatchersProviderFactory create(
      DispatchersModule module) {
    return new DispatchersModule_ProvideDispatchersProviderFactory(module);
  }

  /**
   * A null from the module method fails here in checkNotNull instead of reaching the caller.
   */
  public static IDispatchersProvider provideDispatchersProvider(DispatchersModule instance) {
    return Preconditions.checkNotNull(
        instance.provideDispatchersProvider());
  }

  @Override
  public IDispatchersProvider get() {
    // Calls the module on every get, so nothing here caches the result between calls.
    return provideDispatchersProvider(module);
  }
}
