/*
 * Sets up a BaseFinderDocumentScannerActivity with its camera UI settings and its
 * ViewModelProvider.Factory. Both values are fetched, at the moment injectMembers is called, from
 * providers given at construction, and are then assigned to the activity's fields.
 */
package io.gallero.sdk.ui.view.camera;

import javax.inject.Provider;

import androidx.lifecycle.ViewModelProvider;

import io.gallero.sdk.ui.camera.CameraUiSettings;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;

import dagger.MembersInjector;

public final  class BaseFinderDocumentScannerActivity_MembersInjector implements MembersInjector<BaseFinderDocumentScannerActivity> {
  private final Provider<CameraUiSettings> cameraUiSettingsProvider;

  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public BaseFinderDocumentScannerActivity_MembersInjector(
      Provider<CameraUiSettings> cameraUiSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.cameraUiSettingsProvider = cameraUiSettingsProvider;
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<BaseFinderDocumentScannerActivity> create(
      Provider<CameraUiSettings> cameraUiSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new BaseFinderDocumentScannerActivity_MembersInjector(cameraUiSettingsProvider, factoryProvider);
  }

  @Override
  public void injectMembers(BaseFinderDocumentScannerActivity instance) {
    // The inherited settings field is set through NFBaseActivity's injector; this only compiles
    // because this activity is a subclass of NFBaseActivity.
    NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, cameraUiSettingsProvider.get());
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(BaseFinderDocumentScannerActivity instance,
      ViewModelProvider.Factory factory) {
    // This is a direct field write with no checks: a null factory is stored as is, and repeated
    // injection replaces the earlier factory.
    instance.factory = factory;
  }
}
