/*
 * Assembles the object graph that HealthInsuranceCardScannerActivity needs. The parent supplies
 * the card scanner and a context. The camera view model is built from the scanner, and the
 * permission view model from a camera-permission use case over the context. Both view models are
 * cached and keyed by class in a map behind a cached ViewModelProvider.Factory. The Builder
 * defaults its modules and requires the parent, and inject() sets camera UI settings first, then
 * the factory.
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner;
import io.gallero.sdk.ui.di.modules.HealthInsuranceCardCameraModule;
import io.gallero.sdk.ui.di.modules.HealthInsuranceCardCameraModule_ProvideHealthInsuranceCardCameraViewModelFactory;
import io.gallero.sdk.ui.di.modules.PermissionsModule;
import io.gallero.sdk.ui.di.modules.PermissionsModule_ProvidePermissionViewModelFactory;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;
import io.gallero.sdk.ui.view.base.PermissionViewModel;
import io.gallero.sdk.ui.view.hic.BaseHealthInsuranceCardScannerActivity_MembersInjector;
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardCameraViewModel;
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardScannerActivity;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase_Factory;

import java.util.Map;

import javax.inject.Provider;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

public final class DaggerHealthInsuranceCardCameraComponent {
  private DaggerHealthInsuranceCardCameraComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private HealthInsuranceCardCameraModule healthInsuranceCardCameraModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private PermissionsModule permissionsModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Like every setter here, rejects null with NullPointerException. Leave it uncalled to get a
     * default module instead.
     */
    public Builder healthInsuranceCardCameraModule(
        HealthInsuranceCardCameraModule healthInsuranceCardCameraModule) {
      this.healthInsuranceCardCameraModule = Preconditions.checkNotNull(healthInsuranceCardCameraModule);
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
     * Defaults are stored back into the builder, so repeated build() calls share module objects
     * but each gets a fresh component and fresh caches. A missing SDKUIComponent throws
     * IllegalStateException.
     */
    public HealthInsuranceCardCameraComponent build() {
      if (healthInsuranceCardCameraModule == null) {
        this.healthInsuranceCardCameraModule = new HealthInsuranceCardCameraModule();
      }
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (permissionsModule == null) {
        this.permissionsModule = new PermissionsModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new HealthInsuranceCardCameraComponentImpl(healthInsuranceCardCameraModule, viewModelFactoryModule, permissionsModule, sDKUIComponent);
    }
  }

  /**
   * One instance per build(). Cached view models and the factory live only as long as this object.
   */
  private static final class HealthInsuranceCardCameraComponentImpl implements HealthInsuranceCardCameraComponent {
    private final HealthInsuranceCardCameraComponentImpl self = this;

    /**
     * Cached after the first request. The module factory is handed scannerProvider, not a scanner
     * instance.
     */
    private Provider<ViewModel> cameraViewModelFactory;

    private Provider<ViewModel> permissionViewModelFactory;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelFactoryMap;

    private Provider<ViewModelProvider.Factory> viewModelFactory;

    private final SDKUIComponent component;

    /**
     * Calls the parent's ehicScanner() on each get(). No caching is added at this level.
     */
    private Provider<HealthInsuranceCardScanner> scannerProvider;

    private Provider<Context> contextProvider;

    private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCase;

    private HealthInsuranceCardCameraComponentImpl(
        HealthInsuranceCardCameraModule healthInsuranceCardCameraModule,
        ViewModelFactoryModule viewModelFactoryModule, PermissionsModule permissionsModule,
        SDKUIComponent sDKUIComponent) {
      this.component = sDKUIComponent;

      initialize(healthInsuranceCardCameraModule, viewModelFactoryModule, permissionsModule, sDKUIComponent);
    }

    /**
     * Each provider is assigned before the create() call that takes it: the scanner before the
     * camera view model, and the context before the permission use case. The map and factory come
     * last because they read the view-model providers.
     */
    private void initialize(
        final HealthInsuranceCardCameraModule healthInsuranceCardCameraModule,
        final ViewModelFactoryModule viewModelFactoryModule, final PermissionsModule permissionsModule,
        final SDKUIComponent sDKUIComponent) {
      this.scannerProvider = new EhicScannerProvider(sDKUIComponent);
      // The wrapped module factory runs at most once for this component, so every consumer sees
      // the same camera view model.
      this.cameraViewModelFactory = DoubleCheck.provider(HealthInsuranceCardCameraModule_ProvideHealthInsuranceCardCameraViewModelFactory.create(healthInsuranceCardCameraModule, scannerProvider));
      this.contextProvider = new HealthInsuranceCardContextProvider(sDKUIComponent);
      this.checkCameraPermissionUseCase = CheckCameraPermissionUseCase_Factory.create(contextProvider);
      // The PermissionViewModel is cached once per component.
      this.permissionViewModelFactory = DoubleCheck.provider(PermissionsModule_ProvidePermissionViewModelFactory.create(permissionsModule, checkCameraPermissionUseCase));
      // Two entries, camera and permission, matching builder(2). The map holds providers, so no
      // view model is created until its entry is first requested.
      this.viewModelFactoryMap = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(HealthInsuranceCardCameraViewModel.class, cameraViewModelFactory).put(PermissionViewModel.class, permissionViewModelFactory).build();
      this.viewModelFactory = DoubleCheck.provider(ViewModelFactoryModule_BindViewModelFactoryFactory.create(viewModelFactoryModule, viewModelFactoryMap));
    }

    /**
     * Settings are read from the parent on each injection and throw NullPointerException if null.
     * That happens before viewModelFactory.get(), which builds the cached factory on the first
     * injection.
     */
    private HealthInsuranceCardScannerActivity injectActivity(
        HealthInsuranceCardScannerActivity instance) {
      NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, Preconditions.checkNotNullFromComponent(component.cameraUiSettings()));
      BaseHealthInsuranceCardScannerActivity_MembersInjector.injectFactory(instance, viewModelFactory.get());
      return instance;
    }

    @Override
    public void inject(HealthInsuranceCardScannerActivity activity) {
      injectActivity(activity);
    }

    /**
     * Adapter over the parent's ehicScanner(). A null result throws NullPointerException at the
     * moment of the request, not at build().
     */
    private static final class EhicScannerProvider implements Provider<HealthInsuranceCardScanner> {
      private final SDKUIComponent component;

      EhicScannerProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public HealthInsuranceCardScanner get() {
        return Preconditions.checkNotNullFromComponent(component.ehicScanner());
      }
    }

    /**
     * Feeds only CheckCameraPermissionUseCase. Its get() queries the parent's provideContext()
     * each time and rejects null.
     */
    private static final class HealthInsuranceCardContextProvider implements Provider<Context> {
      private final SDKUIComponent component;

      HealthInsuranceCardContextProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public Context get() {
        return Preconditions.checkNotNullFromComponent(component.provideContext());
      }
    }
  }
}
