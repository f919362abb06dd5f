package io.gallero.sdk.ui.di.modules

import androidx.lifecycle.ViewModel
import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.di.ViewModelKey
import io.gallero.sdk.ui.view.base.PermissionViewModel
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase

class PermissionsModule {

    /**
     * Registered under the PermissionViewModel key; the factory looks up the key, not this
     * method's name.
     */
    @PerActivity
    @ViewModelKey(PermissionViewModel::class)
    fun provideBarcodeCameraViewModel(
        checkCameraPermissionUseCase: CheckCameraPermissionUseCase
    ): ViewModel = PermissionViewModel(
        checkCameraPermissionUseCase = checkCameraPermissionUseCase
    )

}
