/*
 * Exposes PermissionViewModel, built around the camera permission check use case and typed as
 * plain ViewModel so it fits the class-keyed provider map that ViewModelFactory reads.
 */
package io.gallero.sdk.ui.di.modules

import androidx.lifecycle.ViewModel
import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.di.ViewModelKey
import io.gallero.sdk.ui.view.base.PermissionViewModel
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase

class PermissionsModule {

    @PerActivity
    @ViewModelKey(PermissionViewModel::class)
    fun providePermissionViewModel(
        checkCameraPermissionUseCase: CheckCameraPermissionUseCase
    ): ViewModel = PermissionViewModel(
        checkCameraPermissionUseCase = checkCameraPermissionUseCase
    )

}
