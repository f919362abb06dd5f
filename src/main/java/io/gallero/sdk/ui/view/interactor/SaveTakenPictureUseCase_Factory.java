/*
 * Supplies SaveTakenPictureUseCase instances that wrap a draft page file storage. get resolves the
 * storage and passes it to newInstance, which calls the constructor.
 */
package io.gallero.sdk.ui.view.interactor;

import javax.inject.Provider;

import io.gallero.sdk.persistence.DraftPageFileStorage;

public final class SaveTakenPictureUseCase_Factory implements Provider<SaveTakenPictureUseCase> {
  private final Provider<DraftPageFileStorage> draftPageFileStorageProvider;

  public SaveTakenPictureUseCase_Factory(
      Provider<DraftPageFileStorage> draftPageFileStorageProvider) {
    this.draftPageFileStorageProvider = draftPageFileStorageProvider;
  }

  /**
   * No instance is kept, so every call creates a new use case around whatever storage the provider
   * returns.
   */
  @Override
  public SaveTakenPictureUseCase get() {
    return newInstance(draftPageFileStorageProvider.get());
  }

  public static SaveTakenPictureUseCase_Factory create(
      Provider<DraftPageFileStorage> draftPageFileStorageProvider) {
    return new SaveTakenPictureUseCase_Factory(draftPageFileStorageProvider);
  }

  public static SaveTakenPictureUseCase newInstance(DraftPageFileStorage draftPageFileStorage) {
    return new SaveTakenPictureUseCase(draftPageFileStorage);
  }
}
