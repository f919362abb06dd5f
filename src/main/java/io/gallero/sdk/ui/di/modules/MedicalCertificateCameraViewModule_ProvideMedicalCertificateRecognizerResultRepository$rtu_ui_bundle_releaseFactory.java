/*
 * Reduces the whole Set of ResultRepository<Object> bindings to a single ResultRepository<Object>.
 * The module's provide method receives the full set and returns one repository. That result is
 * null-checked before it is handed out. In the same package, the medical certificate ViewModel
 * factory takes a Provider of this same type as its repository input.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import io.gallero.sdk.ui.result.ResultRepository;

import java.util.Set;

import dagger.internal.Preconditions;

public final class MedicalCertificateCameraViewModule_ProvideMedicalCertificateRecognizerResultRepository$rtu_ui_bundle_releaseFactory implements Provider<ResultRepository<Object>> {
  private final MedicalCertificateCameraViewModule module;

  /**
   * The Set is resolved as a whole, so the module sees every repository contributed to that
   * binding, including an empty set if none were contributed.
   */
  private final Provider<Set<ResultRepository<Object>>> repositoriesProvider;

  public MedicalCertificateCameraViewModule_ProvideMedicalCertificateRecognizerResultRepository$rtu_ui_bundle_releaseFactory(
      MedicalCertificateCameraViewModule module,
      Provider<Set<ResultRepository<Object>>> repositoriesProvider) {
    this.module = module;
    this.repositoriesProvider = repositoriesProvider;
  }

  @Override
  public ResultRepository<Object> get() {
    // The set is fetched again on each get, so repositories added to the binding are picked up
    // without changes here.
    return provideMedicalCertificateRecognizerResultRepository$rtu_ui_bundle_release(module, repositoriesProvider.get());
  }

  public static MedicalCertificateCameraViewModule_ProvideMedicalCertificateRecognizerResultRepository$rtu_ui_bundle_releaseFactory create(
      MedicalCertificateCameraViewModule module,
      Provider<Set<ResultRepository<Object>>> repositoriesProvider) {
    return new MedicalCertificateCameraViewModule_ProvideMedicalCertificateRecognizerResultRepository$rtu_ui_bundle_releaseFactory(module, repositoriesProvider);
  }

  public static ResultRepository<Object> provideMedicalCertificateRecognizerResultRepository$rtu_ui_bundle_release(
      MedicalCertificateCameraViewModule instance,
      Set<ResultRepository<Object>> repositories) {
    // If the module returns null, this throws NullPointerException instead of passing null on to
    // its consumers.
    return Preconditions.checkNotNull(instance.provideMedicalCertificateRecognizerResultRepository$rtu_ui_bundle_release(repositories));
  }
}
