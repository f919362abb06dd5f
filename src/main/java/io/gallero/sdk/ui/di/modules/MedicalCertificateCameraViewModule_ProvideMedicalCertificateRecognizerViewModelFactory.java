/*
 * Assembles a ViewModel from three inputs: a MedicalCertificateScanner, an IDispatchersProvider
 * and a ResultRepository<Object>. Each get resolves all three from their providers and passes them
 * to the module's provide method in a fixed order. The returned ViewModel is null-checked before
 * it is handed out. The repository provider's type matches the single-repository factory in the
 * same package, so that factory's output can feed this one.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import medicalcertificate.MedicalCertificateScanner;

import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.result.ResultRepository;

import dagger.internal.Preconditions;

public final class MedicalCertificateCameraViewModule_ProvideMedicalCertificateRecognizerViewModelFactory implements Provider<ViewModel> {
  private final MedicalCertificateCameraViewModule module;

  /**
   * The field holds a MedicalCertificateScanner provider even though its name says recognizer; it
   * is forwarded as the first argument.
   */
  private final Provider<MedicalCertificateScanner> medicalCertificateRecognizerProvider;

  /**
   * Its value is passed unchanged to the module as the dispatchers argument.
   */
  private final Provider<IDispatchersProvider> dispatchersProvider;

  /**
   * Supplies the repository the module receives together with the scanner and dispatchers.
   */
  private final Provider<ResultRepository<Object>> mcScannerResultRepositoryProvider;

  public MedicalCertificateCameraViewModule_ProvideMedicalCertificateRecognizerViewModelFactory(
      MedicalCertificateCameraViewModule module,
      Provider<MedicalCertificateScanner> medicalCertificateRecognizerProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<ResultRepository<Object>> mcScannerResultRepositoryProvider) {
    this.module = module;
    this.medicalCertificateRecognizerProvider = medicalCertificateRecognizerProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.mcScannerResultRepositoryProvider = mcScannerResultRepositoryProvider;
  }

  @Override
  public ViewModel get() {
    // The three providers are called left to right on every get, so each ViewModel gets whatever
    // instances those providers return at that moment.
    return provideMedicalCertificateRecognizerViewModel(module, medicalCertificateRecognizerProvider.get(), dispatchersProvider.get(), mcScannerResultRepositoryProvider.get());
  }

  public static MedicalCertificateCameraViewModule_ProvideMedicalCertificateRecognizerViewModelFactory create(
      MedicalCertificateCameraViewModule module,
      Provider<MedicalCertificateScanner> medicalCertificateRecognizerProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<ResultRepository<Object>> mcScannerResultRepositoryProvider) {
    return new MedicalCertificateCameraViewModule_ProvideMedicalCertificateRecognizerViewModelFactory(module, medicalCertificateRecognizerProvider, dispatchersProvider, mcScannerResultRepositoryProvider);
  }

  public static ViewModel provideMedicalCertificateRecognizerViewModel(
      MedicalCertificateCameraViewModule instance,
      MedicalCertificateScanner medicalCertificateRecognizer,
      IDispatchersProvider dispatchers, ResultRepository<Object> mcScannerResultRepository) {
    // The argument order must match the module method's parameters: scanner, dispatchers, then
    // repository. A null result raises NullPointerException.
    return Preconditions.checkNotNull(instance.provideMedicalCertificateRecognizerViewModel(medicalCertificateRecognizer, dispatchers, mcScannerResultRepository));
  }
}
