package io.gallero.sdk.ui.di

import javax.inject.Scope

/**
 * Scope of the UI root component (SDKUIComponent), one per SDK component.
 */
@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class SDKUISingleton
