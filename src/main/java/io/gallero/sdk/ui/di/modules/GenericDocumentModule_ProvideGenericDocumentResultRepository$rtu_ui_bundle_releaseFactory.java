/*
 * Reduces a Set<ResultRepository<Object>> to a single ResultRepository<Object> through
 * GenericDocumentModule.provideGenericDocumentResultRepository$rtu_ui_bundle_release. The set is
 * taken from its provider on each get() and passed through the static method, which checks the
 * module's result.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import io.gallero.sdk.ui.result.ResultRepository;

import java.util.Set;

import dagger.internal.Preconditions;

public final class GenericDocumentModule_ProvideGenericDocumentResultRepository$rtu_ui_bundle_releaseFactory implements Provider {
  private final GenericDocumentModule module;

  /**
   * The whole set is delivered by one provider, so its contents are fixed by whoever supplies that
   * provider.
   */
  private final Provider<Set<ResultRepository<Object>>> repositoriesProvider;

  public GenericDocumentModule_ProvideGenericDocumentResultRepository$rtu_ui_bundle_releaseFactory(
      GenericDocumentModule module,
      Provider<Set<ResultRepository<Object>>> repositoriesProvider) {
    this.module = module;
    this.repositoriesProvider = repositoriesProvider;
  }

  public static GenericDocumentModule_ProvideGenericDocumentResultRepository$rtu_ui_bundle_releaseFactory create(
      GenericDocumentModule module,
      Provider<Set<ResultRepository<Object>>> repositoriesProvider) {
    return new GenericDocumentModule_ProvideGenericDocumentResultRepository$rtu_ui_bundle_releaseFactory(module, repositoriesProvider);
  }

  public static ResultRepository<Object> provideGenericDocumentResultRepository$rtu_ui_bundle_release(
      GenericDocumentModule instance, Set<ResultRepository<Object>> repositories) {
    // How an empty set or several matching repositories are handled is up to the module. This line
    // only turns a null result into a NullPointerException.
    return Preconditions.checkNotNull(instance.provideGenericDocumentResultRepository$rtu_ui_bundle_release(repositories));
  }

  @Override
  public ResultRepository<Object> get() {
    // Each get() fetches the set again and calls the module again, since no repository is stored
    // here.
    return provideGenericDocumentResultRepository$rtu_ui_bundle_release(module, repositoriesProvider.get());
  }
}
