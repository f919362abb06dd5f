/*
 * Supplies RemovePageUseCase instances that wrap a Cleaner. get resolves the cleaner and
 * constructs the use case through newInstance.
 */
package io.gallero.sdk.ui.view.interactor;

import javax.inject.Provider;

import io.gallero.sdk.persistence.cleanup.Cleaner;

public final class RemovePageUseCase_Factory implements Provider<RemovePageUseCase> {
  private final Provider<Cleaner> cleanerProvider;

  public RemovePageUseCase_Factory(Provider<Cleaner> cleanerProvider) {
    this.cleanerProvider = cleanerProvider;
  }

  /**
   * A new use case comes out of every call.
   */
  @Override
  public RemovePageUseCase get() {
    return newInstance(cleanerProvider.get());
  }

  public static RemovePageUseCase_Factory create(Provider<Cleaner> cleanerProvider) {
    return new RemovePageUseCase_Factory(cleanerProvider);
  }

  public static RemovePageUseCase newInstance(Cleaner cleaner) {
    return new RemovePageUseCase(cleaner);
  }
}
