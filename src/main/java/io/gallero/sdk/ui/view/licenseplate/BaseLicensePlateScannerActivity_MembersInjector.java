/*
 * Fills the dependencies of a BaseLicensePlateScannerActivity under Dagger's MembersInjector
 * contract. The two providers are fixed at construction, and injectMembers takes one value from
 * each and writes both onto the activity: the camera settings first, through
 * NFBaseActivity_MembersInjector, then the view-model factory, through injectFactory.
 */
package io.gallero.sdk.ui.view.licenseplate;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import io.gallero.sdk.ui.camera.CameraUiSettings;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;

import javax.inject.Provider;

public final class BaseLicensePlateScannerActivity_MembersInjector implements MembersInjector<BaseLicensePlateScannerActivity> {
  private final Provider<CameraUiSettings> cameraUiSettingsProvider;

  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public BaseLicensePlateScannerActivity_MembersInjector(
      Provider<CameraUiSettings> cameraUiSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.cameraUiSettingsProvider = cameraUiSettingsProvider;
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<BaseLicensePlateScannerActivity> create(
      Provider<CameraUiSettings> cameraUiSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new BaseLicensePlateScannerActivity_MembersInjector(cameraUiSettingsProvider, factoryProvider);
  }

  /**
   * Calls get() on both providers on every injection, so whether the activity receives fresh or
   * shared objects depends on how the providers were bound.
   */
  @Override
  public void injectMembers(BaseLicensePlateScannerActivity instance) {
    NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, cameraUiSettingsProvider.get());
    injectFactory(instance, factoryProvider.get());
  }

  /**
   * Writes the field directly, so the field must be reachable from this package; the value is
   * stored as passed, including null.
   */
  public static void injectFactory(BaseLicensePlateScannerActivity instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
