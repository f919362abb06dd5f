/*
 * Supplies SaveCameraFrameUseCase instances that wrap a draft page file storage. get resolves the
 * storage and passes it to newInstance, which calls the constructor.
 */
package io.gallero.sdk.ui.view.interactor;

import javax.inject.Provider;

import io.gallero.sdk.persistence.DraftPageFileStorage;

public final class SaveCameraFrameUseCase_Factory implements Provider<SaveCameraFrameUseCase> {
  private final Provider<DraftPageFileStorage> draftPageFileStorageProvider;

  public SaveCameraFrameUseCase_Factory(
      Provider<DraftPageFileStorage> draftPageFileStorageProvider) {
    this.draftPageFileStorageProvider = draftPageFileStorageProvider;
  }

  /**
   * No instance is kept, so every call creates a new use case around whatever storage the provider
   * returns.
   */
  @Override
  public SaveCameraFrameUseCase get() {
    return newInstance(draftPageFileStorageProvider.get());
  }

  public static SaveCameraFrameUseCase_Factory create(
      Provider<DraftPageFileStorage> draftPageFileStorageProvider) {
    return new SaveCameraFrameUseCase_Factory(draftPageFileStorageProvider);
  }

  public static SaveCameraFrameUseCase newInstance(DraftPageFileStorage draftPageFileStorage) {
    return new SaveCameraFrameUseCase(draftPageFileStorage);
  }
}
