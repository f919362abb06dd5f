/*
 * Builds the object graph for the barcode scanner screen and injects it into a
 * BarcodeScannerActivity. A caller gets a Builder from builder(), supplies a BarcodeModule and the
 * parent SDKUIComponent (the other modules get defaults), and build() creates a
 * BarcodeCameraComponentImpl. Its initialize method wires a chain of providers. The detector,
 * storage, file IO and context come from the parent. The use cases and scanning session feed a
 * cached camera ViewModel, and both ViewModels go into a class-keyed map behind one cached
 * ViewModelProvider.Factory. inject() then sets that factory and the parent's camera UI settings
 * on the activity.
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;
import io.gallero.sdk.ui.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui.di.modules.BarcodeModule;
import io.gallero.sdk.ui.di.modules.BarcodeModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui.di.modules.BarcodeModule_ProvideBarcodeScanningSession$rtu_ui_bundle_releaseFactory;
import io.gallero.sdk.ui.di.modules.DispatchersModule;
import io.gallero.sdk.ui.di.modules.DispatchersModule_ProvideDispatchersProviderFactory;
import io.gallero.sdk.ui.di.modules.PermissionsModule;
import io.gallero.sdk.ui.di.modules.PermissionsModule_ProvidePermissionViewModelFactory;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraViewModel;
import io.gallero.sdk.ui.view.barcode.BarcodeScannerActivity;
import io.gallero.sdk.ui.view.barcode.BarcodeScanningSession;
import io.gallero.sdk.ui.view.barcode.BaseBarcodeScannerActivity_MembersInjector;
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
public final class DaggerBarcodeCameraComponent {
  private DaggerBarcodeCameraComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A new instance is made on each build() call, and every DoubleCheck-wrapped provider caches its
   * value inside that instance. Two components built separately therefore share no scanning
   * session, ViewModel or factory.
   */
  private static final class BarcodeCameraComponentImpl implements BarcodeCameraComponent {
    /**
     * Parent component supplying the detector, storage, file IO, context and camera UI settings;
     * read by initialize, the adapter providers and injectActivity.
     */
    private final SDKUIComponent component;

    private final BarcodeCameraComponentImpl self = this;

    private Provider<GalleroBarcodeDetector> barcodeDetectorProvider;

    private Provider<BarcodeFileStorage> barcodeFileStorageProvider;

    private Provider<ImageFileIOProcessor> imageFileIOProcessorProvider;

    private Provider<SaveBarcodeTakenPictureUseCase> saveBarcodeTakenPictureUseCase;

    private Provider<SaveBarcodePreviewFrameUseCase> saveBarcodePreviewFrameUseCase;

    /**
     * Cached per component, so every get() returns the same session object.
     */
    private Provider<BarcodeScanningSession> barcodeScanningSession;

    private Provider<IDispatchersProvider> dispatchersProvider;

    /**
     * Wrapped in DoubleCheck, so this provider returns the same ViewModel object on every get()
     * for the life of this component.
     */
    private Provider<ViewModel> barcodeCameraViewModelFactory;

    private Provider<Context> contextProvider;

    private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCase;

    private Provider<ViewModel> permissionViewModelFactory;

    /**
     * Maps each ViewModel class to the provider that builds it; it is the only input the factory
     * below receives besides its module.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelFactoryMap;

    private Provider<ViewModelProvider.Factory> viewModelFactory;

    private BarcodeCameraComponentImpl(BarcodeModule barcodeModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        PermissionsModule permissionsModuleParam,
        DispatchersModule dispatchersModuleParam,
        SDKUIComponent sDKUIComponentParam) {
      // Must be assigned before initialize runs, because initialize passes this field, not the
      // parameter, to the parent-backed adapters.
      this.component = sDKUIComponentParam;
      initialize(barcodeModuleParam, viewModelFactoryModuleParam, permissionsModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    private void initialize(final BarcodeModule barcodeModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final PermissionsModule permissionsModuleParam,
        final DispatchersModule dispatchersModuleParam,
        final SDKUIComponent sDKUIComponentParam) {
      // These adapters ask the parent on each get(); no caching happens at this level.
      this.barcodeDetectorProvider = new GalleroBarcodeDetectorProvider(component);
      this.barcodeFileStorageProvider = new BarcodeFileStorageProvider(component);
      this.imageFileIOProcessorProvider = new ImageFileIOProcessorProvider(component);
      // Each create() stores the provider references it is handed, so every dependency must be
      // assigned above its user. Moving an assignment below its use would pass null into the
      // factory. This provider is not wrapped in DoubleCheck, so no use case instance is cached
      // here.
      this.saveBarcodeTakenPictureUseCase = SaveBarcodeTakenPictureUseCase_Factory.create(barcodeFileStorageProvider, imageFileIOProcessorProvider);
      this.saveBarcodePreviewFrameUseCase = SaveBarcodePreviewFrameUseCase_Factory.create(barcodeFileStorageProvider, imageFileIOProcessorProvider);
      // DoubleCheck makes the session a single instance within this component, and the camera
      // ViewModel provider below receives that cached provider.
      this.barcodeScanningSession = DoubleCheck.provider(BarcodeModule_ProvideBarcodeScanningSession$rtu_ui_bundle_releaseFactory.create(barcodeModuleParam));
      this.dispatchersProvider = DispatchersModule_ProvideDispatchersProviderFactory.create(dispatchersModuleParam);
      // Combines the detector, both save use cases, the shared session and the dispatchers.
      // Because the result is cached, these inputs are resolved only for the first ViewModel
      // created.
      this.barcodeCameraViewModelFactory = DoubleCheck.provider(BarcodeModule_ProvideBarcodeCameraViewModelFactory.create(barcodeModuleParam, barcodeDetectorProvider, saveBarcodeTakenPictureUseCase, saveBarcodePreviewFrameUseCase, barcodeScanningSession, dispatchersProvider));
      // Only the permission chain uses the context, so it is wired here just before its single
      // consumer.
      this.contextProvider = new ContextProvider(component);
      this.checkCameraPermissionUseCase = CheckCameraPermissionUseCase_Factory.create(contextProvider);
      this.permissionViewModelFactory = DoubleCheck.provider(PermissionsModule_ProvidePermissionViewModelFactory.create(permissionsModuleParam, checkCameraPermissionUseCase));
      // builder(2) is the expected number of entries; registering another ViewModel means adding a
      // put and raising this count.
      this.viewModelFactoryMap = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(BarcodeCameraViewModel.class, barcodeCameraViewModelFactory).put(PermissionViewModel.class, permissionViewModelFactory).build();
      // Cached, so every activity injected by this component receives the same
      // ViewModelProvider.Factory object.
      this.viewModelFactory = DoubleCheck.provider(ViewModelFactoryModule_BindViewModelFactoryFactory.create(viewModelFactoryModuleParam, viewModelFactoryMap));
    }

    private BarcodeScannerActivity injectActivity(BarcodeScannerActivity instance) {
      // The parent's camera UI settings are set first. checkNotNullFromComponent throws if the
      // parent returns null, so the field is never left null silently.
      NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, Preconditions.checkNotNullFromComponent(component.cameraUiSettings()));
      // The first call here triggers creation of the cached factory; later calls reuse it.
      BaseBarcodeScannerActivity_MembersInjector.injectFactory(instance, viewModelFactory.get());
      return instance;
    }

    @Override
    public void inject(BarcodeScannerActivity activity) {
      // The activity's fields are set in place; the returned instance is not needed by callers.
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
     * Same pattern for file storage, which both save use cases share.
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
     * Supplies the context that the camera-permission use case is built from.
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
   * Collects the modules and the parent component. Each setter rejects null at once, so a value
   * that was never set is only caught in build().
   */
  public static final class Builder {
    private BarcodeModule barcodeModule;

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
     * The required inputs are passed to Preconditions.checkBuilderRequirement before construction,
     * and the optional modules are filled in. Calling build() again on the same Builder reuses any
     * defaults created on the first call.
     */
    public BarcodeCameraComponent build() {
      // barcodeModule and sDKUIComponent have no default, and build() fails if either is unset.
      // Each of the other three modules is created with its no-argument constructor only when the
      // caller left it unset.
      Preconditions.checkBuilderRequirement(barcodeModule, BarcodeModule.class);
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
      return new BarcodeCameraComponentImpl(barcodeModule, viewModelFactoryModule, permissionsModule, dispatchersModule, sDKUIComponent);
    }
  }
}
