/*
 * Assembles the object graph that FinderDocumentScannerActivity needs. The Builder collects
 * optional modules and a required SDKUIComponent, and build() creates
 * FinderDocumentScannerComponentImpl. Its initialize() adapts parent services into providers,
 * feeds them to use-case providers, and combines those into two cached view-model providers. The
 * view-model providers are registered by class in a map behind a cached ViewModelProvider.Factory.
 * inject() then pushes the parent's camera UI settings and that factory into the activity. Caching
 * lives in the component instance, so each build() starts a fresh graph with nothing cached yet.
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.docprocessing.DraftPageProcessor;
import io.gallero.sdk.persistence.DraftPageFileStorage;
import io.gallero.sdk.persistence.DraftPageStorageProcessor;
import io.gallero.sdk.persistence.cleanup.Cleaner;
import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.di.modules.DispatchersModule;
import io.gallero.sdk.ui.di.modules.DispatchersModule_ProvideDispatchersProviderFactory;
import io.gallero.sdk.ui.di.modules.FinderDocumentScannerModule;
import io.gallero.sdk.ui.di.modules.FinderDocumentScannerModule_ProvideDocumentScannerCameraViewModelFactory;
import io.gallero.sdk.ui.di.modules.PermissionsModule;
import io.gallero.sdk.ui.di.modules.PermissionsModule_ProvidePermissionViewModelFactory;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;
import io.gallero.sdk.ui.view.base.PermissionViewModel;
import io.gallero.sdk.ui.view.camera.BaseFinderDocumentScannerActivity_MembersInjector;
import io.gallero.sdk.ui.view.camera.DocumentScannerCameraViewModel;
import io.gallero.sdk.ui.view.camera.FinderDocumentScannerActivity;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase_Factory;
import io.gallero.sdk.ui.view.interactor.FilterDraftDocumentPageUseCase;
import io.gallero.sdk.ui.view.interactor.FilterDraftDocumentPageUseCase_Factory;
import io.gallero.sdk.ui.view.interactor.FinalizePagesUseCase;
import io.gallero.sdk.ui.view.interactor.FinalizePagesUseCase_Factory;
import io.gallero.sdk.ui.view.interactor.RemoveDraftPageUseCase;
import io.gallero.sdk.ui.view.interactor.RemoveDraftPageUseCase_Factory;
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase;
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase_Factory;

import java.util.Map;

import javax.inject.Provider;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

public final class DaggerFinderDocumentScannerComponent {
  private DaggerFinderDocumentScannerComponent() {
  }

  /**
   * Each call returns a new, empty Builder, and builders share no state.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the inputs for one component. Every setter returns the builder so calls can be
   * chained. A later call to the same setter replaces the earlier value, and only sDKUIComponent
   * must be set before build().
   */
  public static final class Builder {
    private DispatchersModule dispatchersModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private PermissionsModule permissionsModule;

    private FinderDocumentScannerModule finderDocumentScannerModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on null, so the same rule holds for
     * every setter below: to get the default module, skip the setter rather than passing null.
     */
    public Builder dispatchersModule(DispatchersModule dispatchersModule) {
      this.dispatchersModule = Preconditions.checkNotNull(dispatchersModule);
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

    public Builder finderDocumentScannerModule(
        FinderDocumentScannerModule finderDocumentScannerModule) {
      this.finderDocumentScannerModule = Preconditions.checkNotNull(finderDocumentScannerModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    /**
     * Fills each unset module with a default instance and stores it back into the builder, so a
     * second build() on the same builder reuses those module objects in a new component. The
     * parent component is the one hard requirement: checkBuilderRequirement throws
     * IllegalStateException naming SDKUIComponent if it was never set. That check runs after the
     * defaults have already been written into the builder.
     */
    public FinderDocumentScannerComponent build() {
      if (finderDocumentScannerModule == null) {
        this.finderDocumentScannerModule = new FinderDocumentScannerModule();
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
      return new FinderDocumentScannerComponentImpl(finderDocumentScannerModule, viewModelFactoryModule, permissionsModule, dispatchersModule, sDKUIComponent);
    }
  }

  /**
   * Holds the wired providers for one scanner screen. Provider fields are filled once in
   * initialize(), and the caches inside the DoubleCheck wrappers live as long as this object does.
   */
  private static final class FinderDocumentScannerComponentImpl implements FinderDocumentScannerComponent {
    private final FinderDocumentScannerComponentImpl self = this;

    private Provider<SaveTakenPictureUseCase> saveTakenPictureUseCase;

    private Provider<FilterDraftDocumentPageUseCase> filterDraftDocumentPageUseCase;

    private Provider<RemoveDraftPageUseCase> removeDraftPageUseCase;

    private Provider<FinalizePagesUseCase> finalizePagesUseCase;

    private Provider<ViewModel> documentScannerCameraViewModelFactory;

    private Provider<ViewModel> permissionViewModelFactory;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelFactoryMap;

    private Provider<ViewModelProvider.Factory> viewModelFactory;

    /**
     * Parent graph. Besides feeding the adapter providers, it is read directly by injectActivity
     * for the camera UI settings.
     */
    private final SDKUIComponent component;

    private Provider<ContourDetector> contourDetectorProvider;

    private Provider<Context> contextProvider;

    private Provider<DraftPageFileStorage> draftPageFileStorageProvider;

    private Provider<DraftPageProcessor> draftPageProcessorProvider;

    private Provider<Cleaner> cleanerProvider;

    private Provider<DraftPageStorageProcessor> draftPageStorageProcessorProvider;

    private Provider<IDispatchersProvider> dispatchersProvider;

    private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCase;

    private FinderDocumentScannerComponentImpl(FinderDocumentScannerModule finderDocumentScannerModule,
        ViewModelFactoryModule viewModelFactoryModule, PermissionsModule permissionsModule,
        DispatchersModule dispatchersModule, SDKUIComponent sDKUIComponent) {
      this.component = sDKUIComponent;

      initialize(finderDocumentScannerModule, viewModelFactoryModule, permissionsModule, dispatchersModule, sDKUIComponent);
    }

    /**
     * Each create() call and adapter constructor receives the field values as they are at that
     * moment. A provider therefore has to be assigned before any line that passes it on, or a null
     * would be captured. The sequence ends with viewModelFactoryMap and viewModelFactory because
     * they depend on everything above them.
     */
    private void initialize(final FinderDocumentScannerModule finderDocumentScannerModule,
        final ViewModelFactoryModule viewModelFactoryModule, final PermissionsModule permissionsModule,
        final DispatchersModule dispatchersModule, final SDKUIComponent sDKUIComponent) {
      // The SDKUIComponent-backed providers call the parent component again on every get(). Only
      // the providers wrapped in DoubleCheck.provider keep their result.
      this.contourDetectorProvider = new FinderContourDetectorProvider(sDKUIComponent);
      this.draftPageFileStorageProvider = new FinderDraftPageFileStorageProvider(sDKUIComponent);
      // The use-case providers here are not wrapped in DoubleCheck, so this component adds no
      // caching of its own for them.
      this.saveTakenPictureUseCase = SaveTakenPictureUseCase_Factory.create(draftPageFileStorageProvider);
      this.draftPageProcessorProvider = new FinderDraftPageProcessorProvider(sDKUIComponent);
      this.filterDraftDocumentPageUseCase = FilterDraftDocumentPageUseCase_Factory.create(draftPageProcessorProvider);
      this.cleanerProvider = new FinderCleanerProvider(sDKUIComponent);
      this.removeDraftPageUseCase = RemoveDraftPageUseCase_Factory.create(cleanerProvider);
      this.draftPageStorageProcessorProvider = new FinderDraftPageStorageProcessorProvider(sDKUIComponent);
      this.finalizePagesUseCase = FinalizePagesUseCase_Factory.create(draftPageStorageProcessorProvider);
      this.dispatchersProvider = DispatchersModule_ProvideDispatchersProviderFactory.create(dispatchersModule);
      // The wrapped module factory runs at most once per component. The first get() builds the
      // scanner view model from the detector, four use cases and dispatchers, and every later
      // get() returns that same view model.
      this.documentScannerCameraViewModelFactory = DoubleCheck.provider(FinderDocumentScannerModule_ProvideDocumentScannerCameraViewModelFactory.create(finderDocumentScannerModule, contourDetectorProvider, saveTakenPictureUseCase, filterDraftDocumentPageUseCase, removeDraftPageUseCase, finalizePagesUseCase, dispatchersProvider));
      this.contextProvider = new FinderContextProvider(sDKUIComponent);
      this.checkCameraPermissionUseCase = CheckCameraPermissionUseCase_Factory.create(contextProvider);
      // The PermissionViewModel is cached the same way as the scanner view model.
      this.permissionViewModelFactory = DoubleCheck.provider(PermissionsModule_ProvidePermissionViewModelFactory.create(permissionsModule, checkCameraPermissionUseCase));
      // Values are providers, not instances, so building the map creates no view model. Each view
      // model is built only when its entry is first asked for. builder(2) matches the two entries
      // put here, and a ViewModel class absent from the map has no provider in it.
      this.viewModelFactoryMap = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(DocumentScannerCameraViewModel.class, documentScannerCameraViewModelFactory).put(PermissionViewModel.class, permissionViewModelFactory).build();
      // Cached, so every injection through this component hands out the same factory object.
      this.viewModelFactory = DoubleCheck.provider(ViewModelFactoryModule_BindViewModelFactoryFactory.create(viewModelFactoryModule, viewModelFactoryMap));
    }

    /**
     * Camera UI settings are fetched from the parent on every injection. checkNotNullFromComponent
     * throws NullPointerException if the parent returns null, and that happens before the factory
     * is touched. On the first injection, viewModelFactory.get() is what actually builds the
     * factory.
     */
    private FinderDocumentScannerActivity injectActivity(FinderDocumentScannerActivity instance) {
      NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, Preconditions.checkNotNullFromComponent(component.cameraUiSettings()));
      BaseFinderDocumentScannerActivity_MembersInjector.injectFactory(instance, viewModelFactory.get());
      return instance;
    }

    @Override
    public void inject(FinderDocumentScannerActivity activity) {
      injectActivity(activity);
    }

    /**
     * Adapts one parent accessor to Provider. Each adapter class in this component has the same
     * shape: get() calls its accessor anew and rejects a null result with NullPointerException. A
     * parent that returns null therefore fails only when a consumer first asks for the value, not
     * at build().
     */
    private static final class FinderContourDetectorProvider implements Provider<ContourDetector> {
      private final SDKUIComponent component;

      FinderContourDetectorProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public ContourDetector get() {
        return Preconditions.checkNotNullFromComponent(component.contourDetector());
      }
    }

    private static final class FinderDraftPageFileStorageProvider implements Provider<DraftPageFileStorage> {
      private final SDKUIComponent component;

      FinderDraftPageFileStorageProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public DraftPageFileStorage get() {
        return Preconditions.checkNotNullFromComponent(component.draftPageFileStorage());
      }
    }

    private static final class FinderDraftPageProcessorProvider implements Provider<DraftPageProcessor> {
      private final SDKUIComponent component;

      FinderDraftPageProcessorProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public DraftPageProcessor get() {
        return Preconditions.checkNotNullFromComponent(component.draftPageProcessor());
      }
    }

    /**
     * Reads the parent's provideCleaner accessor. RemoveDraftPageUseCase is its only consumer
     * here.
     */
    private static final class FinderCleanerProvider implements Provider<Cleaner> {
      private final SDKUIComponent component;

      FinderCleanerProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public Cleaner get() {
        return Preconditions.checkNotNullFromComponent(component.provideCleaner());
      }
    }

    private static final class FinderDraftPageStorageProcessorProvider implements Provider<DraftPageStorageProcessor> {
      private final SDKUIComponent component;

      FinderDraftPageStorageProcessorProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public DraftPageStorageProcessor get() {
        return Preconditions.checkNotNullFromComponent(component.draftPageStorageProcessor());
      }
    }

    /**
     * Used only by CheckCameraPermissionUseCase, which in turn feeds the cached
     * PermissionViewModel.
     */
    private static final class FinderContextProvider implements Provider<Context> {
      private final SDKUIComponent component;

      FinderContextProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public Context get() {
        return Preconditions.checkNotNullFromComponent(component.provideContext());
      }
    }
  }
}
