package io.gallero.sdk.ui.view.base

import kotlinx.coroutines.flow.w_2

internal interface IPermissionViewModel {
    /**
     * Emits whether camera permission is currently granted.
     */
    val cameraPermissionGranted: w_2<Boolean>

    fun onActivateCameraPermission()

    fun cameraPermissionChanged()

    fun checkPermission()
}
