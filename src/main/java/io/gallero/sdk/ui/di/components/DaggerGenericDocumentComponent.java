/*
 * Assembles the object graph that GenericDocumentRecognizerActivity needs. initialize() derives a
 * cached recognizer from the parent and a cached scanning session built on that recognizer. It
 * also builds a cached result repository from the parent's set of repositories, plus three cached
 * view models. The view models are registered by class in a map behind a cached
 * ViewModelProvider.Factory. The Builder defaults its three modules and insists on an
 * SDKUIComponent, and inject() hands camera UI settings and the factory to the activity.
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.gallero.sdk.ui.di.modules.GenericDocumentModule;
import io.gallero.sdk.ui.di.modules.GenericDocumentModule_ProvideGenericDocumentCameraViewModelFactory;
import io.gallero.sdk.ui.di.modules.GenericDocumentModule_ProvideGenericDocumentFieldListViewModelFactory;
import io.gallero.sdk.ui.di.modules.GenericDocumentModule_ProvideGenericDocumentRecognizer$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.GenericDocumentModule_ProvideGenericDocumentResultRepository$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.GenericDocumentModule_ProvideGenericDocumentSession$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.PermissionsModule;
import io.gallero.sdk.ui.di.modules.PermissionsModule_ProvidePermissionViewModelFactory;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui.result.ResultRepository;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;
import io.gallero.sdk.ui.view.base.PermissionViewModel;
import io.gallero.sdk.ui.view.genericdocument.BaseGenericDocumentRecognizerActivity_MembersInjector;
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentCameraViewModel;
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentRecognizerActivity;
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentScanningSession;
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentFieldListViewModel;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase_Factory;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;
import recognizer.GenericDocumentRecognizer;

public final class DaggerGenericDocumentComponent {
  private DaggerGenericDocumentComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private GenericDocumentModule genericDocumentModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private PermissionsModule permissionsModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * checkNotNull throws NullPointerException on null, here and in the other setters. Leaving a
     * setter uncalled is the way to get the default module.
     */
    public Builder genericDocumentModule(GenericDocumentModule genericDocumentModule) {
      this.genericDocumentModule = Preconditions.checkNotNull(genericDocumentModule);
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
     * Unset modules become default instances stored back in the builder. A missing SDKUIComponent
     * throws IllegalStateException after those defaults are filled in.
     */
    public GenericDocumentComponent build() {
      if (genericDocumentModule == null) {
        this.genericDocumentModule = new GenericDocumentModule();
      }
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (permissionsModule == null) {
        this.permissionsModule = new PermissionsModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new GenericDocumentComponentImpl(genericDocumentModule, viewModelFactoryModule, permissionsModule, sDKUIComponent);
    }
  }

  /**
   * One instance per build() call. Every DoubleCheck-wrapped provider below caches its value
   * within this object only.
   */
  private static final class GenericDocumentComponentImpl implements GenericDocumentComponent {
    private final GenericDocumentComponentImpl self = this;

    /**
     * Cached recognizer produced by the module from recognizerProvider. This field, not
     * recognizerProvider, is what the session and the camera view model receive.
     */
    private Provider<GenericDocumentRecognizer> recognizer;

    /**
     * One session object per component. The camera and field-list view models are both built from
     * this cached provider, so they receive the same session.
     */
    private Provider<GenericDocumentScanningSession> scanningSession;

    private Provider<ResultRepository<Object>> resultRepository;

    private Provider<ViewModel> cameraViewModelFactory;

    private Provider<ViewModel> fieldListViewModelFactory;

    private Provider<ViewModel> permissionViewModelFactory;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelFactoryMap;

    private Provider<ViewModelProvider.Factory> viewModelFactory;

    private final SDKUIComponent component;

    private Provider<Context> contextProvider;

    /**
     * Asks the parent on every get(). Consumers go through recognizer instead, whose cache sits on
     * top of this provider.
     */
    private Provider<GenericDocumentRecognizer> recognizerProvider;

    /**
     * Raw set from the parent, re-read on each get(). resultRepository reduces it through the
     * module at most once per component.
     */
    private Provider<Set<ResultRepository<Object>>> resultRepositoriesProvider;

    private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCase;

    private GenericDocumentComponentImpl(GenericDocumentModule genericDocumentModule,
        ViewModelFactoryModule viewModelFactoryModule, PermissionsModule permissionsModule,
        SDKUIComponent sDKUIComponent) {
      this.component = sDKUIComponent;

      initialize(genericDocumentModule, viewModelFactoryModule, permissionsModule, sDKUIComponent);
    }

    /**
     * Steps run in dependency order: recognizer, then session, then the camera view model; the
     * repository set, then resultRepository, then the field-list view model. The map comes last.
     * Moving a line above the field it reads would hand a null to a create() call.
     */
    private void initialize(final GenericDocumentModule genericDocumentModule,
        final ViewModelFactoryModule viewModelFactoryModule, final PermissionsModule permissionsModule,
        final SDKUIComponent sDKUIComponent) {
      this.recognizerProvider = new GenericDocumentRecognizerProvider(sDKUIComponent);
      this.recognizer = DoubleCheck.provider(GenericDocumentModule_ProvideGenericDocumentRecognizer$rtu_ui_bundle_releaseFactory.create(genericDocumentModule, recognizerProvider));
      this.scanningSession = DoubleCheck.provider(GenericDocumentModule_ProvideGenericDocumentSession$rtu_ui_bundle_releaseFactory.create(genericDocumentModule, recognizer));
      // Receives both the session and the recognizer. Both are cached, so they are the same
      // objects the session and the field-list view model see.
      this.cameraViewModelFactory = DoubleCheck.provider(GenericDocumentModule_ProvideGenericDocumentCameraViewModelFactory.create(genericDocumentModule, scanningSession, recognizer));
      this.resultRepositoriesProvider = new GenericDocumentResultRepositoriesProvider(sDKUIComponent);
      this.resultRepository = DoubleCheck.provider(GenericDocumentModule_ProvideGenericDocumentResultRepository$rtu_ui_bundle_releaseFactory.create(genericDocumentModule, resultRepositoriesProvider));
      // Shares the session with the camera view model and receives the single cached result
      // repository.
      this.fieldListViewModelFactory = DoubleCheck.provider(GenericDocumentModule_ProvideGenericDocumentFieldListViewModelFactory.create(genericDocumentModule, scanningSession, resultRepository));
      this.contextProvider = new GenericDocumentContextProvider(sDKUIComponent);
      this.checkCameraPermissionUseCase = CheckCameraPermissionUseCase_Factory.create(contextProvider);
      this.permissionViewModelFactory = DoubleCheck.provider(PermissionsModule_ProvidePermissionViewModelFactory.create(permissionsModule, checkCameraPermissionUseCase));
      // Three entries map camera, field list and permission view-model classes to their cached
      // providers. builder(3) matches that count, and a class not listed has no provider in this
      // map.
      this.viewModelFactoryMap = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(3).put(GenericDocumentCameraViewModel.class, cameraViewModelFactory).put(GenericDocumentFieldListViewModel.class, fieldListViewModelFactory).put(PermissionViewModel.class, permissionViewModelFactory).build();
      this.viewModelFactory = DoubleCheck.provider(ViewModelFactoryModule_BindViewModelFactoryFactory.create(viewModelFactoryModule, viewModelFactoryMap));
    }

    /**
     * Camera UI settings come from the parent on every call and throw NullPointerException if
     * null, before the factory is injected. The first injection is what builds the cached factory.
     */
    private GenericDocumentRecognizerActivity injectActivity(GenericDocumentRecognizerActivity instance) {
      NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, Preconditions.checkNotNullFromComponent(component.cameraUiSettings()));
      BaseGenericDocumentRecognizerActivity_MembersInjector.injectFactory(instance, viewModelFactory.get());
      return instance;
    }

    @Override
    public void inject(GenericDocumentRecognizerActivity activity) {
      injectActivity(activity);
    }

    /**
     * Adapter over the parent's genericDocumentRecognizer(). get() calls the parent anew each time
     * and rejects null with NullPointerException.
     */
    private static final class GenericDocumentRecognizerProvider implements Provider<GenericDocumentRecognizer> {
      private final SDKUIComponent component;

      GenericDocumentRecognizerProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public GenericDocumentRecognizer get() {
        return Preconditions.checkNotNullFromComponent(component.genericDocumentRecognizer());
      }
    }

    /**
     * Returns the parent's set as given. An empty set passes the null check and reaches the module
     * unchanged.
     */
    private static final class GenericDocumentResultRepositoriesProvider implements Provider<Set<ResultRepository<Object>>> {
      private final SDKUIComponent component;

      GenericDocumentResultRepositoriesProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public Set<ResultRepository<Object>> get() {
        return Preconditions.checkNotNullFromComponent(component.resultRepositories());
      }
    }

    /**
     * Feeds only CheckCameraPermissionUseCase, which underlies the cached PermissionViewModel.
     */
    private static final class GenericDocumentContextProvider implements Provider<Context> {
      private final SDKUIComponent component;

      GenericDocumentContextProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public Context get() {
        return Preconditions.checkNotNullFromComponent(component.provideContext());
      }
    }
  }
}
