/*
 * Fills the injected fields of a BaseDocumentScannerActivity with camera UI settings and a
 * ViewModelProvider.Factory, pulling each from its provider whenever injectMembers runs. The
 * static injectFactory lets the factory field be set on its own, and create is a static shorthand
 * for the constructor.
 */
package io.gallero.sdk.ui.view.camera;

import javax.inject.Provider;

import androidx.lifecycle.ViewModelProvider;

import io.gallero.sdk.ui.camera.CameraUiSettings;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;

import dagger.MembersInjector;

public final  class BaseDocumentScannerActivity_MembersInjector implements MembersInjector<BaseDocumentScannerActivity> {
  private final Provider<CameraUiSettings> cameraUiSettingsProvider;

  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public BaseDocumentScannerActivity_MembersInjector(
      Provider<CameraUiSettings> cameraUiSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.cameraUiSettingsProvider = cameraUiSettingsProvider;
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<BaseDocumentScannerActivity> create(
      Provider<CameraUiSettings> cameraUiSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new BaseDocumentScannerActivity_MembersInjector(cameraUiSettingsProvider, factoryProvider);
  }

  @Override
  public void injectMembers(BaseDocumentScannerActivity instance) {
    // The settings are written first, through NFBaseActivity's injector where that field is
    // declared, and the factory follows. After injection, both fields hold the providers' values
    // as of this call.
    NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, cameraUiSettingsProvider.get());
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(BaseDocumentScannerActivity instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
