/*
 * Supplies FilterDraftDocumentPageUseCase instances built around a DraftPageProcessor. get
 * resolves the processor and passes it to newInstance, which calls the constructor.
 */
package io.gallero.sdk.ui.view.interactor;

import javax.inject.Provider;

import io.gallero.sdk.docprocessing.DraftPageProcessor;

public final class FilterDraftDocumentPageUseCase_Factory implements Provider<FilterDraftDocumentPageUseCase> {
  private final Provider<DraftPageProcessor> draftPageProcessorProvider;

  public FilterDraftDocumentPageUseCase_Factory(
      Provider<DraftPageProcessor> draftPageProcessorProvider) {
    this.draftPageProcessorProvider = draftPageProcessorProvider;
  }

  /**
   * Each call builds a new use case. Whether the processor is shared depends on what its provider
   * returns.
   */
  @Override
  public FilterDraftDocumentPageUseCase get() {
    return newInstance(draftPageProcessorProvider.get());
  }

  public static FilterDraftDocumentPageUseCase_Factory create(
      Provider<DraftPageProcessor> draftPageProcessorProvider) {
    return new FilterDraftDocumentPageUseCase_Factory(draftPageProcessorProvider);
  }

  public static FilterDraftDocumentPageUseCase newInstance(
      DraftPageProcessor draftPageProcessor) {
    return new FilterDraftDocumentPageUseCase(draftPageProcessor);
  }
}
