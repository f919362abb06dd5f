/*
 * Builds the object graph for the batch barcode scanner screen and injects it into a
 * BatchBarcodeScannerActivity. A caller gets a Builder, supplies a BarcodeModule, a
 * BatchBarcodeModule and the parent SDKUIComponent, and build() creates a
 * BatchBarcodeCameraComponentImpl. Its initialize method wires parent-backed providers into use
 * cases, a cached scanning session and three cached ViewModel providers. The camera ViewModel and
 * the batch list ViewModel receive the same session provider. All three ViewModels are registered
 * in a class-keyed map behind one cached ViewModelProvider.Factory, which inject() sets on the
 * activity together with the parent's camera UI settings.
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper;
import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;
import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.di.modules.BarcodeModule;
import io.gallero.sdk.ui.di.modules.BarcodeModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui.di.modules.BarcodeModule_ProvideBarcodeScanningSession$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.BatchBarcodeModule;
import io.gallero.sdk.ui.di.modules.BatchBarcodeModule_ProvideBatchBarcodeListViewModelFactory;
import io.gallero.sdk.ui.di.modules.BatchBarcodeModule_ProvideFormattedBarcodeDataMapper$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.DispatchersModule;
import io.gallero.sdk.ui.di.modules.DispatchersModule_ProvideDispatchersProviderFactory;
import io.gallero.sdk.ui.di.modules.PermissionsModule;
import io.gallero.sdk.ui.di.modules.PermissionsModule_ProvidePermissionViewModelFactory;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraViewModel;
import io.gallero.sdk.ui.view.barcode.BarcodeScanningSession;
import io.gallero.sdk.ui.view.barcode.BaseBarcodeScannerActivity_MembersInjector;
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeListViewModel;
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeScannerActivity;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;
import io.gallero.sdk.ui.view.base.PermissionViewModel;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase_Factory;
import io.gallero.sdk.ui.view.interactor.SaveBarcodePreviewFrameUseCase;
import io.gallero.sdk.ui.view.interactor.SaveBarcodePreviewFrameUseCase_Factory;
import io.gallero.sdk.ui.view.interactor.SaveBarcodeTakenPictureUseCase;
import io.gallero.sdk.ui.view.interactor.SaveBarcodeTakenPictureUseCase_Factory;

import java.util.Map;

import javax.inject.Provider;
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

/**
 * Holds only the static builder() entry point; the private constructor keeps it from being
 * instantiated.
 */
public final class DaggerBatchBarcodeCameraComponent {
  private DaggerBatchBarcodeCameraComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A new instance is made on each build() call, and every DoubleCheck-wrapped provider caches its
   * value inside that instance. Separately built components share no session, mapper, ViewModel or
   * factory.
   */
  private static final class BatchBarcodeCameraComponentImpl implements BatchBarcodeCameraComponent {
    /**
     * Parent component supplying the detector, storage, file IO, context and camera UI settings;
     * read by initialize, the adapter providers and injectActivity.
     */
    private final SDKUIComponent component;

    private final BatchBarcodeCameraComponentImpl self = this;

    private Provider<GalleroBarcodeDetector> barcodeDetectorProvider;

    private Provider<BarcodeFileStorage> barcodeFileStorageProvider;

    private Provider<ImageFileIOProcessor> imageFileIOProcessorProvider;

    private Provider<SaveBarcodeTakenPictureUseCase> saveBarcodeTakenPictureUseCase;

    private Provider<SaveBarcodePreviewFrameUseCase> saveBarcodePreviewFrameUseCase;

    /**
     * Cached per component. The camera and batch list ViewModel providers both receive this
     * provider, so both ViewModels see the same session object.
     */
    private Provider<BarcodeScanningSession> barcodeScanningSession;

    private Provider<IDispatchersProvider> dispatchersProvider;

    private Provider<ViewModel> barcodeCameraViewModelFactory;

    /**
     * Cached per component; only the batch list ViewModel consumes it.
     */
    private Provider<FormattedBarcodeDataMapper> formattedBarcodeDataMapperProvider;

    /**
     * Wrapped in DoubleCheck, so it yields one list ViewModel object for the life of this
     * component.
     */
    private Provider<ViewModel> batchBarcodeListViewModelFactory;

    private Provider<Context> contextProvider;

    private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCase;

    private Provider<ViewModel> permissionViewModelFactory;

    /**
     * Maps each of the three ViewModel classes to its cached provider; this map is what the
     * factory below is built from.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelFactoryMap;

    private Provider<ViewModelProvider.Factory> viewModelFactory;

    private BatchBarcodeCameraComponentImpl(BarcodeModule barcodeModuleParam,
        BatchBarcodeModule batchBarcodeModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        PermissionsModule permissionsModuleParam,
        DispatchersModule dispatchersModuleParam,
        SDKUIComponent sDKUIComponentParam) {
      // Must be assigned before initialize, because initialize passes this field to the
      // parent-backed adapters rather than the parameter.
      this.component = sDKUIComponentParam;
      initialize(barcodeModuleParam, batchBarcodeModuleParam, viewModelFactoryModuleParam, permissionsModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    private void initialize(final BarcodeModule barcodeModuleParam,
        final BatchBarcodeModule batchBarcodeModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final PermissionsModule permissionsModuleParam,
        final DispatchersModule dispatchersModuleParam,
        final SDKUIComponent sDKUIComponentParam) {
      // These adapters query the parent on every get(); nothing is cached at this level.
      this.barcodeDetectorProvider = new GalleroBarcodeDetectorProvider(component);
      this.barcodeFileStorageProvider = new BarcodeFileStorageProvider(component);
      this.imageFileIOProcessorProvider = new ImageFileIOProcessorProvider(component);
      // create() stores the provider references it receives, so each dependency must already be
      // assigned; reordering these lines could pass null into a factory. This provider is not
      // DoubleCheck-wrapped, so no use case instance is cached here.
      this.saveBarcodeTakenPictureUseCase = SaveBarcodeTakenPictureUseCase_Factory.create(barcodeFileStorageProvider, imageFileIOProcessorProvider);
      this.saveBarcodePreviewFrameUseCase = SaveBarcodePreviewFrameUseCase_Factory.create(barcodeFileStorageProvider, imageFileIOProcessorProvider);
      // The single cached session created here is passed to both the camera ViewModel provider and
      // the batch list ViewModel provider below.
      this.barcodeScanningSession = DoubleCheck.provider(BarcodeModule_ProvideBarcodeScanningSession$rtu_ui_bundle_releaseFactory.create(barcodeModuleParam));
      this.dispatchersProvider = DispatchersModule_ProvideDispatchersProviderFactory.create(dispatchersModuleParam);
      // Combines the detector, both save use cases, the shared session and the dispatchers into a
      // cached camera ViewModel provider.
      this.barcodeCameraViewModelFactory = DoubleCheck.provider(BarcodeModule_ProvideBarcodeCameraViewModelFactory.create(barcodeModuleParam, barcodeDetectorProvider, saveBarcodeTakenPictureUseCase, saveBarcodePreviewFrameUseCase, barcodeScanningSession, dispatchersProvider));
      // Must be assigned before the list ViewModel provider on the next line, which takes it as an
      // argument.
      this.formattedBarcodeDataMapperProvider = DoubleCheck.provider(BatchBarcodeModule_ProvideFormattedBarcodeDataMapper$rtu_ui_bundle_releaseFactory.create(batchBarcodeModuleParam));
      // Receives the same barcodeScanningSession and dispatchersProvider objects as the camera
      // ViewModel provider, which gives the two screens' ViewModels one shared session.
      this.batchBarcodeListViewModelFactory = DoubleCheck.provider(BatchBarcodeModule_ProvideBatchBarcodeListViewModelFactory.create(batchBarcodeModuleParam, formattedBarcodeDataMapperProvider, barcodeScanningSession, dispatchersProvider));
      this.contextProvider = new ContextProvider(component);
      // Built from the context adapter, so the context is fetched from the parent whenever a use
      // case is created.
      this.checkCameraPermissionUseCase = CheckCameraPermissionUseCase_Factory.create(contextProvider);
      this.permissionViewModelFactory = DoubleCheck.provider(PermissionsModule_ProvidePermissionViewModelFactory.create(permissionsModuleParam, checkCameraPermissionUseCase));
      // builder(3) is the expected number of entries; adding or removing a ViewModel means
      // changing the puts and this count together.
      this.viewModelFactoryMap = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(3).put(BarcodeCameraViewModel.class, barcodeCameraViewModelFactory).put(BatchBarcodeListViewModel.class, batchBarcodeListViewModelFactory).put(PermissionViewModel.class, permissionViewModelFactory).build();
      // Cached, so each activity injected by this component receives the same factory, and through
      // it the same cached ViewModel objects.
      this.viewModelFactory = DoubleCheck.provider(ViewModelFactoryModule_BindViewModelFactoryFactory.create(viewModelFactoryModuleParam, viewModelFactoryMap));
    }

    private BatchBarcodeScannerActivity injectActivity(BatchBarcodeScannerActivity instance) {
      // Camera UI settings come from the parent; checkNotNullFromComponent throws if the parent
      // returns null, before the factory is touched.
      NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, Preconditions.checkNotNullFromComponent(component.cameraUiSettings()));
      // The first injection triggers creation of the cached factory; it is typed for the base
      // scanner activity's injector, which this batch activity also uses.
      BaseBarcodeScannerActivity_MembersInjector.injectFactory(instance, viewModelFactory.get());
      return instance;
    }

    @Override
    public void inject(BatchBarcodeScannerActivity activity) {
      // Fields are set on the given activity in place; the returned instance is discarded.
      injectActivity(activity);
    }

    /**
     * Fetches the detector from the parent on each get() and throws if the parent supplies null.
     */
    private static final class GalleroBarcodeDetectorProvider implements Provider<GalleroBarcodeDetector> {
      private final SDKUIComponent component;

      GalleroBarcodeDetectorProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public GalleroBarcodeDetector get() {
        return Preconditions.checkNotNullFromComponent(component.barcodeDetector());
      }
    }

    /**
     * Same pattern for file storage, shared by both save use cases.
     */
    private static final class BarcodeFileStorageProvider implements Provider<BarcodeFileStorage> {
      private final SDKUIComponent component;

      BarcodeFileStorageProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public BarcodeFileStorage get() {
        return Preconditions.checkNotNullFromComponent(component.barcodeFileStorage());
      }
    }

    private static final class ImageFileIOProcessorProvider implements Provider<ImageFileIOProcessor> {
      private final SDKUIComponent component;

      ImageFileIOProcessorProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public ImageFileIOProcessor get() {
        return Preconditions.checkNotNullFromComponent(component.imageFileIOProcessor());
      }
    }

    /**
     * Supplies the context for the camera-permission use case.
     */
    private static final class ContextProvider implements Provider<Context> {
      private final SDKUIComponent component;

      ContextProvider(SDKUIComponent component) {
        this.component = component;
      }

      @Override
      public Context get() {
        return Preconditions.checkNotNullFromComponent(component.provideContext());
      }
    }
  }

  /**
   * Collects five modules and the parent component. Each setter rejects null at once, so an unset
   * value is only caught in build().
   */
  public static final class Builder {
    private BarcodeModule barcodeModule;

    private BatchBarcodeModule batchBarcodeModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private PermissionsModule permissionsModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder barcodeModule(BarcodeModule barcodeModule) {
      // checkNotNull throws a NullPointerException for a null argument instead of storing it.
      this.barcodeModule = Preconditions.checkNotNull(barcodeModule);
      return this;
    }

    public Builder batchBarcodeModule(BatchBarcodeModule batchBarcodeModule) {
      this.batchBarcodeModule = Preconditions.checkNotNull(batchBarcodeModule);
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

    public Builder dispatchersModule(DispatchersModule dispatchersModule) {
      this.dispatchersModule = Preconditions.checkNotNull(dispatchersModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    /**
     * The required modules and parent component are passed to Preconditions.checkBuilderRequirement
     * first, then the optional modules are defaulted. Defaults created here remain stored in the
     * Builder for any later build() call.
     */
    public BatchBarcodeCameraComponent build() {
      // barcodeModule, batchBarcodeModule and sDKUIComponent have no default, and build() fails if
      // any of them is unset. The view model factory, permissions and dispatchers modules are
      // created with their no-argument constructors only when the caller left them unset.
      Preconditions.checkBuilderRequirement(barcodeModule, BarcodeModule.class);
      Preconditions.checkBuilderRequirement(batchBarcodeModule, BatchBarcodeModule.class);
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
      // The arguments are passed in the order the constructor declares them; swapping two module
      // arguments of different types would not compile, which guards this call.
      return new BatchBarcodeCameraComponentImpl(barcodeModule, batchBarcodeModule, viewModelFactoryModule, permissionsModule, dispatchersModule, sDKUIComponent);
    }
  }
}
