/*
 * Builds the object graph for the cropping screen and injects it into a CroppingActivity. Unlike
 * the other screen components, its builder has no default for EditPolygonModule: both that module
 * and an SDKUIComponent must be supplied. initialize wires forwarding providers over the parent's
 * page processor, contour detector and page storage into two use-case providers. Those feed one
 * memoized EditPolygonViewModel, which alone backs a memoized ViewModelProvider.Factory. inject
 * sets camera UI settings, the factory and a manager object from the parent, in that order.
 */
package io.gallero.sdk.ui.di.components;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Provider;
import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.di.modules.DispatchersModule;
import io.gallero.sdk.ui.di.modules.DispatchersModule_ProvideDispatchersProviderFactory;
import io.gallero.sdk.ui.di.modules.EditPolygonModule;
import io.gallero.sdk.ui.di.modules.EditPolygonModule_ProvideCropAndRotateUseCaseFactory;
import io.gallero.sdk.ui.di.modules.EditPolygonModule_ProvideDetectPolygonOnPageUseCaseFactory;
import io.gallero.sdk.ui.di.modules.EditPolygonModule_ProvideEditPolygonViewModelFactory;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;
import io.gallero.sdk.ui.view.edit.BaseCroppingActivity_MembersInjector;
import io.gallero.sdk.ui.view.edit.CroppingActivity;
import io.gallero.sdk.ui.view.edit.EditPolygonViewModel;
import io.gallero.sdk.ui.view.interactor.CropAndRotateUseCase;
import io.gallero.sdk.ui.view.interactor.DetectPolygonOnPageUseCase;
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

/**
 * Static factory class for {@link EditPolygonComponent}.
 */
public final class DaggerEditPolygonComponent {
  /**
   * The class cannot be instantiated; use builder().
   */
  private DaggerEditPolygonComponent() {
  }

  /**
   * Returns a builder object to create an instance of {@link EditPolygonComponent}.
   *
   * @return A {@link Builder} instance.
   */
  public static Builder builder() {
    // Each call starts an empty builder whose module fields are all null.
    return new Builder();
  }

  /**
   * Builder object to construct implementation instances of {@link EditPolygonComponent}.
   */
  public static final class Builder {
    private DispatchersModule dispatchersModule;
    /**
     * The only module field without a default in build; leaving it unset makes build fail.
     */
    private EditPolygonModule editPolygonModule;
    private SDKUIComponent sDKUIComponent;
    private ViewModelFactoryModule viewModelFactoryModule;

    private Builder() {
    }

    public Builder dispatchersModule(DispatchersModule dispatchersModule) {
      this.dispatchersModule = Preconditions.checkNotNull(dispatchersModule);
      return this;
    }

    public Builder editPolygonModule(EditPolygonModule editPolygonModule) {
      // Rejects null with NullPointerException. Repeated calls keep the last module.
      this.editPolygonModule = Preconditions.checkNotNull(editPolygonModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    public Builder viewModelFactoryModule(ViewModelFactoryModule viewModelFactoryModule) {
      this.viewModelFactoryModule = Preconditions.checkNotNull(viewModelFactoryModule);
      return this;
    }

    /**
     * Return new constructed object from this {@link Builder}.
     *
     * @return A new fully constructed object.
     */
    public EditPolygonComponent build() {
      // The view model factory module and, below, the dispatchers module fall back to no-argument
      // instances when not supplied.
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      // Throws IllegalStateException when editPolygonModule was never set. The view model factory
      // module has already been defaulted onto the builder by then.
      Preconditions.checkBuilderRequirement(editPolygonModule, EditPolygonModule.class);
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      // A missing SDKUIComponent also throws IllegalStateException, checked after the dispatchers
      // default is applied.
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      // Note the argument order, view model factory module first. It matches the constructor, not
      // the order of the builder fields.
      return new EditPolygonComponentImpl(viewModelFactoryModule, editPolygonModule, dispatchersModule, sDKUIComponent);
    }
  }

  /**
   * Every provider is assigned once in initialize. Only the view model and the factory keep single
   * instances.
   */
  private static final class EditPolygonComponentImpl implements EditPolygonComponent {
    private Provider<PageProcessor> pageProcessorProvider;

    private Provider<CropAndRotateUseCase> provideCropAndRotateUseCaseProvider;

    private Provider<ContourDetector> contourDetectorProvider;

    private Provider<PageFileStorage> pageFileStorageProvider;

    private Provider<DetectPolygonOnPageUseCase> provideDetectPolygonOnPageUseCaseProvider;

    private Provider<IDispatchersProvider> provideDispatchersProviderProvider;

    private Provider<ViewModel> provideEditPolygonViewModelProvider;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

    private Provider<ViewModelProvider.Factory> bindViewModelFactoryProvider;

    /**
     * Read by injectActivity for the camera UI settings and the manager object on every injection.
     */
    private final SDKUIComponent sDKUIComponent;

    private final EditPolygonComponentImpl editPolygonComponentImpl = this;

    private EditPolygonComponentImpl(ViewModelFactoryModule viewModelFactoryModuleParam,
        final EditPolygonModule editPolygonModuleParam, DispatchersModule dispatchersModuleParam,
        SDKUIComponent sDKUIComponentParam) {
      this.sDKUIComponent = sDKUIComponentParam;
      // Fills the provider fields before inject can be reached.
      initialize(viewModelFactoryModuleParam, editPolygonModuleParam, dispatchersModuleParam, sDKUIComponentParam);
    }

    private void initialize(final ViewModelFactoryModule viewModelFactoryModuleParam,
        final EditPolygonModule editPolygonModuleParam, final DispatchersModule dispatchersModuleParam,
        final SDKUIComponent sDKUIComponentParam) {
      // Providers are assigned in dependency order, since each factory call copies the current
      // field value. The page processor provider must exist before the crop use case that takes
      // it.
      this.pageProcessorProvider = new EditPolygonPageProcessorProvider(sDKUIComponentParam);
      // Crop and rotate is not wrapped in DoubleCheck.provider, so each get builds a fresh use case
      // from the module.
      this.provideCropAndRotateUseCaseProvider = EditPolygonModule_ProvideCropAndRotateUseCaseFactory.create(editPolygonModuleParam, pageProcessorProvider);
      // The detector and storage providers below must both be assigned before the detect use case
      // is created on the next lines.
      this.contourDetectorProvider = new EditPolygonContourDetectorProvider(sDKUIComponentParam);
      this.pageFileStorageProvider = new EditPolygonPageFileStorageProvider(sDKUIComponentParam);
      // Not memoized, so each get asks the module for a new detect use case using the parent's
      // detector and page storage.
      this.provideDetectPolygonOnPageUseCaseProvider = EditPolygonModule_ProvideDetectPolygonOnPageUseCaseFactory.create(editPolygonModuleParam, contourDetectorProvider, pageFileStorageProvider);
      // Not memoized. Only the memoized view model reads it, so it runs once per component in
      // practice.
      this.provideDispatchersProviderProvider = DispatchersModule_ProvideDispatchersProviderFactory.create(dispatchersModuleParam);
      // The view model is memoized, so its two use cases and the dispatchers are requested once,
      // when the first get happens.
      this.provideEditPolygonViewModelProvider = DoubleCheck.provider(EditPolygonModule_ProvideEditPolygonViewModelFactory.create(editPolygonModuleParam, provideCropAndRotateUseCaseProvider, provideDetectPolygonOnPageUseCaseProvider, provideDispatchersProviderProvider));
      // Only one class is registered, so the factory built next knows only EditPolygonViewModel.
      this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(EditPolygonViewModel.class, provideEditPolygonViewModelProvider).build();
      // One factory per component, shared by every activity this component injects.
      this.bindViewModelFactoryProvider = DoubleCheck.provider(ViewModelFactoryModule_BindViewModelFactoryFactory.create(viewModelFactoryModuleParam, mapOfClassOfAndProviderOfViewModelProvider));
    }

    @Override
    public void inject(CroppingActivity activity) {
      // Delegates and drops the returned instance.
      injectActivity(activity);
    }

    private CroppingActivity injectActivity(CroppingActivity instance) {
      // Camera UI settings first. A null from the parent throws NullPointerException here, before
      // the factory or manager is set.
      NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, Preconditions.checkNotNullFromComponent(sDKUIComponent.cameraUiSettings()));
      // The first injection builds the factory; the view model itself is only created when its
      // provider is asked.
      BaseCroppingActivity_MembersInjector.injectFactory(instance, bindViewModelFactoryProvider.get());
      // Unlike the other screen components, this one also injects the parent's manager object. It
      // is fetched fresh from the parent on every injection.
      BaseCroppingActivity_MembersInjector.injectSapManager(instance, Preconditions.checkNotNullFromComponent(sDKUIComponent.sapManager()));
      return instance;
    }

    /**
     * As with the sibling providers, get forwards to the parent each time without caching and
     * throws NullPointerException on a null result.
     */
    private static final class EditPolygonPageFileStorageProvider implements Provider<PageFileStorage> {
      private final SDKUIComponent sDKUIComponent;

      EditPolygonPageFileStorageProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public PageFileStorage get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.pageFileStorage());
      }
    }

    /**
     * Read only by the detect polygon use case provider.
     */
    private static final class EditPolygonContourDetectorProvider implements Provider<ContourDetector> {
      private final SDKUIComponent sDKUIComponent;

      EditPolygonContourDetectorProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public ContourDetector get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.contourDetector());
      }
    }

    /**
     * Read only by the crop and rotate use case provider.
     */
    private static final class EditPolygonPageProcessorProvider implements Provider<PageProcessor> {
      private final SDKUIComponent sDKUIComponent;

      EditPolygonPageProcessorProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public PageProcessor get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.pageProcessor());
      }
    }
  }
}
