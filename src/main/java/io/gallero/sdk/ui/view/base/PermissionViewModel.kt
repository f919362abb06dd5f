/*
 * Checks whether the camera permission is granted and turns the result into navigation events.
 * Each check collects the use case's flow in viewModelScope and pushes each value into
 * cameraPermissionGranted. On the checkPermission path, a denial first sends a request event
 * through the delegated router.
 */
package io.gallero.sdk.ui.view.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.ui.utils.Router
import io.gallero.sdk.ui.utils.RouterImpl
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class PermissionViewModel(private val checkCameraPermissionUseCase: CheckCameraPermissionUseCase) :
    ViewModel(), Router by RouterImpl(), IPermissionViewModel {

    /**
     * With replay 0, only collectors that are already subscribed get a value. The one-slot buffer
     * lets an emit finish without waiting for a slow collector.
     */
    override val cameraPermissionGranted = MutableSharedFlow<Boolean>(replay = 0, extraBufferCapacity = 1)

    override fun cameraPermissionChanged() {
        checkCameraPermissionUseCase.checkCameraPermission().onEach {
            cameraPermissionGranted.emit(it)
        }.launchIn(viewModelScope)
    }

    override fun checkPermission() {
        // The flowOn below moves this onEach, and so the navigate and emit calls, onto
        // Dispatchers.Default.
        checkCameraPermissionUseCase.checkCameraPermission().onEach {
            if (it.not()) {
                navigate(PermissionEvents.RequestCameraPermission)
            }
            cameraPermissionGranted.emit(it)
        }.flowOn(Dispatchers.Default).launchIn(viewModelScope)
    }

    override fun onActivateCameraPermission() {
        viewModelScope.launch {
            navigate(PermissionEvents.ShowCameraPermissionSetting)
        }
    }
}
