/*
 * Supplies the generic document field-list ViewModel by passing a GenericDocumentScanningSession
 * and a ResultRepository<Object> to
 * GenericDocumentModule.provideGenericDocumentFieldListViewModel. get() resolves both providers on
 * each call and forwards them through the static method, which rejects a null ViewModel.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import io.gallero.sdk.ui.result.ResultRepository;
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentScanningSession;

import dagger.internal.Preconditions;

public final class GenericDocumentModule_ProvideGenericDocumentFieldListViewModelFactory implements Provider {
  private final GenericDocumentModule module;

  private final Provider<GenericDocumentScanningSession> scanningSessionProvider;

  /**
   * The repository is typed with Object, so the ViewModel receives no narrower result type from
   * this factory.
   */
  private final Provider<ResultRepository<Object>> resultRepositoryProvider;

  public GenericDocumentModule_ProvideGenericDocumentFieldListViewModelFactory(
      GenericDocumentModule module,
      Provider<GenericDocumentScanningSession> scanningSessionProvider,
      Provider<ResultRepository<Object>> resultRepositoryProvider) {
    this.module = module;
    this.scanningSessionProvider = scanningSessionProvider;
    this.resultRepositoryProvider = resultRepositoryProvider;
  }

  public static GenericDocumentModule_ProvideGenericDocumentFieldListViewModelFactory create(
      GenericDocumentModule module,
      Provider<GenericDocumentScanningSession> scanningSessionProvider,
      Provider<ResultRepository<Object>> resultRepositoryProvider) {
    return new GenericDocumentModule_ProvideGenericDocumentFieldListViewModelFactory(module, scanningSessionProvider, resultRepositoryProvider);
  }

  public static ViewModel provideGenericDocumentFieldListViewModel(GenericDocumentModule instance,
      GenericDocumentScanningSession scanningSession, ResultRepository<Object> resultRepository) {
    // NullPointerException is thrown here if the module returns null.
    return Preconditions.checkNotNull(instance.provideGenericDocumentFieldListViewModel(scanningSession, resultRepository));
  }

  @Override
  public ViewModel get() {
    // Session first, then repository. Nothing is cached, so each call reaches the module again.
    return provideGenericDocumentFieldListViewModel(module, scanningSessionProvider.get(), resultRepositoryProvider.get());
  }
}
