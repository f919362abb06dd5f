/*
 * Exposes a GenericDocumentRecognizer by passing the recognizer from
 * genericDocumentRecognizerProvider to
 * GenericDocumentModule.provideGenericDocumentRecognizer$rtu_ui_bundle_release and returning what
 * the module gives back. The static method performs that call and its null check.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import recognizer.GenericDocumentRecognizer;

public final class GenericDocumentModule_ProvideGenericDocumentRecognizer$rtu_ui_bundle_releaseFactory implements Provider {
  private final GenericDocumentModule module;

  private final Provider<GenericDocumentRecognizer> genericDocumentRecognizerProvider;

  public GenericDocumentModule_ProvideGenericDocumentRecognizer$rtu_ui_bundle_releaseFactory(
      GenericDocumentModule module, Provider<GenericDocumentRecognizer> genericDocumentRecognizerProvider) {
    this.module = module;
    this.genericDocumentRecognizerProvider = genericDocumentRecognizerProvider;
  }

  public static GenericDocumentModule_ProvideGenericDocumentRecognizer$rtu_ui_bundle_releaseFactory create(
      GenericDocumentModule module, Provider<GenericDocumentRecognizer> genericDocumentRecognizerProvider) {
    return new GenericDocumentModule_ProvideGenericDocumentRecognizer$rtu_ui_bundle_releaseFactory(module, genericDocumentRecognizerProvider);
  }

  /**
   * Takes a recognizer and returns a recognizer. Whether the returned object is the one passed in
   * is decided by the module, not here.
   */
  public static GenericDocumentRecognizer provideGenericDocumentRecognizer$rtu_ui_bundle_release(
      GenericDocumentModule instance, GenericDocumentRecognizer genericDocumentRecognizer) {
    // A null return from the module becomes a NullPointerException.
    return Preconditions.checkNotNull(instance.provideGenericDocumentRecognizer$rtu_ui_bundle_release(genericDocumentRecognizer));
  }

  @Override
  public GenericDocumentRecognizer get() {
    // Resolves the input recognizer on every call and keeps no result, so repeated get() calls
    // reach the module each time.
    return provideGenericDocumentRecognizer$rtu_ui_bundle_release(module, genericDocumentRecognizerProvider.get());
  }
}
