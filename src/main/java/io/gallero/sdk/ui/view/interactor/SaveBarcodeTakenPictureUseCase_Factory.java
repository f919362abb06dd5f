/*
 * Supplies SaveBarcodeTakenPictureUseCase instances that need a barcode file storage and an image
 * file I/O processor. get resolves both providers and hands them to newInstance, which calls the
 * constructor. create only wraps the providers, and newInstance serves callers that already have
 * both values.
 */
package io.gallero.sdk.ui.view.interactor;

import javax.inject.Provider;

import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;

public final class SaveBarcodeTakenPictureUseCase_Factory implements Provider<SaveBarcodeTakenPictureUseCase> {
  private final Provider<BarcodeFileStorage> barcodeFileStorageProvider;

  private final Provider<ImageFileIOProcessor> imageFileIOProcessorProvider;

  public SaveBarcodeTakenPictureUseCase_Factory(
      Provider<BarcodeFileStorage> barcodeFileStorageProvider,
      Provider<ImageFileIOProcessor> imageFileIOProcessorProvider) {
    this.barcodeFileStorageProvider = barcodeFileStorageProvider;
    this.imageFileIOProcessorProvider = imageFileIOProcessorProvider;
  }

  /**
   * Storage is resolved before the I/O processor, matching constructor order. Each call builds a
   * new use case.
   */
  @Override
  public SaveBarcodeTakenPictureUseCase get() {
    return newInstance(barcodeFileStorageProvider.get(), imageFileIOProcessorProvider.get());
  }

  public static SaveBarcodeTakenPictureUseCase_Factory create(
      Provider<BarcodeFileStorage> barcodeFileStorageProvider,
      Provider<ImageFileIOProcessor> imageFileIOProcessorProvider) {
    return new SaveBarcodeTakenPictureUseCase_Factory(barcodeFileStorageProvider, imageFileIOProcessorProvider);
  }

  public static SaveBarcodeTakenPictureUseCase newInstance(BarcodeFileStorage barcodeFileStorage,
      ImageFileIOProcessor imageFileIOProcessor) {
    return new SaveBarcodeTakenPictureUseCase(barcodeFileStorage, imageFileIOProcessor);
  }
}
