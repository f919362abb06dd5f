/*
 * Its one method builds a new DispatchersProvider on every call and hands it out as the
 * IDispatchersProvider interface.
 */
package io.gallero.sdk.ui.di.modules

import io.gallero.sdk.ui.coroutines.DispatchersProvider
import io.gallero.sdk.ui.coroutines.IDispatchersProvider

/**
 * Provides the coroutine dispatchers (main, background, IO) that the screens' view models run on.
 */
class DispatchersModule {

    fun provideDispatchersProvider(): IDispatchersProvider = DispatchersProvider()
}
