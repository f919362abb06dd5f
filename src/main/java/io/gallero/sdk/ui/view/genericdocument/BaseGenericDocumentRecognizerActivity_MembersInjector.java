package io.gallero.sdk.ui.view.genericdocument;

import ad.Provider;

import androidx.lifecycle.o0_2;

import io.gallero.sdk.ui.camera.CameraUiSettings;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;

import na.MembersInjector;

/**
 * Sets camera settings and the factory on a BaseGenericDocumentRecognizerActivity, with one
 * provider call per field each time it runs.
 */
public final class BaseGenericDocumentRecognizerActivity_MembersInjector implements MembersInjector<BaseGenericDocumentRecognizerActivity> {
  private final Provider<CameraUiSettings> cameraUiSettingsProvider;

  private final Provider<o0_2.b_2> factoryProvider;

  public BaseGenericDocumentRecognizerActivity_MembersInjector(
      Provider<CameraUiSettings> cameraUiSettingsProvider, Provider<o0_2.b_2> factoryProvider) {
    this.cameraUiSettingsProvider = cameraUiSettingsProvider;
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<BaseGenericDocumentRecognizerActivity> create(
      Provider<CameraUiSettings> cameraUiSettingsProvider, Provider<o0_2.b_2> factoryProvider) {
    return new BaseGenericDocumentRecognizerActivity_MembersInjector(cameraUiSettingsProvider, factoryProvider);
  }

  @Override
  public void injectMembers(BaseGenericDocumentRecognizerActivity instance) {
    // Camera settings live on the base activity, so the base injector's static setter writes them
    // before this class's own field.
    NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, cameraUiSettingsProvider.get());
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(BaseGenericDocumentRecognizerActivity instance, o0_2.b_2 factory) {
    instance.factory = factory;
  }
}
