/*
 * Builds the object graph for the document scanner screen and injects it into a
 * DocumentScannerActivity. A Builder collects an SDKUIComponent and optional modules. The
 * component implementation then wires, in initialize, forwarding providers over the parent's
 * detector, storage, processors and cleaner. Those feed four use-case providers, then a memoized
 * scanner camera view model and a memoized permission view model. The two view models are keyed by
 * class into a map that backs one memoized ViewModelProvider.Factory. inject gives the activity
 * the parent's camera UI settings and that factory.
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Provider;
import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.docprocessing.DraftPageProcessor;
import io.gallero.sdk.persistence.DraftPageFileStorage;
import io.gallero.sdk.persistence.DraftPageStorageProcessor;
import io.gallero.sdk.persistence.cleanup.Cleaner;
import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.di.modules.DispatchersModule;
import io.gallero.sdk.ui.di.modules.DispatchersModule_ProvideDispatchersProviderFactory;
import io.gallero.sdk.ui.di.modules.DocumentScannerModule;
import io.gallero.sdk.ui.di.modules.DocumentScannerModule_ProvideDocumentScannerCameraViewModelFactory;
import io.gallero.sdk.ui.di.modules.PermissionsModule;
import io.gallero.sdk.ui.di.modules.PermissionsModule_ProvidePermissionViewModelFactory;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;
import io.gallero.sdk.ui.view.base.PermissionViewModel;
import io.gallero.sdk.ui.view.camera.BaseDocumentScannerActivity_MembersInjector;
import io.gallero.sdk.ui.view.camera.DocumentScannerActivity;
import io.gallero.sdk.ui.view.camera.DocumentScannerCameraViewModel;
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
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

/**
 * Static factory class for {@link DocumentScannerComponent}.
 */
public final class DaggerDocumentScannerComponent {
  /**
   * Not instantiable; the only entry point is builder().
   */
  private DaggerDocumentScannerComponent() {
  }

  /**
   * Returns a builder object to create an instance of {@link DocumentScannerComponent}.
   *
   * @return A {@link Builder} instance.
   */
  public static Builder builder() {
    // A fresh builder each time. Separate builders lead to components with separate memoized view
    // models.
    return new Builder();
  }

  /**
   * Builder object to construct implementation instances of {@link DocumentScannerComponent}.
   */
  public static final class Builder {
    /**
     * Null until set. build supplies a default for each module field, but sDKUIComponent must be
     * given.
     */
    private DispatchersModule dispatchersModule;
    private DocumentScannerModule documentScannerModule;
    private PermissionsModule permissionsModule;
    private SDKUIComponent sDKUIComponent;
    private ViewModelFactoryModule viewModelFactoryModule;

    private Builder() {
    }

    public Builder dispatchersModule(DispatchersModule dispatchersModule) {
      // Null arguments are rejected at once with NullPointerException. A repeated call replaces
      // the earlier module.
      this.dispatchersModule = Preconditions.checkNotNull(dispatchersModule);
      return this;
    }

    public Builder documentScannerModule(DocumentScannerModule documentScannerModule) {
      this.documentScannerModule = Preconditions.checkNotNull(documentScannerModule);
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
    public DocumentScannerComponent build() {
      // A missing scanner module is replaced with one made by its no-argument constructor; the
      // next three checks do the same for their modules.
      if (documentScannerModule == null) {
        this.documentScannerModule = new DocumentScannerModule();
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
      // Throws IllegalStateException if sDKUIComponent was not set. The default modules stay
      // assigned on the builder even when this throws.
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      // Each build returns a new component with its own provider graph. Components built from one
      // builder share the module instances.
      return new DocumentScannerComponentImpl(documentScannerModule, viewModelFactoryModule, permissionsModule, dispatchersModule, sDKUIComponent);
    }
  }

  /**
   * Holds only providers, all assigned once in initialize; nothing is built until a provider's get
   * is called.
   */
  private static final class DocumentScannerComponentImpl implements DocumentScannerComponent {
    /**
     * The providers that forward to the parent query it on every get. The four use-case providers
     * and the dispatchers provider are not memoized. Only the two view model providers and the
     * factory provider keep a single instance.
     */
    private Provider<ContourDetector> contourDetectorProvider;

    private Provider<DraftPageFileStorage> draftPageFileStorageProvider;

    private Provider<SaveTakenPictureUseCase> saveTakenPictureUseCaseProvider;

    private Provider<DraftPageProcessor> draftPageProcessorProvider;

    private Provider<FilterDraftDocumentPageUseCase> filterDraftDocumentPageUseCaseProvider;

    private Provider<Cleaner> cleanerProvider;

    private Provider<RemoveDraftPageUseCase> removeDraftPageUseCaseProvider;

    private Provider<DraftPageStorageProcessor> draftPageStorageProcessorProvider;

    private Provider<FinalizePagesUseCase> finalizePagesUseCaseProvider;

    private Provider<IDispatchersProvider> provideDispatchersProviderProvider;

    private Provider<ViewModel> provideDocumentScannerCameraViewModelProvider;

    private Provider<Context> provideContextProvider;

    private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

    private Provider<ViewModel> providePermissionViewModelProvider;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

    private Provider<ViewModelProvider.Factory> bindViewModelFactoryProvider;

    /**
     * Used by injectActivity to fetch camera UI settings on each injection.
     */
    private final SDKUIComponent sDKUIComponent;

    private final DocumentScannerComponentImpl documentScannerComponentImpl = this;

    private DocumentScannerComponentImpl(DocumentScannerModule documentScannerModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam, PermissionsModule permissionsModuleParam,
        DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.sDKUIComponent = sDKUIComponentParam;
      // Fills every provider field before the constructor returns, so a component is ready for
      // inject as soon as build returns.
      initialize(documentScannerModuleParam, viewModelFactoryModuleParam, permissionsModuleParam, dispatchersModuleParam, sDKUIComponentParam);
    }

    private void initialize(DocumentScannerModule documentScannerModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final PermissionsModule permissionsModuleParam, final DispatchersModule dispatchersModuleParam,
        final SDKUIComponent sDKUIComponentParam) {
      // Fields are assigned in dependency order. A later factory call copies the field's current
      // value, so reordering would leave that factory with a null provider.
      this.contourDetectorProvider = new DocumentScannerContourDetectorProvider(sDKUIComponentParam);
      this.draftPageFileStorageProvider = new DocumentScannerDraftPageFileStorageProvider(sDKUIComponentParam);
      // Each get of this provider builds a new SaveTakenPictureUseCase over the parent's draft
      // page file storage.
      this.saveTakenPictureUseCaseProvider = SaveTakenPictureUseCase_Factory.create(draftPageFileStorageProvider);
      this.draftPageProcessorProvider = new DocumentScannerDraftPageProcessorProvider(sDKUIComponentParam);
      // Same pattern: the filter use case is rebuilt per get from the parent's draft page
      // processor.
      this.filterDraftDocumentPageUseCaseProvider = FilterDraftDocumentPageUseCase_Factory.create(draftPageProcessorProvider);
      this.cleanerProvider = new DocumentScannerCleanerProvider(sDKUIComponentParam);
      // The remove use case is built from the parent's cleaner; the cleaner is looked up again
      // each time a use case is built.
      this.removeDraftPageUseCaseProvider = RemoveDraftPageUseCase_Factory.create(cleanerProvider);
      this.draftPageStorageProcessorProvider = new DocumentScannerStorageProcessorProvider(sDKUIComponentParam);
      // The finalize use case depends on the parent's draft page storage processor.
      this.finalizePagesUseCaseProvider = FinalizePagesUseCase_Factory.create(draftPageStorageProcessorProvider);
      // Not memoized. Its only reader is the memoized scanner view model, so the module method
      // runs once per component in practice.
      this.provideDispatchersProviderProvider = DispatchersModule_ProvideDispatchersProviderFactory.create(dispatchersModuleParam);
      // The scanner view model takes all four use cases plus the dispatchers, so every provider it
      // uses has to be assigned above this line. Wrapping it in DoubleCheck.provider keeps a single
      // view model provider per component.
      this.provideDocumentScannerCameraViewModelProvider = DoubleCheck.provider(DocumentScannerModule_ProvideDocumentScannerCameraViewModelFactory.create(documentScannerModuleParam, contourDetectorProvider, saveTakenPictureUseCaseProvider, filterDraftDocumentPageUseCaseProvider, removeDraftPageUseCaseProvider, finalizePagesUseCaseProvider, provideDispatchersProviderProvider));
      // This context provider is created after the view model and is used only by the permission
      // chain below.
      this.provideContextProvider = new DocumentScannerContextProvider(sDKUIComponentParam);
      // A new permission use case per get. Only the memoized permission view model reads it, so
      // one is built per component.
      this.checkCameraPermissionUseCaseProvider = CheckCameraPermissionUseCase_Factory.create(provideContextProvider);
      // DoubleCheck makes the permission view model a single instance per component. The check
      // recognizer component builds its own separate one in the same way.
      this.providePermissionViewModelProvider = DoubleCheck.provider(PermissionsModule_ProvidePermissionViewModelFactory.create(permissionsModuleParam, checkCameraPermissionUseCaseProvider));
      // The map holds two entries, the scanner view model and the permission view model; the size
      // passed to builder must match the number of put calls.
      this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(DocumentScannerCameraViewModel.class, provideDocumentScannerCameraViewModelProvider).put(PermissionViewModel.class, providePermissionViewModelProvider).build();
      // Memoized, so every activity injected by this component receives the same factory. Creating
      // the factory does not create either view model, because the map holds their providers.
      this.bindViewModelFactoryProvider = DoubleCheck.provider(ViewModelFactoryModule_BindViewModelFactoryFactory.create(viewModelFactoryModuleParam, mapOfClassOfAndProviderOfViewModelProvider));
    }

    @Override
    public void inject(DocumentScannerActivity activity) {
      // Delegates to injectActivity and ignores its return value.
      injectActivity(activity);
    }

    private DocumentScannerActivity injectActivity(DocumentScannerActivity instance) {
      // Settings come straight from the parent on every injection. checkNotNullFromComponent
      // throws NullPointerException when the parent returns null.
      NFBaseActivity_MembersInjector.injectCameraUiSettings(instance,
                                                            Preconditions.checkNotNullFromComponent(sDKUIComponent.cameraUiSettings()));
      // The first injection triggers creation of the factory; later injections on the same
      // component reuse it.
      BaseDocumentScannerActivity_MembersInjector.injectFactory(instance, bindViewModelFactoryProvider.get());
      return instance;
    }

    /**
     * Forwards each get to the parent component's cleaner, checked through
     * Preconditions.checkNotNullFromComponent.
     */
    private static final class DocumentScannerCleanerProvider implements Provider<Cleaner> {
      private final SDKUIComponent sDKUIComponent;

      DocumentScannerCleanerProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public Cleaner get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.provideCleaner());
      }
    }

    /**
     * The forwarding providers below all follow one rule: get calls the parent accessor, with no
     * caching, and throws NullPointerException if it returns null.
     */
    private static final class DocumentScannerDraftPageFileStorageProvider implements Provider<DraftPageFileStorage> {
      private final SDKUIComponent sDKUIComponent;

      DocumentScannerDraftPageFileStorageProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public DraftPageFileStorage get() {
        // Read each time SaveTakenPictureUseCase is built, which happens when the scanner view
        // model is first created.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.draftPageFileStorage());
      }
    }

    private static final class DocumentScannerStorageProcessorProvider implements Provider<DraftPageStorageProcessor> {
      private final SDKUIComponent sDKUIComponent;

      DocumentScannerStorageProcessorProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public DraftPageStorageProcessor get() {
        // Consumed only by the finalize use case provider.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.draftPageStorageProcessor());
      }
    }

    /**
     * Consumed only by the camera permission use case.
     */
    private static final class DocumentScannerContextProvider implements Provider<Context> {
      private final SDKUIComponent sDKUIComponent;

      DocumentScannerContextProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public Context get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext());
      }
    }

    private static final class DocumentScannerDraftPageProcessorProvider implements Provider<DraftPageProcessor> {
      private final SDKUIComponent sDKUIComponent;

      DocumentScannerDraftPageProcessorProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public DraftPageProcessor get() {
        // Consumed only by the filter use case provider.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.draftPageProcessor());
      }
    }

    /**
     * Passed directly to the scanner view model factory rather than through a use case.
     */
    private static final class DocumentScannerContourDetectorProvider implements Provider<ContourDetector> {
      private final SDKUIComponent sDKUIComponent;

      DocumentScannerContourDetectorProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public ContourDetector get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.contourDetector());
      }
    }
  }
}
