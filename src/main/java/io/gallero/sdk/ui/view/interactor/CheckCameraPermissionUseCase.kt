/*
 * Reports once, as a cold Flow, whether the app holds the camera permission at the time of
 * collection.
 */
package io.gallero.sdk.ui.view.interactor

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take

class CheckCameraPermissionUseCase(private val context: Context) {

    /**
     * Checks if the camera permission is granted.
     */
    fun checkCameraPermission() = flow {
        // The check runs again on each collection, so a later grant is seen by a fresh collect.
        emit(ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED)
    }.take(1)
}
