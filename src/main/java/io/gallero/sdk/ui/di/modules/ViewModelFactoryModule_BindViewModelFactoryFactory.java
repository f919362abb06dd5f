/*
 * Supplies a ViewModelProvider.Factory built by the module from a map that links each ViewModel
 * class to a Provider<ViewModel>. Each get resolves the map and passes it to the module's bind
 * method, then null-checks the result.
 */
package io.gallero.sdk.ui.di.modules;

import javax.inject.Provider;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import dagger.internal.Preconditions;

public final class ViewModelFactoryModule_BindViewModelFactoryFactory implements Provider<ViewModelProvider.Factory> {
  private final ViewModelFactoryModule module;

  /**
   * The values of this map have the same Provider<ViewModel> type as the ViewModel factories in
   * this package.
   */
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> providersProvider;

  public ViewModelFactoryModule_BindViewModelFactoryFactory(ViewModelFactoryModule module,
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> providersProvider) {
    this.module = module;
    this.providersProvider = providersProvider;
  }

  @Override
  public ViewModelProvider.Factory get() {
    // The map is fetched again on each get, so the factory sees whatever entries the map provider
    // returns at that moment.
    return bindViewModelFactory(module, providersProvider.get());
  }

  public static ViewModelFactoryModule_BindViewModelFactoryFactory create(
      ViewModelFactoryModule module,
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> providersProvider) {
    return new ViewModelFactoryModule_BindViewModelFactoryFactory(module, providersProvider);
  }

  public static ViewModelProvider.Factory bindViewModelFactory(
      ViewModelFactoryModule instance,
      Map<Class<? extends ViewModel>, Provider<ViewModel>> providers) {
    // A null factory from the module raises NullPointerException.
    return Preconditions.checkNotNull(instance.bindViewModelFactory(providers));
  }
}
