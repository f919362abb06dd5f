/*
 * Assembles the dependency graph that injects a VinScannerActivity, with the same structure as the
 * text-scanner component but with VinScanner as the scan dependency. The Builder defaults the
 * VinScannerModule, ViewModelFactoryModule and PermissionsModule and requires an SDKUIComponent.
 * VinScannerComponentImpl.initialize() chains providers from SDKUIComponent through per-component
 * cached ViewModels into one cached ViewModelProvider.Factory. inject() then hands that factory
 * and the camera UI settings to the activity.
 */
package io.gallero.sdk.ui.di.components;

import javax.inject.Provider;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.gallero.sdk.ui.di.modules.PermissionsModule;
import io.gallero.sdk.ui.di.modules.PermissionsModule_ProvidePermissionViewModelFactory;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui.di.modules.VinScannerModule;
import io.gallero.sdk.ui.di.modules.VinScannerModule_ProvideVinScannerViewModelFactory;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;
import io.gallero.sdk.ui.view.base.PermissionViewModel;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase_Factory;
import io.gallero.sdk.ui.view.vin.BaseVinScannerActivity_MembersInjector;
import io.gallero.sdk.ui.view.vin.VinScannerActivity;
import io.gallero.sdk.ui.view.vin.VinScannerViewModel;

import java.util.Map;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import vin.scanner.VinScanner;

/**
 * Not instantiable; builder() is the only way in.
 */
public final class DaggerVinScannerComponent {
  private DaggerVinScannerComponent() {
  }

  /**
   * A new Builder per call, so every built component keeps its own cached VinScannerViewModel,
   * PermissionViewModel and factory.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * The three module fields are optional and the SDKUIComponent is mandatory; nothing is validated
   * until build() except null arguments to the setters.
   */
  public static final class Builder {
    private VinScannerModule vinScannerModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private PermissionsModule permissionsModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Rejects null immediately with NullPointerException; the most recent call wins if a setter is
     * used more than once.
     */
    public Builder vinScannerModule(VinScannerModule vinScannerModule) {
      this.vinScannerModule = Preconditions.checkNotNull(vinScannerModule);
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
     * Modules left null are replaced by new instances, so a caller that sets only sDKUIComponent
     * still gets a complete graph.
     */
    public VinScannerComponent build() {
      if (vinScannerModule == null) {
        this.vinScannerModule = new VinScannerModule();
      }
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (permissionsModule == null) {
        this.permissionsModule = new PermissionsModule();
      }
      // Fails with IllegalStateException when sDKUIComponent was not set, since VinScanner,
      // Context and camera settings all come from it.
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new VinScannerComponentImpl(vinScannerModule, viewModelFactoryModule, permissionsModule, sDKUIComponent);
    }
  }

  /**
   * Owns the provider chain; fields are assigned once in initialize(), called from the
   * constructor, and then read by injectActivity().
   */
  private static final class VinScannerComponentImpl implements VinScannerComponent {
    private final SDKUIComponent sdkUiComponent;

    private final VinScannerComponentImpl self = this;

    private Provider<VinScanner> vinScannerProvider;

    private Provider<ViewModel> vinScannerViewModelProvider;

    private Provider<Context> contextProvider;

    private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

    private Provider<ViewModel> permissionViewModelProvider;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelProviderMap;

    private Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private VinScannerComponentImpl(VinScannerModule vinScannerModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        PermissionsModule permissionsModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.sdkUiComponent = sDKUIComponentParam;
      initialize(vinScannerModuleParam, viewModelFactoryModuleParam, permissionsModuleParam, sDKUIComponentParam);

    }

    /**
     * Order follows dependencies: scanner before its ViewModel, Context before the permission use
     * case, both ViewModels before the map, the map before the factory; each create() call stores
     * the provider reference it is given at that moment.
     */
    private void initialize(final VinScannerModule vinScannerModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final PermissionsModule permissionsModuleParam, final SDKUIComponent sDKUIComponentParam) {
      this.vinScannerProvider = new VinScannerProvider(sDKUIComponentParam);
      // Wrapped in DoubleCheck, so the VinScannerViewModel is created once per component and
      // VinScanner is requested from SDKUIComponent only at that first creation.
      this.vinScannerViewModelProvider = DoubleCheck.provider(VinScannerModule_ProvideVinScannerViewModelFactory.create(vinScannerModuleParam, vinScannerProvider));
      this.contextProvider = new VinScannerContextProvider(sDKUIComponentParam);
      this.checkCameraPermissionUseCaseProvider = CheckCameraPermissionUseCase_Factory.create(contextProvider);
      this.permissionViewModelProvider = DoubleCheck.provider(PermissionsModule_ProvidePermissionViewModelFactory.create(permissionsModuleParam, checkCameraPermissionUseCaseProvider));
      // Two-entry map from ViewModel class to its cached provider; the factory receives providers,
      // not instances, so ViewModel construction stays deferred.
      this.viewModelProviderMap = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(VinScannerViewModel.class, vinScannerViewModelProvider).put(PermissionViewModel.class, permissionViewModelProvider).build();
      // Cached, so repeated inject() calls share one factory and, through it, the same two
      // ViewModel providers.
      this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactoryModule_BindViewModelFactoryFactory.create(viewModelFactoryModuleParam, viewModelProviderMap));
    }

    @Override
    public void inject(VinScannerActivity vinScannerActivity) {
      injectActivity(vinScannerActivity);
    }

    /**
     * Camera settings are checked non-null before injection; the factory is obtained from its
     * cached provider and is created on first use.
     */
    private VinScannerActivity injectActivity(VinScannerActivity instance) {
      NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, Preconditions.checkNotNullFromComponent(sdkUiComponent.cameraUiSettings()));
      BaseVinScannerActivity_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    /**
     * Bridges SDKUIComponent.provideContext() into the graph without caching; a null Context
     * throws NullPointerException at get() time.
     */
    private static final class VinScannerContextProvider implements Provider<Context> {
      private final SDKUIComponent sdkUiComponent;

      VinScannerContextProvider(SDKUIComponent sDKUIComponentParam) {
        this.sdkUiComponent = sDKUIComponentParam;
      }

      @Override
      public Context get() {
        return Preconditions.checkNotNullFromComponent(sdkUiComponent.provideContext());
      }
    }

    /**
     * Fetches VinScanner from the parent component on each get(); it is reached only through the
     * cached ViewModel provider, so normally once per component.
     */
    private static final class VinScannerProvider implements Provider<VinScanner> {
      private final SDKUIComponent sdkUiComponent;

      VinScannerProvider(SDKUIComponent sDKUIComponentParam) {
        this.sdkUiComponent = sDKUIComponentParam;
      }

      @Override
      public VinScanner get() {
        return Preconditions.checkNotNullFromComponent(sdkUiComponent.vinScanner());
      }
    }
  }
}
