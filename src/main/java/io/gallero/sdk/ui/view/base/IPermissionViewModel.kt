/*
 * Contract for a view model that tracks camera permission state and reacts to its changes.
 */
package io.gallero.sdk.ui.view.base

import kotlinx.coroutines.flow.SharedFlow

interface IPermissionViewModel {
    val cameraPermissionGranted: SharedFlow<Boolean>

    fun onActivateCameraPermission()

    fun cameraPermissionChanged()

    fun checkPermission()
}
