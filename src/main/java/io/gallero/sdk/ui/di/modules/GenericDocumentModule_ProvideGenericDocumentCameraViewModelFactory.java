/*
 * Supplies the generic document camera ViewModel by passing a GenericDocumentScanningSession and a
 * GenericDocumentRecognizer to GenericDocumentModule.provideGenericDocumentCameraViewModel. Both
 * come from providers stored at construction and resolved on every get(). The static method makes
 * the module call and rejects a null result.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import io.gallero.sdk.ui.view.genericdocument.GenericDocumentScanningSession;

import dagger.internal.Preconditions;

import recognizer.GenericDocumentRecognizer;

public final class GenericDocumentModule_ProvideGenericDocumentCameraViewModelFactory implements Provider {
  private final GenericDocumentModule module;

  private final Provider<GenericDocumentScanningSession> scanningSessionProvider;

  /**
   * A separate provider from the session's. Whether the session and this ViewModel end up with the
   * same recognizer instance depends on the providers supplied, not on this class.
   */
  private final Provider<GenericDocumentRecognizer> genericDocumentRecognizerProvider;

  public GenericDocumentModule_ProvideGenericDocumentCameraViewModelFactory(
      GenericDocumentModule module,
      Provider<GenericDocumentScanningSession> scanningSessionProvider,
      Provider<GenericDocumentRecognizer> genericDocumentRecognizerProvider) {
    this.module = module;
    this.scanningSessionProvider = scanningSessionProvider;
    this.genericDocumentRecognizerProvider = genericDocumentRecognizerProvider;
  }

  public static GenericDocumentModule_ProvideGenericDocumentCameraViewModelFactory create(
      GenericDocumentModule module,
      Provider<GenericDocumentScanningSession> scanningSessionProvider,
      Provider<GenericDocumentRecognizer> genericDocumentRecognizerProvider) {
    return new GenericDocumentModule_ProvideGenericDocumentCameraViewModelFactory(module, scanningSessionProvider, genericDocumentRecognizerProvider);
  }

  public static ViewModel provideGenericDocumentCameraViewModel(GenericDocumentModule instance,
      GenericDocumentScanningSession scanningSession,
      GenericDocumentRecognizer genericDocumentRecognizer) {
    // checkNotNull throws NullPointerException when the module returns null.
    return Preconditions.checkNotNull(instance.provideGenericDocumentCameraViewModel(scanningSession, genericDocumentRecognizer));
  }

  @Override
  public ViewModel get() {
    // The session is requested before the recognizer. If the session provider throws, the
    // recognizer is never requested.
    return provideGenericDocumentCameraViewModel(module, scanningSessionProvider.get(), genericDocumentRecognizerProvider.get());
  }
}
