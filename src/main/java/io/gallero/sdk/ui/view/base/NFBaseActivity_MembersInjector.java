/*
 * Injects camera UI settings into an NFBaseActivity by writing the provider's current value into
 * its cameraUiSettings field.
 */
package io.gallero.sdk.ui.view.base;

import javax.inject.Provider;

import io.gallero.sdk.ui.camera.CameraUiSettings;

import dagger.MembersInjector;

public final  class NFBaseActivity_MembersInjector implements MembersInjector<NFBaseActivity> {
  private final Provider<CameraUiSettings> cameraUiSettingsProvider;

  public NFBaseActivity_MembersInjector(Provider<CameraUiSettings> cameraUiSettingsProvider) {
    this.cameraUiSettingsProvider = cameraUiSettingsProvider;
  }

  public static MembersInjector<NFBaseActivity> create(
      Provider<CameraUiSettings> cameraUiSettingsProvider) {
    return new NFBaseActivity_MembersInjector(cameraUiSettingsProvider);
  }

  @Override
  public void injectMembers(NFBaseActivity instance) {
    injectCameraUiSettings(instance, cameraUiSettingsProvider.get());
  }

  /**
   * Public and static so that the injectors of subclasses in other packages, such as the barcode
   * and document scanner activities, can reuse it to set this inherited field.
   */
  public static void injectCameraUiSettings(NFBaseActivity instance,
      CameraUiSettings cameraUiSettings) {
    instance.cameraUiSettings = cameraUiSettings;
  }
}
