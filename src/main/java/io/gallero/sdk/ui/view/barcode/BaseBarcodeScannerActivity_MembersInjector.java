/*
 * Fills the injected fields of a BaseBarcodeScannerActivity from two providers, one for camera UI
 * settings and one for a ViewModelProvider.Factory. Each time injectMembers runs, it pulls one
 * value from each provider and assigns it directly to the instance, settings first and then the
 * factory.
 */
package io.gallero.sdk.ui.view.barcode;

import javax.inject.Provider;

import androidx.lifecycle.ViewModelProvider;

import io.gallero.sdk.ui.camera.CameraUiSettings;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;

import dagger.MembersInjector;

public final  class BaseBarcodeScannerActivity_MembersInjector implements MembersInjector<BaseBarcodeScannerActivity> {
  private final Provider<CameraUiSettings> cameraUiSettingsProvider;

  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public BaseBarcodeScannerActivity_MembersInjector(
      Provider<CameraUiSettings> cameraUiSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.cameraUiSettingsProvider = cameraUiSettingsProvider;
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<BaseBarcodeScannerActivity> create(
      Provider<CameraUiSettings> cameraUiSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new BaseBarcodeScannerActivity_MembersInjector(cameraUiSettingsProvider, factoryProvider);
  }

  @Override
  public void injectMembers(BaseBarcodeScannerActivity instance) {
    // The settings field belongs to NFBaseActivity, so that class's injector writes it. Passing
    // this activity there only compiles because it is a subclass of NFBaseActivity.
    NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, cameraUiSettingsProvider.get());
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(BaseBarcodeScannerActivity instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
