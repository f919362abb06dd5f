/*
 * Builds the object graph for the medical certificate recognizer screen. The builder defaults all
 * four modules and requires only the parent SDKUIComponent. The resulting component injects camera
 * UI settings and a ViewModelProvider.Factory into a MedicalCertificateRecognizerActivity. The
 * camera view model draws on three inputs: the parent's medical certificate scanner, a dispatchers
 * provider from DispatchersModule, and one result repository that the camera module picks out of
 * the parent's set of repositories. A second view model handles the camera permission check via
 * the parent's Context. Both view models are reached through a class-keyed provider map behind a
 * memoized factory.
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.di.modules.DispatchersModule;
import io.gallero.sdk.ui.di.modules.DispatchersModule_ProvideDispatchersProviderFactory;
import io.gallero.sdk.ui.di.modules.MedicalCertificateCameraViewModule;
import io.gallero.sdk.ui.di.modules.MedicalCertificateCameraViewModule_ProvideMedicalCertificateRecognizerResultRepository$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.MedicalCertificateCameraViewModule_ProvideMedicalCertificateRecognizerViewModelFactory;
import io.gallero.sdk.ui.di.modules.PermissionsModule;
import io.gallero.sdk.ui.di.modules.PermissionsModule_ProvidePermissionViewModelFactory;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui.result.ResultRepository;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;
import io.gallero.sdk.ui.view.base.PermissionViewModel;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase_Factory;
import io.gallero.sdk.ui.view.mc.BaseMedicalCertificateRecognizerActivity_MembersInjector;
import io.gallero.sdk.ui.view.mc.MedicalCertificateCameraViewModel;
import io.gallero.sdk.ui.view.mc.MedicalCertificateRecognizerActivity;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import medicalcertificate.MedicalCertificateScanner;

public final class DaggerMedicalCertificateRecognizerComponent {
  private DaggerMedicalCertificateRecognizerComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Four modules are optional and one parent is required. Each setter throws NullPointerException
   * on a null argument.
   */
  public static final class Builder {
    private MedicalCertificateCameraViewModule medicalCertificateCameraViewModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private PermissionsModule permissionsModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder medicalCertificateCameraViewModule(
        MedicalCertificateCameraViewModule medicalCertificateCameraViewModule) {
      this.medicalCertificateCameraViewModule = Preconditions.checkNotNull(medicalCertificateCameraViewModule);
      return this;
    }

    public Builder viewModelFactoryModule(ViewModelFactoryModule viewModelFactoryModule) {
      this.viewModelFactoryModule = Preconditions.checkNotNull(viewModelFactoryModule);
      return this;
    }

    public Builder permissionsModule(PermissionsModule permissionsModule) {
      this.permissionsModule = Preconditions.checkNotNull(permissionsModule);
      return this;
    }

    /**
     * Lets a caller replace the default DispatchersModule. Because the dispatcher provider is
     * resolved through it, this swaps the dispatchers the view model receives.
     */
    public Builder dispatchersModule(DispatchersModule dispatchersModule) {
      this.dispatchersModule = Preconditions.checkNotNull(dispatchersModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    /**
     * Each unset module is created with its no-argument constructor and kept on the builder, so a
     * second build() reuses those objects while producing a component with fresh memoized
     * providers. A missing SDKUIComponent throws IllegalStateException.
     */
    public MedicalCertificateRecognizerComponent build() {
      if (medicalCertificateCameraViewModule == null) {
        this.medicalCertificateCameraViewModule = new MedicalCertificateCameraViewModule();
      }
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (permissionsModule == null) {
        this.permissionsModule = new PermissionsModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new MedicalCertificateRecognizerComponentImpl(medicalCertificateCameraViewModule, viewModelFactoryModule, permissionsModule, dispatchersModule, sDKUIComponent);
    }
  }

  /**
   * Providers are created once in initialize(), and inject() reads only the camera settings lookup
   * and the factory.
   */
  private static final class MedicalCertificateRecognizerComponentImpl implements MedicalCertificateRecognizerComponent {
    private final MedicalCertificateRecognizerComponentImpl injector = this;

    private final SDKUIComponent sdkUIComponent;

    /**
     * Unscoped, so each get() asks the parent again. Its only reader is the memoized view model
     * provider, which limits this to one call per component.
     */
    private Provider<MedicalCertificateScanner> mcScannerProvider;

    /**
     * Unscoped module factory, so each get() calls the module method again. In practice it is read
     * once, by the memoized view model.
     */
    private Provider<IDispatchersProvider> dispatchersProvider;

    /**
     * Delivers the parent's whole set of result repositories. Selecting one from it is left to the
     * module method behind the next field.
     */
    private Provider<Set<ResultRepository<Object>>> resultRepositoriesProvider;

    /**
     * Memoized, so the module's choice from the set is made once per component, on first use, and
     * that same repository goes to the view model.
     */
    private Provider<ResultRepository<Object>> resultRepositoryProvider;

    private Provider<ViewModel> medicalCertificateViewModelProvider;

    private Provider<Context> contextProvider;

    private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

    private Provider<ViewModel> permissionViewModelProvider;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelProviderMap;

    private Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    /**
     * The parent is stored for the camera settings lookup. It is also passed on so the provider
     * adapters can capture it.
     */
    private MedicalCertificateRecognizerComponentImpl(
        MedicalCertificateCameraViewModule medicalCertificateCameraViewModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        PermissionsModule permissionsModuleParam, DispatchersModule dispatchersModuleParam,
        SDKUIComponent sDKUIComponentParam) {
      this.sdkUIComponent = sDKUIComponentParam;
      initialize(medicalCertificateCameraViewModuleParam, viewModelFactoryModuleParam, permissionsModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(
        final MedicalCertificateCameraViewModule medicalCertificateCameraViewModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final PermissionsModule permissionsModuleParam,
        final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // Order follows dependencies. Each create(...) captures the provider objects handed to it at
      // that moment, so the scanner, dispatchers and repository providers must exist before the
      // view model provider that uses them. Otherwise a null provider would be captured and fail
      // on the first get().
      this.mcScannerProvider = new McScannerProvider(sDKUIComponentParam);
      this.dispatchersProvider = DispatchersModule_ProvideDispatchersProviderFactory.create(dispatchersModuleParam);
      this.resultRepositoriesProvider = new ResultRepositoriesProvider(sDKUIComponentParam);
      this.resultRepositoryProvider = DoubleCheck.provider(MedicalCertificateCameraViewModule_ProvideMedicalCertificateRecognizerResultRepository$rtu_ui_bundle_releaseFactory.create(medicalCertificateCameraViewModuleParam, resultRepositoriesProvider));
      // Built lazily on the first get(). That first call pulls the scanner, the dispatchers and
      // the repository. Later calls return the same view model without touching them again.
      this.medicalCertificateViewModelProvider = DoubleCheck.provider(MedicalCertificateCameraViewModule_ProvideMedicalCertificateRecognizerViewModelFactory.create(medicalCertificateCameraViewModuleParam, mcScannerProvider, dispatchersProvider, resultRepositoryProvider));
      this.contextProvider = new MedicalCertificateContextProvider(sDKUIComponentParam);
      // Unscoped, so a new use case is built per get(). Its only consumer is the memoized
      // permission view model.
      this.checkCameraPermissionUseCaseProvider = CheckCameraPermissionUseCase_Factory.create(contextProvider);
      this.permissionViewModelProvider = DoubleCheck.provider(PermissionsModule_ProvidePermissionViewModelFactory.create(permissionsModuleParam, checkCameraPermissionUseCaseProvider));
      // Two entries keyed by concrete ViewModel class, matching the expected size of 2. Only
      // providers are stored, so no view model is constructed here.
      this.viewModelProviderMap = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(MedicalCertificateCameraViewModel.class, medicalCertificateViewModelProvider).put(PermissionViewModel.class, permissionViewModelProvider).build();
      // Memoized factory, so every activity injected by this component shares it and, through it,
      // the same memoized view models.
      this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactoryModule_BindViewModelFactoryFactory.create(viewModelFactoryModuleParam, viewModelProviderMap));
    }

    @Override
    public void inject(MedicalCertificateRecognizerActivity medicalCertificateRecognizerActivityParam) {
      injectMedicalCertificateRecognizerActivity(medicalCertificateRecognizerActivityParam);
    }

    private MedicalCertificateRecognizerActivity injectMedicalCertificateRecognizerActivity(
        MedicalCertificateRecognizerActivity instance) {
      // Camera settings are read from the parent and null-checked on every injection. A null
      // result throws NullPointerException before the factory is set.
      NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, Preconditions.checkNotNullFromComponent(sdkUIComponent.cameraUiSettings()));
      // Only the factory is handed over. The view model dependencies are resolved later, when the
      // activity asks for a view model.
      BaseMedicalCertificateRecognizerActivity_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    /**
     * Bridges the parent's mcScanner() to a Provider and throws NullPointerException if it returns
     * null.
     */
    private static final class McScannerProvider implements Provider<MedicalCertificateScanner> {
      private final SDKUIComponent sdkUIComponent;

      McScannerProvider(SDKUIComponent sdkUIComponent) {
        this.sdkUIComponent = sdkUIComponent;
      }

      @Override
      public MedicalCertificateScanner get() {
        return Preconditions.checkNotNullFromComponent(sdkUIComponent.mcScanner());
      }
    }

    /**
     * Same bridge for the repository set. A null set fails here, at first use, not at build().
     */
    private static final class ResultRepositoriesProvider implements Provider<Set<ResultRepository<Object>>> {
      private final SDKUIComponent sdkUIComponent;

      ResultRepositoriesProvider(SDKUIComponent sdkUIComponent) {
        this.sdkUIComponent = sdkUIComponent;
      }

      @Override
      public Set<ResultRepository<Object>> get() {
        return Preconditions.checkNotNullFromComponent(sdkUIComponent.resultRepositories());
      }
    }

    /**
     * Supplies the Context for the camera permission use case, with the same null check.
     */
    private static final class MedicalCertificateContextProvider implements Provider<Context> {
      private final SDKUIComponent sdkUIComponent;

      MedicalCertificateContextProvider(SDKUIComponent sdkUIComponent) {
        this.sdkUIComponent = sdkUIComponent;
      }

      @Override
      public Context get() {
        return Preconditions.checkNotNullFromComponent(sdkUIComponent.provideContext());
      }
    }
  }
}
