/*
 * Supplies RemoveDraftPageUseCase instances that wrap a Cleaner. get resolves the cleaner and
 * constructs the use case through newInstance.
 */
package io.gallero.sdk.ui.view.interactor;

import javax.inject.Provider;

import io.gallero.sdk.persistence.cleanup.Cleaner;

public final class RemoveDraftPageUseCase_Factory implements Provider<RemoveDraftPageUseCase> {
  private final Provider<Cleaner> cleanerProvider;

  public RemoveDraftPageUseCase_Factory(Provider<Cleaner> cleanerProvider) {
    this.cleanerProvider = cleanerProvider;
  }

  /**
   * Each call builds a new use case from the current cleaner.
   */
  @Override
  public RemoveDraftPageUseCase get() {
    return newInstance(cleanerProvider.get());
  }

  public static RemoveDraftPageUseCase_Factory create(Provider<Cleaner> cleanerProvider) {
    return new RemoveDraftPageUseCase_Factory(cleanerProvider);
  }

  public static RemoveDraftPageUseCase newInstance(Cleaner cleaner) {
    return new RemoveDraftPageUseCase(cleaner);
  }
}
