/*
 * Injects a BaseMedicalCertificateRecognizerActivity through Dagger's MembersInjector interface.
 * Two providers are captured when the injector is built. Each injectMembers call resolves both
 * providers and assigns the results in a fixed order: camera UI settings via the shared
 * NFBaseActivity_MembersInjector helper, then the ViewModelProvider.Factory via this class's own
 * static setter.
 */
package io.gallero.sdk.ui.view.mc;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import io.gallero.sdk.ui.camera.CameraUiSettings;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;

import javax.inject.Provider;

public final class BaseMedicalCertificateRecognizerActivity_MembersInjector implements MembersInjector<BaseMedicalCertificateRecognizerActivity> {
  private final Provider<CameraUiSettings> cameraUiSettingsProvider;

  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public BaseMedicalCertificateRecognizerActivity_MembersInjector(
      Provider<CameraUiSettings> cameraUiSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.cameraUiSettingsProvider = cameraUiSettingsProvider;
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<BaseMedicalCertificateRecognizerActivity> create(
      Provider<CameraUiSettings> cameraUiSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new BaseMedicalCertificateRecognizerActivity_MembersInjector(cameraUiSettingsProvider, factoryProvider);
  }

  /**
   * Each call asks both providers anew, so repeated injections may receive different objects.
   */
  @Override
  public void injectMembers(BaseMedicalCertificateRecognizerActivity instance) {
    NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, cameraUiSettingsProvider.get());
    injectFactory(instance, factoryProvider.get());
  }

  /**
   * A plain field assignment that needs the field visible from this package, with no null check on
   * the factory.
   */
  public static void injectFactory(BaseMedicalCertificateRecognizerActivity instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
