/*
 * Fills the injectable fields of a text data scanner activity. injectMembers takes camera settings
 * and a view model factory from their providers. It routes the settings through the base
 * activity's injector and assigns the factory itself.
 */
package io.gallero.sdk.ui.view.generictext;

import javax.inject.Provider;

import androidx.lifecycle.ViewModelProvider;

import io.gallero.sdk.ui.camera.CameraUiSettings;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;

import dagger.MembersInjector;

public final class BaseTextDataScannerActivity_MembersInjector implements MembersInjector<BaseTextDataScannerActivity> {
  private final Provider<CameraUiSettings> cameraUiSettingsProvider;

  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public BaseTextDataScannerActivity_MembersInjector(
      Provider<CameraUiSettings> cameraUiSettingsProvider, Provider<ViewModelProvider.Factory> factoryProvider) {
    this.cameraUiSettingsProvider = cameraUiSettingsProvider;
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<BaseTextDataScannerActivity> create(
      Provider<CameraUiSettings> cameraUiSettingsProvider, Provider<ViewModelProvider.Factory> factoryProvider) {
    return new BaseTextDataScannerActivity_MembersInjector(cameraUiSettingsProvider, factoryProvider);
  }

  /**
   * Settings are injected before the factory. Each call pulls new values from both providers.
   */
  @Override
  public void injectMembers(BaseTextDataScannerActivity instance) {
    NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, cameraUiSettingsProvider.get());
    injectFactory(instance, factoryProvider.get());
  }

  /**
   * Direct field write, so factory must stay reachable from this package.
   */
  public static void injectFactory(BaseTextDataScannerActivity instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
