/*
 * Supplies the barcode camera ViewModel by gathering five dependencies from their providers and
 * passing them, with the BarcodeModule instance, to the module's provideBarcodeCameraViewModel.
 * get() does no caching of its own, so callers that need a single instance wrap this factory, for
 * example with DoubleCheck. The static method is the shared path used by get(), and it rejects a
 * null result from the module.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.view.barcode.BarcodeScanningSession;
import io.gallero.sdk.ui.view.interactor.SaveBarcodePreviewFrameUseCase;
import io.gallero.sdk.ui.view.interactor.SaveBarcodeTakenPictureUseCase;

import dagger.internal.Preconditions;

/**
 * Holds the module plus five dependency providers; the module instance is never replaced after
 * construction.
 */
public final class BarcodeModule_ProvideBarcodeCameraViewModelFactory implements Provider<ViewModel> {
  private final BarcodeModule module;

  private final Provider<GalleroBarcodeDetector> detectorProvider;

  private final Provider<SaveBarcodeTakenPictureUseCase> saveBarcodeTakenPictureUseCaseProvider;

  private final Provider<SaveBarcodePreviewFrameUseCase> saveBarcodePreviewFrameUseCaseProvider;

  private final Provider<BarcodeScanningSession> barcodeScanningSessionProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  public BarcodeModule_ProvideBarcodeCameraViewModelFactory(BarcodeModule module,
      Provider<GalleroBarcodeDetector> detectorProvider,
      Provider<SaveBarcodeTakenPictureUseCase> saveBarcodeTakenPictureUseCaseProvider,
      Provider<SaveBarcodePreviewFrameUseCase> saveBarcodePreviewFrameUseCaseProvider,
      Provider<BarcodeScanningSession> barcodeScanningSessionProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    this.module = module;
    this.detectorProvider = detectorProvider;
    this.saveBarcodeTakenPictureUseCaseProvider = saveBarcodeTakenPictureUseCaseProvider;
    this.saveBarcodePreviewFrameUseCaseProvider = saveBarcodePreviewFrameUseCaseProvider;
    this.barcodeScanningSessionProvider = barcodeScanningSessionProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  /**
   * Every call resolves all five providers in argument order and asks the module for a new
   * ViewModel, so an unscoped caller gets a fresh instance each time.
   */
  @Override
  public ViewModel get() {
    return provideBarcodeCameraViewModel(module, detectorProvider.get(), saveBarcodeTakenPictureUseCaseProvider.get(), saveBarcodePreviewFrameUseCaseProvider.get(), barcodeScanningSessionProvider.get(), dispatchersProvider.get());
  }

  /**
   * Equivalent to the constructor; it stores the providers without calling any of them, so nothing
   * is resolved until get().
   */
  public static BarcodeModule_ProvideBarcodeCameraViewModelFactory create(BarcodeModule module,
      Provider<GalleroBarcodeDetector> detectorProvider,
      Provider<SaveBarcodeTakenPictureUseCase> saveBarcodeTakenPictureUseCaseProvider,
      Provider<SaveBarcodePreviewFrameUseCase> saveBarcodePreviewFrameUseCaseProvider,
      Provider<BarcodeScanningSession> barcodeScanningSessionProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    return new BarcodeModule_ProvideBarcodeCameraViewModelFactory(module, detectorProvider, saveBarcodeTakenPictureUseCaseProvider, saveBarcodePreviewFrameUseCaseProvider, barcodeScanningSessionProvider, dispatchersProvider);
  }

  /**
   * Throws NullPointerException if BarcodeModule returns null, so get() never yields null.
   */
  public static ViewModel provideBarcodeCameraViewModel(BarcodeModule instance,
      GalleroBarcodeDetector detector,
      SaveBarcodeTakenPictureUseCase saveBarcodeTakenPictureUseCase,
      SaveBarcodePreviewFrameUseCase saveBarcodePreviewFrameUseCase,
      BarcodeScanningSession barcodeScanningSession, IDispatchersProvider dispatchersProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provideBarcodeCameraViewModel(detector, saveBarcodeTakenPictureUseCase, saveBarcodePreviewFrameUseCase, barcodeScanningSession, dispatchersProvider));
  }
}
