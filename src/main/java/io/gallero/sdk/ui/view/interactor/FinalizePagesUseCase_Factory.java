/*
 * Supplies FinalizePagesUseCase instances built around a DraftPageStorageProcessor. get resolves
 * the processor and passes it to newInstance. newInstance can also be called directly with a
 * processor the caller already holds.
 */
package io.gallero.sdk.ui.view.interactor;

import javax.inject.Provider;

import io.gallero.sdk.persistence.DraftPageStorageProcessor;

public final class FinalizePagesUseCase_Factory implements Provider<FinalizePagesUseCase> {
  private final Provider<DraftPageStorageProcessor> draftPageStorageProcessorProvider;

  public FinalizePagesUseCase_Factory(
      Provider<DraftPageStorageProcessor> draftPageStorageProcessorProvider) {
    this.draftPageStorageProcessorProvider = draftPageStorageProcessorProvider;
  }

  /**
   * No caching here, so each call yields a new use case.
   */
  @Override
  public FinalizePagesUseCase get() {
    return newInstance(draftPageStorageProcessorProvider.get());
  }

  public static FinalizePagesUseCase_Factory create(
      Provider<DraftPageStorageProcessor> draftPageStorageProcessorProvider) {
    return new FinalizePagesUseCase_Factory(draftPageStorageProcessorProvider);
  }

  public static FinalizePagesUseCase newInstance(
      DraftPageStorageProcessor draftPageStorageProcessor) {
    return new FinalizePagesUseCase(draftPageStorageProcessor);
  }
}
