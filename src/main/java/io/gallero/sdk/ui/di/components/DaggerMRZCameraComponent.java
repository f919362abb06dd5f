/*
 * Builds the object graph for the MRZ scanner screen. The builder requires both an MrzModule and
 * the parent SDKUIComponent, and the component injects camera UI settings and a
 * ViewModelProvider.Factory into an MRZScannerActivity. The MRZ camera view model is made from the
 * parent's MRZScanner plus a scanning session that the MrzModule provides. The permission view
 * model is made from a camera permission use case built on the parent's Context. Both view models
 * sit behind a class-keyed provider map that feeds a memoized factory, so they are built lazily
 * and at most once per component.
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import io.gallero.sdk.mrzscanner.MRZScanner;
import io.gallero.sdk.ui.di.modules.MrzModule;
import io.gallero.sdk.ui.di.modules.MrzModule_ProvideMrzCameraViewModelFactory;
import io.gallero.sdk.ui.di.modules.MrzModule_ProvideMrzScanningSession$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.PermissionsModule;
import io.gallero.sdk.ui.di.modules.PermissionsModule_ProvidePermissionViewModelFactory;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;
import io.gallero.sdk.ui.view.base.PermissionViewModel;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase_Factory;
import io.gallero.sdk.ui.view.mrz.BaseMRZScannerActivity_MembersInjector;
import io.gallero.sdk.ui.view.mrz.MRZScannerActivity;
import io.gallero.sdk.ui.view.mrz.MrzCameraViewModel;
import io.gallero.sdk.ui.view.mrz.MrzScanningSession;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerMRZCameraComponent {
  private DaggerMRZCameraComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * MrzModule has no default, unlike the other two modules. The caller must supply it along with
   * the SDKUIComponent.
   */
  public static final class Builder {
    private MrzModule mrzModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private PermissionsModule permissionsModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Null is rejected here with NullPointerException rather than at build().
     */
    public Builder mrzModule(MrzModule mrzModule) {
      this.mrzModule = Preconditions.checkNotNull(mrzModule);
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

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    /**
     * A missing MrzModule or SDKUIComponent throws IllegalStateException. The other modules fall
     * back to no-argument instances, which are kept for any later build() call on the same
     * builder.
     */
    public MRZCameraComponent build() {
      Preconditions.checkBuilderRequirement(mrzModule, MrzModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (permissionsModule == null) {
        this.permissionsModule = new PermissionsModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new MRZCameraComponentImpl(mrzModule, viewModelFactoryModule, permissionsModule, sDKUIComponent);
    }
  }

  private static final class MRZCameraComponentImpl implements MRZCameraComponent {
    private final MRZCameraComponentImpl injector = this;

    private final SDKUIComponent sdkUIComponent;

    /**
     * Unscoped pass-through to the parent, read only by the memoized camera view model provider.
     */
    private Provider<MRZScanner> mrzScannerProvider;

    private Provider<MrzScanningSession> mrzScanningSessionProvider;

    private Provider<ViewModel> mrzCameraViewModelProvider;

    private Provider<Context> contextProvider;

    private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

    private Provider<ViewModel> permissionViewModelProvider;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelProviderMap;

    private Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    /**
     * The parent is kept for camera settings and also captured by the provider adapters in
     * initialize().
     */
    private MRZCameraComponentImpl(MrzModule mrzModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        PermissionsModule permissionsModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.sdkUIComponent = sDKUIComponentParam;
      initialize(mrzModuleParam, viewModelFactoryModuleParam, permissionsModuleParam, sDKUIComponentParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final MrzModule mrzModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final PermissionsModule permissionsModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // Providers are assigned in dependency order, because each create(...) captures the provider
      // objects it is given at that moment. Reordering would pass a null provider and fail on the
      // first get().
      this.mrzScannerProvider = new MRZScannerProvider(sDKUIComponentParam);
      // Memoized, so the session is created once per component and shared by anything this
      // component builds that needs it.
      this.mrzScanningSessionProvider = DoubleCheck.provider(MrzModule_ProvideMrzScanningSession$rtu_ui_bundle_releaseFactory.create(mrzModuleParam));
      // Built lazily on the first get(). The scanner is requested from the parent then, and the
      // session is created at that point if it does not exist yet.
      this.mrzCameraViewModelProvider = DoubleCheck.provider(MrzModule_ProvideMrzCameraViewModelFactory.create(mrzModuleParam, mrzScannerProvider, mrzScanningSessionProvider));
      this.contextProvider = new MRZContextProvider(sDKUIComponentParam);
      // Unscoped use case, consumed only by the memoized permission view model.
      this.checkCameraPermissionUseCaseProvider = CheckCameraPermissionUseCase_Factory.create(contextProvider);
      this.permissionViewModelProvider = DoubleCheck.provider(PermissionsModule_ProvidePermissionViewModelFactory.create(permissionsModuleParam, checkCameraPermissionUseCaseProvider));
      // The map holds two entries, each keyed by the class the factory will look up. It holds
      // providers only, so no view model exists yet.
      this.viewModelProviderMap = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(MrzCameraViewModel.class, mrzCameraViewModelProvider).put(PermissionViewModel.class, permissionViewModelProvider).build();
      // One factory per component, returned to every activity this component injects.
      this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactoryModule_BindViewModelFactoryFactory.create(viewModelFactoryModuleParam, viewModelProviderMap));
    }

    @Override
    public void inject(MRZScannerActivity mrzScannerActivityParam) {
      injectMRZScannerActivity(mrzScannerActivityParam);
    }

    private MRZScannerActivity injectMRZScannerActivity(MRZScannerActivity instance) {
      // Camera settings are fetched and null-checked on each injection, before the factory is set.
      // A null result throws NullPointerException.
      NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, Preconditions.checkNotNullFromComponent(sdkUIComponent.cameraUiSettings()));
      // Only the factory is injected. View models are built later, when the activity requests
      // them.
      BaseMRZScannerActivity_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    /**
     * Bridges the parent's mrzScanner() to a Provider and turns a null result into
     * NullPointerException.
     */
    private static final class MRZScannerProvider implements Provider<MRZScanner> {
      private final SDKUIComponent sdkUIComponent;

      MRZScannerProvider(SDKUIComponent sdkUIComponent) {
        this.sdkUIComponent = sdkUIComponent;
      }

      @Override
      public MRZScanner get() {
        return Preconditions.checkNotNullFromComponent(sdkUIComponent.mrzScanner());
      }
    }

    /**
     * Supplies the Context for the camera permission check, with the same null check.
     */
    private static final class MRZContextProvider implements Provider<Context> {
      private final SDKUIComponent sdkUIComponent;

      MRZContextProvider(SDKUIComponent sdkUIComponent) {
        this.sdkUIComponent = sdkUIComponent;
      }

      @Override
      public Context get() {
        return Preconditions.checkNotNullFromComponent(sdkUIComponent.provideContext());
      }
    }
  }
}
