/*
 * Supplies SaveBarcodePreviewFrameUseCase instances that need a barcode file storage and an image
 * file I/O processor. get resolves both providers and passes them to newInstance, which calls the
 * constructor. create only wraps the providers, and newInstance serves callers that already have
 * both values.
 */
package io.gallero.sdk.ui.view.interactor;

import javax.inject.Provider;

import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;

public final class SaveBarcodePreviewFrameUseCase_Factory implements Provider<SaveBarcodePreviewFrameUseCase> {
  private final Provider<BarcodeFileStorage> barcodeFileStorageProvider;

  private final Provider<ImageFileIOProcessor> imageFileIOProcessorProvider;

  public SaveBarcodePreviewFrameUseCase_Factory(
      Provider<BarcodeFileStorage> barcodeFileStorageProvider,
      Provider<ImageFileIOProcessor> imageFileIOProcessorProvider) {
    this.barcodeFileStorageProvider = barcodeFileStorageProvider;
    this.imageFileIOProcessorProvider = imageFileIOProcessorProvider;
  }

  /**
   * Storage is resolved before the I/O processor, matching constructor order. Nothing is cached,
   * so each call yields a new use case.
   */
  @Override
  public SaveBarcodePreviewFrameUseCase get() {
    return newInstance(barcodeFileStorageProvider.get(), imageFileIOProcessorProvider.get());
  }

  public static SaveBarcodePreviewFrameUseCase_Factory create(
      Provider<BarcodeFileStorage> barcodeFileStorageProvider,
      Provider<ImageFileIOProcessor> imageFileIOProcessorProvider) {
    return new SaveBarcodePreviewFrameUseCase_Factory(barcodeFileStorageProvider, imageFileIOProcessorProvider);
  }

  public static SaveBarcodePreviewFrameUseCase newInstance(BarcodeFileStorage barcodeFileStorage,
      ImageFileIOProcessor imageFileIOProcessor) {
    return new SaveBarcodePreviewFrameUseCase(barcodeFileStorage, imageFileIOProcessor);
  }
}
