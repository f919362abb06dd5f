/*
 * Creates view models on request by looking up a provider for the requested class in a class-keyed
 * map, falling back to a subclass match and failing when neither exists.
 */
package io.gallero.sdk.ui.di.modules

import javax.inject.Provider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactory(
    private val providers: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        var provider: Provider<ViewModel>? = providers[modelClass]

        if (provider == null) {
            for ((key, value) in providers) {
                // The fallback takes the first key that is the requested class or a subclass of
                // it; when several match, map iteration order decides, so asking for ViewModel
                // itself returns whichever entry comes first.
                if (modelClass.isAssignableFrom(key)) {
                    provider = value
                    break
                }
            }
        }

        // checkNotNull throws IllegalStateException with this message when neither an exact nor a
        // subclass key was found.
        checkNotNull(provider) { "unknown model class $modelClass" }

        return provider.get() as T
    }
}
