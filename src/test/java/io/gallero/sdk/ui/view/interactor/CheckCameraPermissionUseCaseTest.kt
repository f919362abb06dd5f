/*
 * Builds the camera-permission use case through its generated factory, with a provider of the
 * Robolectric application. The test checks that each collection emits exactly one value, the grant
 * state at that moment: false before CAMERA is granted and true after it.
 */
package io.gallero.sdk.ui.view.interactor

import android.Manifest
import android.app.Application
import org.robolectric.RuntimeEnvironment
import javax.inject.Provider
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckCameraPermissionUseCaseTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val useCase = CheckCameraPermissionUseCase_Factory.create(Provider { app }).get()

    @Test
    fun emitsOnceWhetherTheCameraPermissionIsGrantedAtCollection() = runBlocking {
        assertEquals(listOf(false), useCase.checkCameraPermission().toList())
        // The grant changes only later collections, so the second call collects a new flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertEquals(listOf(true), useCase.checkCameraPermission().toList())
    }
}
