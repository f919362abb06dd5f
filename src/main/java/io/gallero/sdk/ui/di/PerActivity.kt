package io.gallero.sdk.ui.di

import javax.inject.Scope

/**
 * Scope of the objects that live as long as one screen's component.
 */
@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class PerActivity
