/*
 * Fills the injectable fields of a cropping activity from three providers: camera settings, a view
 * model factory and a SapManager. injectMembers hands the settings to the base activity's injector
 * and sets the other two fields through this class's static setters. create and the setters can
 * also be used on their own.
 */
package io.gallero.sdk.ui.view.edit;

import javax.inject.Provider;

import androidx.lifecycle.ViewModelProvider;

import io.gallero.sap.SapManager;
import io.gallero.sdk.ui.camera.CameraUiSettings;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;

import dagger.MembersInjector;

public final class BaseCroppingActivity_MembersInjector implements MembersInjector<BaseCroppingActivity> {
  private final Provider<CameraUiSettings> cameraUiSettingsProvider;

  private final Provider<ViewModelProvider.Factory> factoryProvider;

  private final Provider<SapManager> sapManagerProvider;

  public BaseCroppingActivity_MembersInjector(Provider<CameraUiSettings> cameraUiSettingsProvider,
      Provider<ViewModelProvider.Factory> factoryProvider, Provider<SapManager> sapManagerProvider) {
    this.cameraUiSettingsProvider = cameraUiSettingsProvider;
    this.factoryProvider = factoryProvider;
    this.sapManagerProvider = sapManagerProvider;
  }

  public static MembersInjector<BaseCroppingActivity> create(
      Provider<CameraUiSettings> cameraUiSettingsProvider, Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<SapManager> sapManagerProvider) {
    return new BaseCroppingActivity_MembersInjector(cameraUiSettingsProvider, factoryProvider, sapManagerProvider);
  }

  /**
   * Injection runs in a fixed order: base-class settings first, then factory, then sapManager.
   * Each call pulls a fresh value from every provider.
   */
  @Override
  public void injectMembers(BaseCroppingActivity instance) {
    NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, cameraUiSettingsProvider.get());
    injectFactory(instance, factoryProvider.get());
    injectSapManager(instance, sapManagerProvider.get());
  }

  public static void injectFactory(BaseCroppingActivity instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }

  /**
   * Like injectFactory, this writes the field directly, so sapManager must not become private.
   */
  public static void injectSapManager(BaseCroppingActivity instance, SapManager sapManager) {
    instance.sapManager = sapManager;
  }
}
