/*
 * Chooses the result repository for check recognition by passing the whole set of
 * ResultRepository<Object> instances to CheckModule, which returns the one to use. The set comes
 * from a provider and is re-read on each get(), so repositories added to that set are seen on the
 * next call. The static method rejects a null choice, so an empty set or a set with no match fails
 * here unless the module handles it itself.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import io.gallero.sdk.ui.result.ResultRepository;

import java.util.Set;

import dagger.internal.Preconditions;

public final class CheckModule_ProvideCheckRecognizerResultRepository$rtu_ui_bundle_releaseFactory implements Provider<ResultRepository<Object>> {
  private final CheckModule module;

  private final Provider<Set<ResultRepository<Object>>> repositoriesProvider;

  public CheckModule_ProvideCheckRecognizerResultRepository$rtu_ui_bundle_releaseFactory(
      CheckModule module, Provider<Set<ResultRepository<Object>>> repositoriesProvider) {
    this.module = module;
    this.repositoriesProvider = repositoriesProvider;
  }

  /**
   * Resolves the set afresh and delegates the selection to the module every time; no chosen
   * repository is cached.
   */
  @Override
  public ResultRepository<Object> get() {
    return provideCheckRecognizerResultRepository$rtu_ui_bundle_release(module, repositoriesProvider.get());
  }

  public static CheckModule_ProvideCheckRecognizerResultRepository$rtu_ui_bundle_releaseFactory create(
      CheckModule module, Provider<Set<ResultRepository<Object>>> repositoriesProvider) {
    return new CheckModule_ProvideCheckRecognizerResultRepository$rtu_ui_bundle_releaseFactory(module, repositoriesProvider);
  }

  /**
   * NullPointerException if the module yields no repository for the given set.
   */
  public static ResultRepository<Object> provideCheckRecognizerResultRepository$rtu_ui_bundle_release(
      CheckModule instance, Set<ResultRepository<Object>> repositories) {
    return Preconditions.checkNotNullFromProvides(instance.provideCheckRecognizerResultRepository$rtu_ui_bundle_release(repositories));
  }
}
