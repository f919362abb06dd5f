package io.gallero.sdk.ui.di.modules

import ad.a_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.gallero.sdk.ui.di.PerActivity

class ViewModelFactoryModule {

    @PerActivity
    fun bindViewModelFactory(providers: Map<Class<out ViewModel>, @JvmSuppressWildcards a_2<ViewModel>>): ViewModelProvider.Factory {
        return ViewModelFactory(providers)
    }
}
