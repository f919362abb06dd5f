/*
 * Supplies CheckCameraPermissionUseCase instances built from a provided Context. get reads the
 * context and passes it to newInstance.
 */
package io.gallero.sdk.ui.view.interactor;

import javax.inject.Provider;

import android.content.Context;

public final class CheckCameraPermissionUseCase_Factory implements Provider<CheckCameraPermissionUseCase> {
  private final Provider<Context> contextProvider;

  public CheckCameraPermissionUseCase_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  /**
   * No instance is cached, so every call constructs a new use case.
   */
  @Override
  public CheckCameraPermissionUseCase get() {
    return newInstance(contextProvider.get());
  }

  public static CheckCameraPermissionUseCase_Factory create(Provider<Context> contextProvider) {
    return new CheckCameraPermissionUseCase_Factory(contextProvider);
  }

  public static CheckCameraPermissionUseCase newInstance(Context context) {
    return new CheckCameraPermissionUseCase(context);
  }
}
