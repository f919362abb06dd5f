/*
 * Passes cancel and license failures on to the hosting activity, throwing IllegalStateException if
 * the host lacks the matching interface. It also lets subclasses fetch their dependency component
 * from the host.
 */
package io.gallero.sdk.ui.view.base

import androidx.fragment.app.Fragment
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.di.HasComponent

abstract class BaseFragment : Fragment(), Cancelable, Licensable {

    lateinit var cameraUiSettings: CameraUiSettings

    override fun cancel() {
        // requireActivity throws when the fragment is not attached, before the interface check
        // runs.
        when (val activity = requireActivity()) {
            is Cancelable -> activity.cancel()
            else -> throw IllegalStateException("Activity hosting this fragment does not implement ${Cancelable::class.simpleName}!. Should be ${BaseActivity::class.simpleName} or it's descendant")
        }
    }

    override fun cancelWithInvalidLicense() {
        when (val activity = requireActivity()) {
            is Licensable -> activity.cancelWithInvalidLicense()
            else -> throw IllegalStateException("Activity hosting this fragment does not implement ${Licensable::class.simpleName}!. Should be ${BaseActivity::class.simpleName} or it's descendant")
        }
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <C : Any> getSDKUIComponent(componentType: Class<C>): C {
        // Throws if the fragment is detached or its host is not a HasComponent. Class.cast throws
        // ClassCastException when the component is not a componentType.
        return componentType.cast((activity as HasComponent<C>).component)!!
    }
}
