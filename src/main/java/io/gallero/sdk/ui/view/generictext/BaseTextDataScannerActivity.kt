/*
 * Hosts the text data scanning camera screen. It reads an optional custom configuration from the
 * launching intent, inflates the camera view, and wires the scanner and permission view models to
 * it. Navigation events from both view models are collected on the lifecycle scope. Each one
 * becomes a cancel, a license failure, a permission request or a returned result. The factory must
 * be assigned before either view model is first used, because both are built from it.
 */
package io.gallero.sdk.ui.view.generictext

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import io.gallero.sdk.ui.generictext.databinding.GalleroSdkActivityGenericTextCameraBinding
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.PermissionEvents
import io.gallero.sdk.ui.view.base.PermissionViewModel
import io.gallero.sdk.ui.view.generictext.configuration.TextDataScannerConfigurationHelper
import io.gallero.sdk.ui.view.generictext.configuration.json.TextDataScannerJsonConfiguration
import io.gallero.sdk.ui.view.generictext.configuration.json.TextDataScannerNativeConfiguration
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStepResult
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging.LoggerFactory

abstract class BaseTextDataScannerActivity : NFBaseActivity() {
    /**
     * This must be set before create runs. onStart and onStop check it and skip their work while
     * it is still unset.
     */
    lateinit var factory: ViewModelProvider.Factory

    protected val viewModel: TextDataScannerCameraViewModel by viewModels { factory }
    private val permissionViewModel: PermissionViewModel by viewModels { factory }
    private lateinit var binding: GalleroSdkActivityGenericTextCameraBinding
    private lateinit var genericTextCameraView: TextDataCameraView
    private val configurationHelper = TextDataScannerConfigurationHelper()

    override fun create(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.getBundleExtra("CUSTOM_CONFIGURATION")?.let {
            // Custom settings are applied only when the bundle holds a JSON configuration, and the
            // native configuration passed with it may be null.
            it.getParcelable<TextDataScannerJsonConfiguration>("CUSTOM_CONFIGURATION")?.let { jsonConfiguration ->
                val nativeConfiguration = it.getParcelable<TextDataScannerNativeConfiguration>("NATIVE_CUSTOM_CONFIGURATION")
                configurationHelper.setConfiguration(jsonConfiguration, nativeConfiguration)
            }
        }

        binding = GalleroSdkActivityGenericTextCameraBinding.inflate(layoutInflater)
        genericTextCameraView = binding.genericTextCameraView.apply { initCameraView(cameraUiSettings) }
        setContentView(binding.root)

        // Copies each permission state change into the scanner model's cameraOpened flow.
        permissionViewModel.cameraPermissionGranted
            .onEach { viewModel.cameraOpened.value = it }
            .launchIn(lifecycleScope)
        viewModel.navEvents
            .onEach(::handleNavigation)
            .launchIn(lifecycleScope)
        permissionViewModel.navEvents
            .onEach(::handleNavigation)
            .launchIn(lifecycleScope)

        // This runs before the isInitialized check, so the configured values are in place when
        // that check happens.
        applyConfiguration(viewModel)

        // When the scanner is not initialized, the activity logs the problem and finishes without
        // attaching the view models. No result is set on this path.
        if (!viewModel.isInitialized()) {
            LoggerFactory.getLogger().e("TextDataScanner", "TextData scanning was not initialized: steps are empty!")
            finish()
            return
        }
        genericTextCameraView.attachViewModel(viewModel)
        genericTextCameraView.attachPermissionViewModel(permissionViewModel)
    }

    private fun applyConfiguration(model: TextDataScannerCameraViewModel) {
        configurationHelper.applyConfigurationValue(model, genericTextCameraView, model.scanner, this)
    }

    private fun handleNavigation(event: Event) {
        when (event) {
            is CommonNavigationEvent.Cancel -> {
                cancel()
            }
            is CommonNavigationEvent.InvalidLicense -> {
                cancelWithInvalidLicense()
            }
            is TextDataScannerNavigationEvent.TextDataScannerStepScanned -> {
                finishWithResult(event.stepResult)
            }
            is PermissionEvents.RequestCameraPermission -> {
                tryAskCameraPermission()
            }
            is PermissionEvents.ShowCameraPermissionSetting -> {
                activateCameraPermission()
            }
        }
    }

    fun finishWithResult(result: TextDataScannerStepResult) {
        setResult(RESULT_OK, buildResultIntent(result))
        finish()
    }

    private fun buildResultIntent(result: TextDataScannerStepResult): Intent {
        return Intent().apply {
            // The single step result is wrapped in a one-element array under the rtuResult key.
            putExtra("rtuResult", arrayOf(result))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only this request code refreshes the permission state, and any other code is
            // ignored.
            2726 -> {
                permissionViewModel.cameraPermissionChanged()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (!::factory.isInitialized) return
        permissionViewModel.checkPermission()
    }

    override fun onStop() {
        // Pauses scanning when the screen stops. This is skipped when the factory was never set,
        // because accessing viewModel would need it.
        if (::factory.isInitialized) viewModel.pause()
        super.onStop()
    }
}
