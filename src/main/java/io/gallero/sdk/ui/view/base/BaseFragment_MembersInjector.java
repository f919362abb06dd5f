/*
 * Injects camera UI settings into a BaseFragment: on each call, injectMembers asks the provider
 * for a value and writes it straight into the fragment's cameraUiSettings field.
 */
package io.gallero.sdk.ui.view.base;

import javax.inject.Provider;

import io.gallero.sdk.ui.camera.CameraUiSettings;

import dagger.MembersInjector;

public final  class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<CameraUiSettings> cameraUiSettingsProvider;

  public BaseFragment_MembersInjector(Provider<CameraUiSettings> cameraUiSettingsProvider) {
    this.cameraUiSettingsProvider = cameraUiSettingsProvider;
  }

  public static MembersInjector<BaseFragment> create(
      Provider<CameraUiSettings> cameraUiSettingsProvider) {
    return new BaseFragment_MembersInjector(cameraUiSettingsProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    injectCameraUiSettings(instance, cameraUiSettingsProvider.get());
  }

  public static void injectCameraUiSettings(BaseFragment instance,
      CameraUiSettings cameraUiSettings) {
    // This is a plain assignment with no null check, so a null from the provider is stored as is.
    // Running injection again overwrites the previous value.
    instance.cameraUiSettings = cameraUiSettings;
  }
}
