package io.gallero.sdk.ui.di

import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass

/**
 * Use this annotation to key a provided [ViewModel] by its class.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ViewModelKey(val value: KClass<out ViewModel>)
