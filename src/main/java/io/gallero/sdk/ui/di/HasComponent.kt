package io.gallero.sdk.ui.di

/**
 * An activity that holds the component its fragments take their dependencies from.
 */
interface HasComponent<C> {
    /**
     * Declared as a property, so Java callers see getComponent().
     */
    val component: C
}
