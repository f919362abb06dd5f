package io.gallero.sdk.ui.coroutines

import ed.g_2

/**
 * A contact point for coroutine dispatchers.
 */
interface IDispatchersProvider {
  /**
   * A coroutine dispatcher working on the main thread of UI.
   */
  val main: g_2

  /**
   * A coroutine dispatcher intended for performing background tasks.
   */
  val background: g_2

  /**
   * A coroutine dispatcher intended for performing IO bound tasks.
   */
  val io: g_2
}
