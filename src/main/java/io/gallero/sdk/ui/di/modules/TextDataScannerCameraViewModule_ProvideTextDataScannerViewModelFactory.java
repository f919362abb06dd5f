/*
 * Builds a ViewModel from a GenericTextRecognizer. Each get resolves the recognizer from its
 * provider and passes it to the module's provide method, which creates the ViewModel. The result
 * is null-checked, and the static provide method does the same work when the recognizer is already
 * at hand.
 */
package io.gallero.sdk.ui.di.modules;

import textrecognition.GenericTextRecognizer;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;

import dagger.internal.Preconditions;

public final class TextDataScannerCameraViewModule_ProvideTextDataScannerViewModelFactory implements Provider<ViewModel> {
  private final TextDataScannerCameraViewModule module;

  private final Provider<GenericTextRecognizer> genericTextRecognizerProvider;

  public TextDataScannerCameraViewModule_ProvideTextDataScannerViewModelFactory(
      TextDataScannerCameraViewModule module,
      Provider<GenericTextRecognizer> genericTextRecognizerProvider) {
    this.module = module;
    this.genericTextRecognizerProvider = genericTextRecognizerProvider;
  }

  @Override
  public ViewModel get() {
    // The recognizer is requested anew on every get, so instance sharing depends on how
    // genericTextRecognizerProvider is scoped.
    return provideTextDataScannerViewModel(module, genericTextRecognizerProvider.get());
  }

  public static TextDataScannerCameraViewModule_ProvideTextDataScannerViewModelFactory create(
      TextDataScannerCameraViewModule module,
      Provider<GenericTextRecognizer> genericTextRecognizerProvider) {
    return new TextDataScannerCameraViewModule_ProvideTextDataScannerViewModelFactory(module, genericTextRecognizerProvider);
  }

  public static ViewModel provideTextDataScannerViewModel(TextDataScannerCameraViewModule instance,
      GenericTextRecognizer genericTextRecognizer) {
    // Throws NullPointerException when the module returns null.
    return Preconditions.checkNotNull(instance.provideTextDataScannerViewModel(genericTextRecognizer));
  }
}
