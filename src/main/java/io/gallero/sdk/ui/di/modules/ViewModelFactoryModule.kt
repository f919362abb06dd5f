/*
 * Wraps the class-keyed map of view model providers in a ViewModelFactory and hands it out as the
 * ViewModelProvider.Factory that screens use to create their view models.
 */
package io.gallero.sdk.ui.di.modules

import javax.inject.Provider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.gallero.sdk.ui.di.PerActivity

class ViewModelFactoryModule {

    @PerActivity
    fun bindViewModelFactory(providers: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>): ViewModelProvider.Factory {
        return ViewModelFactory(providers)
    }
}
