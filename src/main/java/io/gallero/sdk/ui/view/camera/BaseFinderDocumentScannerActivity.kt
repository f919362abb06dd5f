/*
 * Hosts a document scanner camera screen. It reads an optional configuration from the intent,
 * inflates the camera layout and connects it to a permission view model and a camera view model.
 * Both view models come from `factory`, which must be set before `create` runs. The camera's open
 * state follows the permission view model, and navigation events from both view models go through
 * one dispatcher. Back presses, key presses and lifecycle callbacks are forwarded to the camera
 * view model.
 */
package io.gallero.sdk.ui.view.camera

import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import io.gallero.sdk.ui.docdetector.databinding.GalleroSdkActivityFinderCameraBinding
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.PermissionEvents
import io.gallero.sdk.ui.view.base.PermissionViewModel
import io.gallero.sdk.ui.view.camera.configuration.FinderDocumentScannerConfigurationHelper
import io.gallero.sdk.ui.view.camera.configuration.json.FinderDocumentScannerJsonConfiguration
import io.gallero.sdk.ui.view.camera.configuration.json.FinderDocumentScannerNativeConfiguration
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

abstract class BaseFinderDocumentScannerActivity : NFBaseActivity() {

    private val configurationHelper = FinderDocumentScannerConfigurationHelper()

    /**
     * Both view models read this lazily on first access, so reading either one before it is
     * assigned throws for the unset lateinit.
     */
    lateinit var factory: ViewModelProvider.Factory

    val permissionViewModel: PermissionViewModel by viewModels { factory }

    val cameraViewModel: DocumentScannerCameraViewModel by viewModels { factory }

    private lateinit var binding: GalleroSdkActivityFinderCameraBinding

    override fun create(savedInstanceState: Bundle?) {
        // Parsed before the layout is built, so the helper already holds any configuration when
        // applyConfiguration runs further down.
        parseConfigurationIfUsed()
        // The base onCreate runs first, so AppCompat inflates the layout; cameraView is
        // initialised after it.
        super.onCreate(savedInstanceState)
        binding = GalleroSdkActivityFinderCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.cameraView.initCameraView(cameraUiSettings)

        // Copies each permission value into cameraOpened. These collectors are tied to
        // lifecycleScope and are cancelled with it.
        permissionViewModel.cameraPermissionGranted
            .onEach { value -> cameraViewModel.cameraOpened.value = value }
            .launchIn(lifecycleScope)

        permissionViewModel.navEvents
            .onEach { event -> proceedNavigationEvent(event) }
            .launchIn(lifecycleScope)
        cameraViewModel.navEvents
            .onEach { event -> proceedNavigationEvent(event) }
            .launchIn(lifecycleScope)

        configurationHelper.applyConfiguration(this, binding, cameraViewModel)

        binding.cameraView.attachPermissionViewModel(permissionViewModel)
        binding.cameraView.attachViewModel(cameraViewModel)
    }

    override fun finishCurrentState() {
        cameraViewModel.onFinishCurrentState()
    }

    override fun onBackPressed() {
        // Replaces the default back handling, so the activity is not finished here.
        cameraViewModel.onCancelClicked()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A true result from the view model marks the key as consumed and skips the default
        // handling. Otherwise the superclass handles it.
        if (cameraViewModel.onKeyEvent(keyCode)) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code used when asking for the camera permission
        if (requestCode == 2726) {
            permissionViewModel.cameraPermissionChanged()
        }
    }

    override fun onStart() {
        super.onStart()
        // Guarded because the factory may not be assigned yet, and touching a view model then
        // would throw.
        if (::factory.isInitialized) permissionViewModel.checkPermission()
    }

    override fun onStop() {
        super.onStop()
        if (::factory.isInitialized) cameraViewModel.pause()
    }

    private fun parseConfigurationIfUsed() {
        // The JSON configuration is required for setConfiguration to be called at all. The native
        // configuration in the same bundle may be missing and is then passed as null.
        intent.getBundleExtra("CUSTOM_CONFIGURATION")?.let { extras ->
            extras.getParcelable<FinderDocumentScannerJsonConfiguration>("CUSTOM_CONFIGURATION")?.let { config ->
                val nativeConfig = extras.getParcelable<FinderDocumentScannerNativeConfiguration>("NATIVE_CUSTOM_CONFIGURATION")
                configurationHelper.setConfiguration(config, nativeConfig)
            }
        }
    }

    private fun proceedNavigationEvent(event: Event) {
        // Events matching none of these branches are ignored.
        when (event) {
            CommonNavigationEvent.Cancel -> cancel()
            is DocumentScannerNavigationEvent.CloseSnapping -> closeSnapping(event)
            CommonNavigationEvent.InvalidLicense -> cancelWithInvalidLicense()
            PermissionEvents.RequestCameraPermission -> tryAskCameraPermission()
            PermissionEvents.ShowCameraPermissionSetting -> activateCameraPermission()
        }
    }

    /**
     * Subclasses decide how the CloseSnapping event ends the screen.
     */
    abstract fun closeSnapping(event: DocumentScannerNavigationEvent.CloseSnapping)
}
