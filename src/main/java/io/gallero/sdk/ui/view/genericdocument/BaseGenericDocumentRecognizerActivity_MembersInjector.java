/*
 * Fills the injectable fields of a generic document recognizer activity. injectMembers takes
 * camera settings and a view model factory from their providers. It passes the settings to the
 * base activity's injector and assigns the factory directly.
 */
package io.gallero.sdk.ui.view.genericdocument;

import javax.inject.Provider;

import androidx.lifecycle.ViewModelProvider;

import io.gallero.sdk.ui.camera.CameraUiSettings;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;

import dagger.MembersInjector;

public final class BaseGenericDocumentRecognizerActivity_MembersInjector implements MembersInjector<BaseGenericDocumentRecognizerActivity> {
  private final Provider<CameraUiSettings> cameraUiSettingsProvider;

  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public BaseGenericDocumentRecognizerActivity_MembersInjector(
      Provider<CameraUiSettings> cameraUiSettingsProvider, Provider<ViewModelProvider.Factory> factoryProvider) {
    this.cameraUiSettingsProvider = cameraUiSettingsProvider;
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<BaseGenericDocumentRecognizerActivity> create(
      Provider<CameraUiSettings> cameraUiSettingsProvider, Provider<ViewModelProvider.Factory> factoryProvider) {
    return new BaseGenericDocumentRecognizerActivity_MembersInjector(cameraUiSettingsProvider, factoryProvider);
  }

  /**
   * Base-class settings go in first, then the factory. Both providers are queried on every call.
   */
  @Override
  public void injectMembers(BaseGenericDocumentRecognizerActivity instance) {
    NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, cameraUiSettingsProvider.get());
    injectFactory(instance, factoryProvider.get());
  }

  /**
   * Direct field write, so factory must stay reachable from this package.
   */
  public static void injectFactory(BaseGenericDocumentRecognizerActivity instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
