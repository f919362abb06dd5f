/*
 * Binds the three dispatchers of IDispatchersProvider to kotlinx.coroutines Dispatchers.Main,
 * Default and IO, each fixed when the instance is created.
 */
package io.gallero.sdk.ui.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers.Default
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main

/**
 * Provider class for [IDispatchersProvider].
 */
class DispatchersProvider : IDispatchersProvider {
  override val main: CoroutineDispatcher = Main
  override val background: CoroutineDispatcher = Default
  override val io: CoroutineDispatcher = IO
}
