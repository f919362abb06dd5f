/*
 * Fills the injectable fields of a health insurance card scanner activity. injectMembers takes
 * camera settings and a view model factory from their providers. It routes the settings through
 * the base activity's injector and assigns the factory directly.
 */
package io.gallero.sdk.ui.view.hic;

import javax.inject.Provider;

import androidx.lifecycle.ViewModelProvider;

import io.gallero.sdk.ui.camera.CameraUiSettings;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;

import dagger.MembersInjector;

public final class BaseHealthInsuranceCardScannerActivity_MembersInjector implements MembersInjector<BaseHealthInsuranceCardScannerActivity> {
  private final Provider<CameraUiSettings> cameraUiSettingsProvider;

  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public BaseHealthInsuranceCardScannerActivity_MembersInjector(
      Provider<CameraUiSettings> cameraUiSettingsProvider, Provider<ViewModelProvider.Factory> factoryProvider) {
    this.cameraUiSettingsProvider = cameraUiSettingsProvider;
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<BaseHealthInsuranceCardScannerActivity> create(
      Provider<CameraUiSettings> cameraUiSettingsProvider, Provider<ViewModelProvider.Factory> factoryProvider) {
    return new BaseHealthInsuranceCardScannerActivity_MembersInjector(cameraUiSettingsProvider, factoryProvider);
  }

  /**
   * Base-class settings go in first, then the factory. Both providers are asked again on every
   * call.
   */
  @Override
  public void injectMembers(BaseHealthInsuranceCardScannerActivity instance) {
    NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, cameraUiSettingsProvider.get());
    injectFactory(instance, factoryProvider.get());
  }

  /**
   * Direct field write, so factory must not become private.
   */
  public static void injectFactory(BaseHealthInsuranceCardScannerActivity instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
