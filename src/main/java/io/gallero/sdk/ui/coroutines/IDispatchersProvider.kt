package io.gallero.sdk.ui.coroutines

import kotlinx.coroutines.CoroutineDispatcher

/**
 * A contact point for coroutine dispatchers.
 */
interface IDispatchersProvider {
  /**
   * A coroutine dispatcher working on the main thread of UI.
   */
  val main: CoroutineDispatcher

  /**
   * A coroutine dispatcher intended for performing background tasks.
   */
  val background: CoroutineDispatcher

  /**
   * A coroutine dispatcher intended for performing IO bound tasks.
   */
  val io: CoroutineDispatcher
}
