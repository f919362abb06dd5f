/*
 * Supplies a BaseMRZScannerActivity with its dependencies under Dagger's MembersInjector contract.
 * Providers for camera settings and a view-model factory are held from construction. injectMembers
 * resolves the camera settings first and passes them to the NFBaseActivity_MembersInjector helper,
 * then resolves the factory and assigns it through injectFactory.
 */
package io.gallero.sdk.ui.view.mrz;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import io.gallero.sdk.ui.camera.CameraUiSettings;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;

import javax.inject.Provider;

public final class BaseMRZScannerActivity_MembersInjector implements MembersInjector<BaseMRZScannerActivity> {
  private final Provider<CameraUiSettings> cameraUiSettingsProvider;

  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public BaseMRZScannerActivity_MembersInjector(
      Provider<CameraUiSettings> cameraUiSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.cameraUiSettingsProvider = cameraUiSettingsProvider;
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<BaseMRZScannerActivity> create(
      Provider<CameraUiSettings> cameraUiSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new BaseMRZScannerActivity_MembersInjector(cameraUiSettingsProvider, factoryProvider);
  }

  /**
   * Both providers are queried on every call rather than once per injector.
   */
  @Override
  public void injectMembers(BaseMRZScannerActivity instance) {
    NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, cameraUiSettingsProvider.get());
    injectFactory(instance, factoryProvider.get());
  }

  /**
   * Assigns straight to the activity's field, which must therefore be accessible within this
   * package; null is accepted as is.
   */
  public static void injectFactory(BaseMRZScannerActivity instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
