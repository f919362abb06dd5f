/*
 * Builds the object graph for the license plate scanner screen. The builder collects modules and a
 * required parent SDKUIComponent, and the resulting component fills a LicensePlateScannerActivity
 * with camera UI settings and a ViewModelProvider.Factory. The factory gets a map from ViewModel
 * class to provider, with one entry for the license plate camera view model and one for the
 * permission view model. The scanner and the Context are pulled lazily from the parent through
 * small Provider adapters, so nothing is fetched until a view model is first built. View models
 * and the factory are memoized with DoubleCheck, so one component reuses them across injections.
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.LicensePlateScannerCameraViewModule;
import io.gallero.sdk.ui.di.modules.LicensePlateScannerCameraViewModule_ProvideLicensePlateViewModelFactory;
import io.gallero.sdk.ui.di.modules.PermissionsModule;
import io.gallero.sdk.ui.di.modules.PermissionsModule_ProvidePermissionViewModelFactory;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;
import io.gallero.sdk.ui.view.base.PermissionViewModel;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase_Factory;
import io.gallero.sdk.ui.view.licenseplate.BaseLicensePlateScannerActivity_MembersInjector;
import io.gallero.sdk.ui.view.licenseplate.LicensePlateScannerActivity;
import io.gallero.sdk.ui.view.licenseplate.LicensePlateScannerCameraViewModel;

import java.util.Map;

import javax.inject.Provider;

import licenseplate.LicensePlateScanner;

public final class DaggerLicensePlateScannerComponent {
  private DaggerLicensePlateScannerComponent() {
  }

  /**
   * Each call returns a fresh builder with no modules set.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private LicensePlateScannerCameraViewModule licensePlateScannerCameraViewModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private PermissionsModule permissionsModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Rejects null at once with a NullPointerException rather than deferring the failure to
     * build().
     */
    public Builder licensePlateScannerCameraViewModule(
        LicensePlateScannerCameraViewModule licensePlateScannerCameraViewModule) {
      this.licensePlateScannerCameraViewModule = Preconditions.checkNotNull(licensePlateScannerCameraViewModule);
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
     * This is the only input build() cannot default; leaving it unset makes build() throw.
     */
    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    /**
     * Modules left unset are replaced by instances made with their no-argument constructors, so
     * callers normally pass only the SDKUIComponent. Calling build() twice reuses those module
     * objects, but each component gets its own memoized providers and therefore its own view
     * models.
     */
    public LicensePlateScannerComponent build() {
      if (licensePlateScannerCameraViewModule == null) {
        this.licensePlateScannerCameraViewModule = new LicensePlateScannerCameraViewModule();
      }
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (permissionsModule == null) {
        this.permissionsModule = new PermissionsModule();
      }
      // Throws IllegalStateException when sDKUIComponent(...) was never called.
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new LicensePlateScannerComponentImpl(licensePlateScannerCameraViewModule, viewModelFactoryModule, permissionsModule, sDKUIComponent);
    }
  }

  /**
   * Holds one provider per binding. The providers are created once in initialize() and read by
   * inject().
   */
  private static final class LicensePlateScannerComponentImpl implements LicensePlateScannerComponent {
    private final SDKUIComponent sdkUIComponent;

    private final LicensePlateScannerComponentImpl injector = this;

    /**
     * Unscoped, so every get() asks the parent again. Its only reader is the memoized view model
     * provider, so in practice it is called at most once per component.
     */
    private Provider<LicensePlateScanner> licensePlateScannerProvider;

    private Provider<ViewModel> licensePlateViewModelProvider;

    private Provider<Context> contextProvider;

    private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

    private Provider<ViewModel> permissionViewModelProvider;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelProviderMap;

    private Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    /**
     * Keeps the parent for the camera settings lookup in inject(). The parent is also passed on so
     * the provider adapters can capture it.
     */
    private LicensePlateScannerComponentImpl(
        LicensePlateScannerCameraViewModule licensePlateScannerCameraViewModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        PermissionsModule permissionsModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.sdkUIComponent = sDKUIComponentParam;
      initialize(licensePlateScannerCameraViewModuleParam, viewModelFactoryModuleParam, permissionsModuleParam, sDKUIComponentParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final LicensePlateScannerCameraViewModule licensePlateScannerCameraViewModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final PermissionsModule permissionsModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // Order matters here. Each create(...) captures the provider objects passed to it at that
      // moment, so a provider must be assigned before any provider built on it. Moving a line
      // above its dependency would hand a null into a factory and fail on the first get().
      this.licensePlateScannerProvider = new LicensePlateScannerProvider(sDKUIComponentParam);
      // DoubleCheck runs the module method at most once per component, lazily, and returns that
      // same view model on every later get().
      this.licensePlateViewModelProvider = DoubleCheck.provider(LicensePlateScannerCameraViewModule_ProvideLicensePlateViewModelFactory.create(licensePlateScannerCameraViewModuleParam, licensePlateScannerProvider));
      this.contextProvider = new LicensePlateContextProvider(sDKUIComponentParam);
      // Unscoped, so it builds a new use case per get(). Its only reader is the memoized
      // permission view model below.
      this.checkCameraPermissionUseCaseProvider = CheckCameraPermissionUseCase_Factory.create(contextProvider);
      this.permissionViewModelProvider = DoubleCheck.provider(PermissionsModule_ProvidePermissionViewModelFactory.create(permissionsModuleParam, checkCameraPermissionUseCaseProvider));
      // Keys are the concrete ViewModel classes. Values are providers, not instances, so building
      // the map creates no view model. The expected size of 2 matches the two put calls.
      this.viewModelProviderMap = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(LicensePlateScannerCameraViewModel.class, licensePlateViewModelProvider).put(PermissionViewModel.class, permissionViewModelProvider).build();
      // Memoized, so every injected activity from this component receives the same factory object.
      this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactoryModule_BindViewModelFactoryFactory.create(viewModelFactoryModuleParam, viewModelProviderMap));
    }

    @Override
    public void inject(LicensePlateScannerActivity licensePlateScannerActivityParam) {
      injectLicensePlateScannerActivity(licensePlateScannerActivityParam);
    }

    private LicensePlateScannerActivity injectLicensePlateScannerActivity(
        LicensePlateScannerActivity instance) {
      // The camera settings are read from the parent on every injection. A null result throws
      // NullPointerException before the factory is injected.
      NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, Preconditions.checkNotNullFromComponent(sdkUIComponent.cameraUiSettings()));
      // The view models themselves are created only when the activity asks the factory for them.
      BaseLicensePlateScannerActivity_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    /**
     * Adapts the parent's scanner accessor to a Provider and rejects a null result with
     * NullPointerException.
     */
    private static final class LicensePlateScannerProvider implements Provider<LicensePlateScanner> {
      private final SDKUIComponent sdkUIComponent;

      LicensePlateScannerProvider(SDKUIComponent sdkUIComponent) {
        this.sdkUIComponent = sdkUIComponent;
      }

      @Override
      public LicensePlateScanner get() {
        return Preconditions.checkNotNullFromComponent(sdkUIComponent.licensePlateScanner());
      }
    }

    /**
     * Same adapter pattern for the Context, which feeds the camera permission use case.
     */
    private static final class LicensePlateContextProvider implements Provider<Context> {
      private final SDKUIComponent sdkUIComponent;

      LicensePlateContextProvider(SDKUIComponent sdkUIComponent) {
        this.sdkUIComponent = sdkUIComponent;
      }

      @Override
      public Context get() {
        return Preconditions.checkNotNullFromComponent(sdkUIComponent.provideContext());
      }
    }
  }
}
