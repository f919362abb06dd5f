/*
 * Runs the base activity's startup in a sandbox where the SDK is never initialised. MinimalScreen
 * builds its dependencies by hand through the SDK and UI components and the generated factories,
 * and it reaches create only through performOnCreate. With the SDK's own terminate condition, the
 * screen ends with result 502 before create runs. With a condition that returns false, the screen
 * is created and asks for the camera permission. The permission view model is also tested on its
 * own for its granted values and navigation events.
 */
package io.gallero.sdk.ui.view.base

import android.Manifest
import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import dagger.internal.MapProviderFactory
import di.ApplicationModule
import di.FileModule
import di.SdkComponentFactory
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.modules.PermissionsModule
import io.gallero.sdk.ui.di.modules.PermissionsModule_ProvidePermissionViewModelFactory
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule
import io.gallero.sdk.ui.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.GalleroSdkTerminateCondition
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase_Factory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A minimal screen on NFBaseActivity, built the way the scanner screens are. */
class MinimalScreen : NFBaseActivity() {
    /**
     * Read from the companion when the screen is constructed, so a test must set condition before
     * building the activity.
     */
    override val terminateCondition: TerminateCondition = condition
    /**
     * Set only in create, so it shows whether create ran.
     */
    var created = false
    lateinit var permissionViewModel: PermissionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The AppCompat theme is set before performOnCreate, so it is in place before any view is
        // built.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        performOnCreate(savedInstanceState)
    }

    /** Wired as the generated screen components do: SDK component -> UI component -> view model factory. */
    override fun initDependencies() {
        val sdk = SdkComponentFactory.builder().applicationModule(ApplicationModule(application)).fileModule(FileModule(application)).build()
        val ui = DaggerSDKUIComponent.builder().sdkComponent(sdk).build()
        // The generated members injector sets the base class's camera UI settings by hand.
        NFBaseActivity_MembersInjector.injectCameraUiSettings(this, ui.cameraUiSettings())
        // The permission view model's provider gets a use-case factory whose context comes from
        // the UI component.
        val permissionModel = PermissionsModule_ProvidePermissionViewModelFactory.create(
            PermissionsModule(), CheckCameraPermissionUseCase_Factory.create { ui.provideContext() })
        // A one-entry map from PermissionViewModel's class to its provider; the factory looks view
        // models up by class.
        val models = MapProviderFactory.builder<Class<out ViewModel>, ViewModel>(1).put(PermissionViewModel::class.java, permissionModel).build()
        val factory = ViewModelFactoryModule_BindViewModelFactoryFactory.create(ViewModelFactoryModule(), models).get()
        // ViewModelProvider keeps the model with the activity, so this returns the same instance
        // for the screen's lifetime.
        permissionViewModel = ViewModelProvider(this, factory)[PermissionViewModel::class.java]
    }

    override fun create(savedInstanceState: Bundle?) {
        // super.onCreate is the base class's onCreate, not this class's override, which would
        // start performOnCreate again.
        super.onCreate(savedInstanceState)
        created = true
        // Collects navigation events in the activity's scope and turns a RequestCameraPermission
        // event into a permission request.
        lifecycleScope.launch {
            permissionViewModel.navEvents.collect { if (it == PermissionEvents.RequestCameraPermission) tryAskCameraPermission() }
        }
        // The check is made after the collector is launched; the second test waits for the request
        // it leads to.
        permissionViewModel.checkPermission()
    }

    companion object {
        /**
         * Shared across tests, so each test assigns it before building a screen.
         */
        var condition: TerminateCondition = GalleroSdkTerminateCondition()
    }
}

/**
 * The own instrumented package gives this class a sandbox of its own, so no other test class's
 * `GalleroSDKInitializer.initialize` reaches it: here the SDK is never initialised.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["io.gallero.sdk.ui.view.base"])
class NFBaseActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Runs up to 200 rounds of draining the main looper and sleeping 10 ms, about 2 s in all. If
     * check never holds, it returns anyway and the assertions that follow fail.
     */
    private fun until(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun screenEndsWith502WhenTheSdkWasNotInitialised() {
        // Confirms the sandbox precondition before the screen is built.
        assertFalse(GalleroSDKInitializer.isInitialized)
        MinimalScreen.condition = GalleroSdkTerminateCondition()
        val screen = Robolectric.buildActivity(MinimalScreen::class.java).setup().get()
        // 502 is the result code set when the condition ends the screen, and create never runs.
        assertEquals(502, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
        assertFalse(screen.created)
    }

    @Test
    fun openScreenAsksForTheCameraPermissionWhenItIsMissing() {
        // A condition that always returns false lets the screen go on to create.
        MinimalScreen.condition = TerminateCondition { false }
        val screen = Robolectric.buildActivity(MinimalScreen::class.java).setup().get()
        assertTrue(screen.created)
        // The request comes from a coroutine, so the test waits for it instead of reading it at
        // once.
        until { shadowOf(screen).lastRequestedPermission != null }
        val request = shadowOf(screen).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        assertEquals(2726, request.requestCode)
    }

    @Test
    fun permissionViewModelEmitsGrantedOrNotAndAsksForThePermissionWhenNot() {
        val model = PermissionViewModel(CheckCameraPermissionUseCase(app))
        val granted = mutableListOf<Boolean>()
        val events = mutableListOf<Event>()
        // The collectors run on the main dispatcher, and idling the looper once lets them
        // subscribe before the first check.
        val scope = CoroutineScope(Dispatchers.Main)
        model.cameraPermissionGranted.onEach { granted.add(it) }.launchIn(scope)
        model.navEvents.onEach { events.add(it) }.launchIn(scope)
        shadowOf(Looper.getMainLooper()).idle()

        model.checkPermission()
        // The sandbox has not granted CAMERA, so the first value is false.
        until { granted.size == 1 }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // After the grant, cameraPermissionChanged checks again and adds true.
        model.cameraPermissionChanged()
        until { granted.size == 2 }
        // The denied first check already emitted RequestCameraPermission, so this call brings the
        // events to two, ending with ShowCameraPermissionSetting.
        model.onActivateCameraPermission()
        until { events.size == 2 }

        assertEquals(listOf(false, true), granted)
        assertEquals(listOf(PermissionEvents.RequestCameraPermission, PermissionEvents.ShowCameraPermissionSetting), events)
    }
}
