/*
 * Supplies a GenericDocumentScanningSession that GenericDocumentModule builds from a
 * GenericDocumentRecognizer. The recognizer comes from the provider stored at construction and is
 * resolved on every get(). The static method makes the module call and rejects a null session.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import io.gallero.sdk.ui.view.genericdocument.GenericDocumentScanningSession;

import dagger.internal.Preconditions;

import recognizer.GenericDocumentRecognizer;

public final class GenericDocumentModule_ProvideGenericDocumentSession$rtu_ui_bundle_releaseFactory implements Provider {
  private final GenericDocumentModule module;

  private final Provider<GenericDocumentRecognizer> genericDocumentRecognizerProvider;

  public GenericDocumentModule_ProvideGenericDocumentSession$rtu_ui_bundle_releaseFactory(
      GenericDocumentModule module, Provider<GenericDocumentRecognizer> genericDocumentRecognizerProvider) {
    this.module = module;
    this.genericDocumentRecognizerProvider = genericDocumentRecognizerProvider;
  }

  public static GenericDocumentModule_ProvideGenericDocumentSession$rtu_ui_bundle_releaseFactory create(
      GenericDocumentModule module, Provider<GenericDocumentRecognizer> genericDocumentRecognizerProvider) {
    return new GenericDocumentModule_ProvideGenericDocumentSession$rtu_ui_bundle_releaseFactory(module, genericDocumentRecognizerProvider);
  }

  public static GenericDocumentScanningSession provideGenericDocumentSession$rtu_ui_bundle_release(
      GenericDocumentModule instance, GenericDocumentRecognizer recognizer) {
    // checkNotNull throws NullPointerException if the module returns no session.
    return Preconditions.checkNotNull(instance.provideGenericDocumentSession$rtu_ui_bundle_release(recognizer));
  }

  @Override
  public GenericDocumentScanningSession get() {
    // No session is cached here. Each get() obtains a recognizer and asks the module again, so
    // reuse of one session depends on how this provider is wrapped or scoped by its caller.
    return provideGenericDocumentSession$rtu_ui_bundle_release(module, genericDocumentRecognizerProvider.get());
  }
}
