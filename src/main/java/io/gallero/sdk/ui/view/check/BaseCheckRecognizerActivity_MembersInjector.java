/*
 * Fills the injectable fields of a check recognizer activity from two providers. injectMembers
 * pulls a camera settings value and a view model factory. It passes the settings to the base
 * activity's injector and assigns the factory itself.
 */
package io.gallero.sdk.ui.view.check;

import javax.inject.Provider;

import androidx.lifecycle.ViewModelProvider;

import io.gallero.sdk.ui.camera.CameraUiSettings;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;

import dagger.MembersInjector;

public final class BaseCheckRecognizerActivity_MembersInjector implements MembersInjector<BaseCheckRecognizerActivity> {
  private final Provider<CameraUiSettings> cameraUiSettingsProvider;

  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public BaseCheckRecognizerActivity_MembersInjector(Provider<CameraUiSettings> cameraUiSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.cameraUiSettingsProvider = cameraUiSettingsProvider;
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<BaseCheckRecognizerActivity> create(
      Provider<CameraUiSettings> cameraUiSettingsProvider, Provider<ViewModelProvider.Factory> factoryProvider) {
    return new BaseCheckRecognizerActivity_MembersInjector(cameraUiSettingsProvider, factoryProvider);
  }

  /**
   * The base-class settings are set before the subclass factory. Each call asks both providers
   * again.
   */
  @Override
  public void injectMembers(BaseCheckRecognizerActivity instance) {
    NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, cameraUiSettingsProvider.get());
    injectFactory(instance, factoryProvider.get());
  }

  /**
   * Assigns the field directly, so factory must stay visible to this package or this will not
   * compile.
   */
  public static void injectFactory(BaseCheckRecognizerActivity instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
