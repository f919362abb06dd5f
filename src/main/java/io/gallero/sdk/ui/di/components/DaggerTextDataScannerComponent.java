/*
 * Builds the object graph that injects a TextDataScannerActivity, using Dagger's runtime helpers.
 * The Builder collects three optional modules and one required SDKUIComponent, then hands them to
 * TextDataScannerComponentImpl. That class wires providers once, in dependency order, inside
 * initialize(). The text recognizer and Context are pulled lazily from SDKUIComponent through two
 * small adapter providers. The two ViewModels are cached per component instance and exposed to the
 * activity only through a single cached ViewModelProvider.Factory, which inject() sets along with
 * the camera UI settings.
 */
package io.gallero.sdk.ui.di.components;

import textrecognition.GenericTextRecognizer;

import javax.inject.Provider;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.gallero.sdk.ui.di.modules.PermissionsModule;
import io.gallero.sdk.ui.di.modules.PermissionsModule_ProvidePermissionViewModelFactory;
import io.gallero.sdk.ui.di.modules.TextDataScannerCameraViewModule;
import io.gallero.sdk.ui.di.modules.TextDataScannerCameraViewModule_ProvideTextDataScannerViewModelFactory;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui.view.base.NFBaseActivity_MembersInjector;
import io.gallero.sdk.ui.view.base.PermissionViewModel;
import io.gallero.sdk.ui.view.generictext.BaseTextDataScannerActivity_MembersInjector;
import io.gallero.sdk.ui.view.generictext.TextDataScannerActivity;
import io.gallero.sdk.ui.view.generictext.TextDataScannerCameraViewModel;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase_Factory;

import java.util.Map;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

/**
 * Only a holder for builder(): the private constructor means no instance is ever created, and all
 * state lives in the Builder and the component it builds.
 */
public final class DaggerTextDataScannerComponent {
  private DaggerTextDataScannerComponent() {
  }

  /**
   * Each call returns a new Builder, so two builds give two independent graphs, each with its own
   * cached ViewModels and factory.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the component's inputs; the three modules may be left unset and default in build(),
   * while SDKUIComponent has no default and must be supplied.
   */
  public static final class Builder {
    private TextDataScannerCameraViewModule textDataScannerCameraViewModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private PermissionsModule permissionsModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Passing null fails here with a NullPointerException rather than later in build(); calling a
     * setter twice keeps the last value.
     */
    public Builder textDataScannerCameraViewModule(
        TextDataScannerCameraViewModule textDataScannerCameraViewModule) {
      this.textDataScannerCameraViewModule = Preconditions.checkNotNull(textDataScannerCameraViewModule);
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
     * Fills in a fresh module for each one not supplied, so builder().sDKUIComponent(c).build()
     * works with all three modules defaulted, then checks the one required input.
     */
    public TextDataScannerComponent build() {
      if (textDataScannerCameraViewModule == null) {
        this.textDataScannerCameraViewModule = new TextDataScannerCameraViewModule();
      }
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (permissionsModule == null) {
        this.permissionsModule = new PermissionsModule();
      }
      // Throws IllegalStateException naming SDKUIComponent if sDKUIComponent(...) was never
      // called, because nothing below can create that dependency.
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new TextDataScannerComponentImpl(textDataScannerCameraViewModule, viewModelFactoryModule, permissionsModule, sDKUIComponent);
    }
  }

  /**
   * Holds the wired provider graph; the fields are written only by initialize(), which the
   * constructor runs before any inject() call can reach them.
   */
  private static final class TextDataScannerComponentImpl implements TextDataScannerComponent {
    private final SDKUIComponent sdkUiComponent;

    private final TextDataScannerComponentImpl self = this;

    private Provider<GenericTextRecognizer> genericTextRecognizerProvider;

    private Provider<ViewModel> textDataScannerViewModelProvider;

    private Provider<Context> contextProvider;

    private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

    private Provider<ViewModel> permissionViewModelProvider;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelProviderMap;

    private Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private TextDataScannerComponentImpl(
        TextDataScannerCameraViewModule textDataScannerCameraViewModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        PermissionsModule permissionsModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.sdkUiComponent = sDKUIComponentParam;
      initialize(textDataScannerCameraViewModuleParam, viewModelFactoryModuleParam, permissionsModuleParam, sDKUIComponentParam);

    }

    /**
     * Each provider captures references to the providers created before it, so the order matters:
     * moving a line above its dependency would capture a still-null field and fail only when get()
     * is first called.
     */
    private void initialize(final TextDataScannerCameraViewModule textDataScannerCameraViewModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final PermissionsModule permissionsModuleParam, final SDKUIComponent sDKUIComponentParam) {
      this.genericTextRecognizerProvider = new GenericTextRecognizerProvider(sDKUIComponentParam);
      // DoubleCheck memoizes thread-safely, so the module's ViewModel method runs at most once per
      // component, and the recognizer is fetched at that moment.
      this.textDataScannerViewModelProvider = DoubleCheck.provider(TextDataScannerCameraViewModule_ProvideTextDataScannerViewModelFactory.create(textDataScannerCameraViewModuleParam, genericTextRecognizerProvider));
      this.contextProvider = new TextDataScannerContextProvider(sDKUIComponentParam);
      // Not wrapped in DoubleCheck, so each get() would build a new use case; in practice it is
      // called only when the cached permission ViewModel is first created.
      this.checkCameraPermissionUseCaseProvider = CheckCameraPermissionUseCase_Factory.create(contextProvider);
      this.permissionViewModelProvider = DoubleCheck.provider(PermissionsModule_ProvidePermissionViewModelFactory.create(permissionsModuleParam, checkCameraPermissionUseCaseProvider));
      // Map keyed by ViewModel class with two entries, matching the size hint 2; values stay
      // providers, so no ViewModel is built until one of them is asked for.
      this.viewModelProviderMap = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(TextDataScannerCameraViewModel.class, textDataScannerViewModelProvider).put(PermissionViewModel.class, permissionViewModelProvider).build();
      // The factory itself is cached, so every activity injected by this component receives the
      // same ViewModelProvider.Factory instance.
      this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactoryModule_BindViewModelFactoryFactory.create(viewModelFactoryModuleParam, viewModelProviderMap));
    }

    @Override
    public void inject(TextDataScannerActivity textDataScannerActivity) {
      injectActivity(textDataScannerActivity);
    }

    /**
     * Sets the camera UI settings first, then the factory; calling get() here creates the factory
     * on the first injection, but the ViewModels behind it stay lazy.
     */
    private TextDataScannerActivity injectActivity(TextDataScannerActivity instance) {
      // checkNotNullFromComponent throws NullPointerException if SDKUIComponent returns null
      // settings, so the activity never receives a null value.
      NFBaseActivity_MembersInjector.injectCameraUiSettings(instance, Preconditions.checkNotNullFromComponent(sdkUiComponent.cameraUiSettings()));
      BaseTextDataScannerActivity_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    /**
     * Adapts SDKUIComponent.genericTextRecognizer() to a Provider without caching, asking the
     * parent component on every get().
     */
    private static final class GenericTextRecognizerProvider implements Provider<GenericTextRecognizer> {
      private final SDKUIComponent sdkUiComponent;

      GenericTextRecognizerProvider(SDKUIComponent sDKUIComponentParam) {
        this.sdkUiComponent = sDKUIComponentParam;
      }

      @Override
      public GenericTextRecognizer get() {
        return Preconditions.checkNotNullFromComponent(sdkUiComponent.genericTextRecognizer());
      }
    }

    /**
     * Lets CheckCameraPermissionUseCase_Factory pull a Context from SDKUIComponent on demand; a
     * null result from provideContext() fails with NullPointerException.
     */
    private static final class TextDataScannerContextProvider implements Provider<Context> {
      private final SDKUIComponent sdkUiComponent;

      TextDataScannerContextProvider(SDKUIComponent sDKUIComponentParam) {
        this.sdkUiComponent = sDKUIComponentParam;
      }

      @Override
      public Context get() {
        return Preconditions.checkNotNullFromComponent(sdkUiComponent.provideContext());
      }
    }
  }
}
