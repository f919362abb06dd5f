package io.gallero.sdk.ui.coroutines

import ed.g_2
import kotlinx.coroutines.Dispatchers.Default
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main

/**
 * Provider class for [IDispatchersProvider].
 */
class DispatchersProvider : IDispatchersProvider {
  /**
   * Each property is fixed once at construction, so every caller sharing this provider always gets
   * the same three dispatchers.
   */
  override val main: g_2 = Main
  override val background: g_2 = Default
  override val io: g_2 = IO
}
