package io.gallero.sdk.flutter.camera

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * The lifecycle of a camera platform view, which has no activity of its own: CREATED until
 * [startListening] resumes it (the camera runs), again CREATED after [stopListening]. Called on the
 * main thread.
 */
class CustomViewDisplayOwner : LifecycleOwner {

    /**
     * Starts at CREATED so observers can attach without the camera running until startListening.
     */
    private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.CREATED }

    override fun getLifecycle(): Lifecycle = registry

    fun startListening() {
        registry.currentState = Lifecycle.State.RESUMED
    }

    /**
     * Back to CREATED, not DESTROYED, because a destroyed registry can never be resumed by a later
     * startListening.
     */
    fun stopListening() {
        registry.currentState = Lifecycle.State.CREATED
    }
}
