/*
 * Base scanner activity that reads an optional configuration from its intent and inflates the
 * camera layout. It connects both view models' navigation flows to one handler and mirrors the
 * permission result into the camera view model. The factory must be set before either view model
 * is first used, because both resolve it lazily. The permission is re-checked on every start, and
 * the camera is paused on every stop.
 */
package io.gallero.sdk.ui.view.camera

import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import io.gallero.sdk.ui.docdetector.databinding.GalleroSdkActivityCameraBinding
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.PermissionEvents
import io.gallero.sdk.ui.view.base.PermissionViewModel
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationHelper
import io.gallero.sdk.ui.view.camera.configuration.json.DocumentScannerJsonConfiguration
import io.gallero.sdk.ui.view.camera.configuration.json.DocumentScannerNativeConfiguration
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

abstract class BaseDocumentScannerActivity : NFBaseActivity() {

    private lateinit var binding: GalleroSdkActivityCameraBinding

    /**
     * viewModels reads this factory only on first access. onStart and onStop skip their calls
     * while it is unset.
     */
    lateinit var factory: ViewModelProvider.Factory

    val cameraViewModel: DocumentScannerCameraViewModel by viewModels { factory }
    val permissionViewModel: PermissionViewModel by viewModels { factory }
    private val configurationHelper = DocumentScannerConfigurationHelper()

    /**
     * Handles navigation events from both view models. An event that matches no branch is ignored.
     */
    private fun proceedNavigationEvent(event: Event) {
        when (event) {
            CommonNavigationEvent.Cancel -> cancel()
            is DocumentScannerNavigationEvent.CloseSnapping -> {
                closeSnapping(event)
            }
            CommonNavigationEvent.InvalidLicense -> cancelWithInvalidLicense()
            PermissionEvents.RequestCameraPermission -> tryAskCameraPermission()
            PermissionEvents.ShowCameraPermissionSetting -> activateCameraPermission()
        }
    }

    abstract fun closeSnapping(event: DocumentScannerNavigationEvent.CloseSnapping)

    override fun create(savedInstanceState: Bundle?) {
        // The configuration is applied to the helper only when both the bundle and the JSON config
        // are present. The native config is passed even when it is null.
        val bundle = intent.getBundleExtra("CUSTOM_CONFIGURATION")
        if (bundle != null) {
            val config =
                bundle.getParcelable<DocumentScannerJsonConfiguration>("CUSTOM_CONFIGURATION")
            if (config != null) {
                val nativeConfig =
                    bundle.getParcelable<DocumentScannerNativeConfiguration>("NATIVE_CUSTOM_CONFIGURATION")

                configurationHelper.setConfiguration(config, nativeConfig)
            }
        }
        // The view is inflated and set after super.onCreate, and the camera view is initialised
        // right after it, so later steps can rely on the binding.
        super.onCreate(savedInstanceState)
        binding = GalleroSdkActivityCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.cameraView.initCameraView(cameraUiSettings)

        // Each permission result becomes the camera's opened state. A result emitted before this
        // collector starts is lost, because the shared flow has no replay.
        permissionViewModel.cameraPermissionGranted.onEach {
            cameraViewModel.cameraOpened.value = it
        }.launchIn(lifecycleScope)

        permissionViewModel.navEvents.onEach {
            proceedNavigationEvent(it)
        }.launchIn(lifecycleScope)

        cameraViewModel.navEvents.onEach {
            proceedNavigationEvent(it)
        }.launchIn(lifecycleScope)


        // Runs after the collectors are running and before both view models are attached to the
        // camera view.
        configurationHelper.applyConfiguration(this, binding, cameraViewModel)

        binding.cameraView.attachPermissionViewModel(permissionViewModel)
        binding.cameraView.attachViewModel(cameraViewModel)
    }

    override fun finishCurrentState() {
        cameraViewModel.onFinishCurrentState()
    }

    /**
     * This does not call super, so Back never finishes the activity here. Any close has to come
     * back as a navigation event.
     */
    override fun onBackPressed() {
        cameraViewModel.onCancelClicked()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A key handled by the camera view model is consumed. Any other key falls through to the
        // default handling.
        if (cameraViewModel.onKeyEvent(keyCode)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        @Suppress("DEPRECATION")
        if (requestCode == 2726) {
            permissionViewModel.cameraPermissionChanged()
        }
    }

    override fun onStart() {
        super.onStart()
        // Re-checking on each start picks up changes made in the system settings. A denial sends
        // RequestCameraPermission again.
        if (::factory.isInitialized) permissionViewModel.checkPermission()
    }

    override fun onStop() {
        super.onStop()
        if (::factory.isInitialized) cameraViewModel.pause()
    }
}
