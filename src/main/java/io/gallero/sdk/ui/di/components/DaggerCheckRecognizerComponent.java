/*
 * Builds the object graph for the check recognizer screen and injects it into a
 * CheckRecognizerActivity. A caller gets a Builder, supplies an SDKUIComponent and optionally the
 * modules, then calls build. The component turns every dependency into a Provider once, in
 * initialize. Values owned by the parent SDKUIComponent are read through small forwarding
 * providers. The camera view model, the permission view model, the result repository and the
 * ViewModelProvider.Factory are memoized with DoubleCheck. inject then hands the activity its
 * camera UI settings and that one shared factory.
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Provider;
import check.CheckRecognizer;
import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.process.ImageProcessor;
import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.di.modules.CheckModule;
import io.gallero.sdk.ui.di.modules.CheckModule_ProvideCheckCameraViewModelFactory;
import io.gallero.sdk.ui.di.modules.CheckModule_ProvideCheckRecognizerResultRepository$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.DispatchersModule;
import io.gallero.sdk.ui.di.modules.DispatchersModule_ProvideDispatchersProviderFactory;
import io.gallero.sdk.ui.di.modules.PermissionsModule;
import io.gallero.sdk.ui.di.modules.PermissionsModule_ProvidePermissionViewModelFactory;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui.result.ResultRepository;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;
import io.gallero.sdk.ui.view.base.PermissionViewModel;
import io.gallero.sdk.ui.view.check.BaseCheckRecognizerActivity_MembersInjector;
import io.gallero.sdk.ui.view.check.CheckCameraViewModel;
import io.gallero.sdk.ui.view.check.CheckRecognizerActivity;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;
import java.util.Set;

/**
 * Static factory class for {@link CheckRecognizerComponent}.
 */
public final class DaggerCheckRecognizerComponent {
  /**
   * The private constructor means the class is only a namespace for builder().
   */
  private DaggerCheckRecognizerComponent() {
  }

  /**
   * Returns a builder object to create an instance of {@link CheckRecognizerComponent}.
   *
   * @return A {@link Builder} instance.
   */
  public static Builder builder() {
    // Each call returns a new, empty builder, so components built from separate builders share no
    // memoized providers.
    return new Builder();
  }

  /**
   * Builder object to construct implementation instances of {@link CheckRecognizerComponent}.
   */
  public static final class Builder {
    /**
     * These stay null until a setter runs. build fills in a default instance for every module, but
     * not for sDKUIComponent.
     */
    private CheckModule checkModule;
    private DispatchersModule dispatchersModule;
    private PermissionsModule permissionsModule;
    /**
     * This is the one required input. It is the source of the context, recognizer, detector,
     * processor, result repositories and camera UI settings.
     */
    private SDKUIComponent sDKUIComponent;
    private ViewModelFactoryModule viewModelFactoryModule;

    private Builder() {
    }

    public Builder checkModule(CheckModule checkModule) {
      // checkNotNull throws NullPointerException on a null argument, so a null module never
      // reaches build. Calling a setter twice keeps the last value.
      this.checkModule = Preconditions.checkNotNull(checkModule);
      return this;
    }

    public Builder dispatchersModule(DispatchersModule dispatchersModule) {
      this.dispatchersModule = Preconditions.checkNotNull(dispatchersModule);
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

    public Builder viewModelFactoryModule(ViewModelFactoryModule viewModelFactoryModule) {
      this.viewModelFactoryModule = Preconditions.checkNotNull(viewModelFactoryModule);
      return this;
    }

    /**
     * Return new constructed object from this {@link Builder}.
     *
     * @return A new fully constructed object.
     */
    public CheckRecognizerComponent build() {
      // A module that was not supplied is created with its no-argument constructor.
      if (checkModule == null) {
        this.checkModule = new CheckModule();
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
      // Throws IllegalStateException when sDKUIComponent was never set. The default modules have
      // already been assigned to the builder by then.
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      // Every build call creates a new component. Two builds on the same builder share module
      // objects, but each gets its own memoized providers and so its own view models and factory.
      return new CheckRecognizerComponentImpl(checkModule, viewModelFactoryModule, permissionsModule, dispatchersModule, sDKUIComponent);
    }
  }

  /**
   * All provider fields are filled in by initialize during construction, so inject can be called
   * as soon as build returns.
   */
  private static final class CheckRecognizerComponentImpl implements CheckRecognizerComponent {
    private Provider<CheckRecognizer> checkRecognizerProvider;

    private Provider<ContourDetector> contourDetectorProvider;

    private Provider<ImageProcessor> imageProcessorProvider;

    private Provider<IDispatchersProvider> provideDispatchersProviderProvider;

    private Provider<Set<ResultRepository<Object>>> resultRepositoriesProvider;

    private Provider<ResultRepository<Object>> provideCheckRecognizerResultRepository$rtu_ui_bundle_releaseProvider;

    private Provider<ViewModel> provideCheckCameraViewModelProvider;

    private Provider<Context> provideContextProvider;

    private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

    private Provider<ViewModel> providePermissionViewModelProvider;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

    private Provider<ViewModelProvider.Factory> bindViewModelFactoryProvider;

    /**
     * Kept because injectActivity reads cameraUiSettings straight from the parent on every
     * injection instead of through a provider.
     */
    private final SDKUIComponent sDKUIComponent;

    private final CheckRecognizerComponentImpl checkRecognizerComponentImpl = this;

    private CheckRecognizerComponentImpl(CheckModule checkModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam, PermissionsModule permissionsModuleParam,
        DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.sDKUIComponent = sDKUIComponentParam;
      // initialize works from the parameters, not the fields, so its result does not depend on the
      // assignment above.
      initialize(checkModuleParam, viewModelFactoryModuleParam, permissionsModuleParam, dispatchersModuleParam, sDKUIComponentParam);
    }

    private void initialize(CheckModule checkModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final PermissionsModule permissionsModuleParam, final DispatchersModule dispatchersModuleParam,
        final SDKUIComponent sDKUIComponentParam) {
      // The order of assignments matters. Each provider field is passed by value into a later
      // factory call, so moving a line above one it depends on would hand that factory a null
      // provider.
      this.checkRecognizerProvider = new CheckRecognizerProvider(sDKUIComponentParam);
      this.contourDetectorProvider = new CheckContourDetectorProvider(sDKUIComponentParam);
      this.imageProcessorProvider = new CheckImageProcessorProvider(sDKUIComponentParam);
      // This provider is not memoized, so each get runs the module method again. Its only consumer
      // here is the memoized camera view model, so in practice it runs once per component.
      this.provideDispatchersProviderProvider = DispatchersModule_ProvideDispatchersProviderFactory.create(dispatchersModuleParam);
      this.resultRepositoriesProvider = new CheckResultRepositoriesProvider(sDKUIComponentParam);
      // Wrapped in DoubleCheck.provider, which is the same wrapping as the view model and factory
      // bindings, so the result repository is built once per component, not once per get.
      this.provideCheckRecognizerResultRepository$rtu_ui_bundle_releaseProvider = DoubleCheck.provider(CheckModule_ProvideCheckRecognizerResultRepository$rtu_ui_bundle_releaseFactory.create(checkModuleParam, resultRepositoriesProvider));
      // DoubleCheck returns the same CheckCameraViewModel instance on every get within one
      // component. Its five input providers are only read when that first get happens.
      this.provideCheckCameraViewModelProvider = DoubleCheck.provider(CheckModule_ProvideCheckCameraViewModelFactory.create(checkModuleParam, checkRecognizerProvider, contourDetectorProvider, imageProcessorProvider, provideDispatchersProviderProvider, provideCheckRecognizerResultRepository$rtu_ui_bundle_releaseProvider));
      this.provideContextProvider = new CheckContextProvider(sDKUIComponentParam);
      // The permission use case is not memoized, so each get builds a new one. Its only reader is
      // the memoized permission view model below, so one use case is built per component.
      this.checkCameraPermissionUseCaseProvider = CheckCameraPermissionUseCase_Factory.create(provideContextProvider);
      this.providePermissionViewModelProvider = DoubleCheck.provider(PermissionsModule_ProvidePermissionViewModelFactory.create(permissionsModuleParam, checkCameraPermissionUseCaseProvider));
      // The map is sized for exactly two entries, one per view model class the factory can create;
      // adding a view model means raising this count and adding a put call.
      this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(CheckCameraViewModel.class, provideCheckCameraViewModelProvider).put(PermissionViewModel.class, providePermissionViewModelProvider).build();
      // The map holds providers, not view models. Building the factory therefore constructs
      // neither view model; each one is created only when its provider is asked.
      this.bindViewModelFactoryProvider = DoubleCheck.provider(ViewModelFactoryModule_BindViewModelFactoryFactory.create(viewModelFactoryModuleParam, mapOfClassOfAndProviderOfViewModelProvider));
    }

    @Override
    public void inject(CheckRecognizerActivity activity) {
      // The returned instance is dropped; only the side effects on the activity matter.
      injectActivity(activity);
    }

    private CheckRecognizerActivity injectActivity(CheckRecognizerActivity instance) {
      // Camera UI settings are injected first. checkNotNullFromComponent throws
      // NullPointerException if the parent accessor returns null.
      NFBaseActivity_MembersInjector.injectCameraUiSettings(instance,
                                                            Preconditions.checkNotNullFromComponent(sDKUIComponent.cameraUiSettings()));
      // The first get builds the factory and later injections reuse it. For example, two
      // activities injected by one component receive the same factory object and can therefore
      // obtain the same memoized view models.
      BaseCheckRecognizerActivity_MembersInjector.injectFactory(instance,
                                                                bindViewModelFactoryProvider.get());
      return instance;
    }

    /**
     * Each nested provider forwards to one SDKUIComponent accessor and passes the result through
     * Preconditions.checkNotNullFromComponent before returning it.
     */
    private static final class CheckContextProvider implements Provider<Context> {
      private final SDKUIComponent sDKUIComponent;

      CheckContextProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public Context get() {
        // Nothing is cached here: the parent accessor is called on every get, so whether the same
        // Context comes back is up to SDKUIComponent.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext());
      }
    }

    /**
     * Its only reader is the memoized result repository provider, so the parent's repository set
     * is fetched once per component.
     */
    private static final class CheckResultRepositoriesProvider implements Provider<Set<ResultRepository<Object>>> {
      private final SDKUIComponent sDKUIComponent;

      CheckResultRepositoriesProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public Set<ResultRepository<Object>> get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.resultRepositories());
      }
    }

    /**
     * Read only by the camera view model factory. Because that view model is memoized, the parent
     * accessor is reached once per component.
     */
    private static final class CheckImageProcessorProvider implements Provider<ImageProcessor> {
      private final SDKUIComponent sDKUIComponent;

      CheckImageProcessorProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public ImageProcessor get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.imageProcessor());
      }
    }

    private static final class CheckContourDetectorProvider implements Provider<ContourDetector> {
      private final SDKUIComponent sDKUIComponent;

      CheckContourDetectorProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public ContourDetector get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.contourDetector());
      }
    }

    /**
     * Like the other forwarding providers, this throws NullPointerException from get if the parent
     * returns a null recognizer.
     */
    private static final class CheckRecognizerProvider implements Provider<CheckRecognizer> {
      private final SDKUIComponent sDKUIComponent;

      CheckRecognizerProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public CheckRecognizer get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.checkRecognizer());
      }
    }
  }
}
