/*
 * Runs the check-scanning camera screen. create reads an optional configuration bundle from the
 * intent, inflates the layout, subscribes to the view models' flows and then wires the camera view
 * to both view models. Navigation events from either view model go through handleNavigation, which
 * either finishes the activity with a result or starts a permission request. The permission view
 * model's granted state is copied into the camera view model's cameraOpened value. Both view
 * models are built through factory, so it must be assigned before create runs.
 */
package io.gallero.sdk.ui.view.check

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import check.CheckResult
import io.gallero.sdk.ui.check.R
import io.gallero.sdk.ui.check.databinding.GalleroSdkActivityCheckCameraBinding
import io.gallero.sdk.ui.result.ResultWrapper
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.PermissionEvents
import io.gallero.sdk.ui.view.base.PermissionViewModel
import io.gallero.sdk.ui.view.check.configuration.CheckRecognizerConfigurationHelper
import io.gallero.sdk.ui.view.check.configuration.CheckUserGuidanceStrings
import io.gallero.sdk.ui.view.check.configuration.json.CheckRecognizerJsonConfiguration
import io.gallero.sdk.ui.view.check.configuration.json.CheckScannerNativeConfiguration
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import io.gallero.sdk.barcode.BarcodeAutoSnappingController.AutoSnappingCallback as SnappingCallback

/**
 * Base class for the check recognizer activity that implements all common functionality.
 * Is not meant to be used directly.
 */
abstract class BaseCheckRecognizerActivity : NFBaseActivity() {

    /**
     * Both viewModels delegates read this factory when they are first accessed. onPause and
     * onResume check isInitialized because reading a view model while it is unset would throw.
     */
    lateinit var factory: ViewModelProvider.Factory

    private val configurationHelper = CheckRecognizerConfigurationHelper()

    private val viewModel: CheckCameraViewModel by viewModels { factory }
    private val permissionViewModel: PermissionViewModel by viewModels { factory }
    private lateinit var binding: GalleroSdkActivityCheckCameraBinding

    private fun applyConfiguration() {
        configurationHelper.applyConfigurationValue(viewModel, binding.checkCameraView, this)
    }

    override fun create(savedInstanceState: Bundle?) {
        // 1. Read scanner configuration
        intent.getBundleExtra("CUSTOM_CONFIGURATION")?.let {
            // If the JSON configuration is absent, the whole bundle is skipped, even when a native
            // configuration is present.
            val jsonConfiguration = it.getParcelable<CheckRecognizerJsonConfiguration>("CUSTOM_CONFIGURATION")
                ?: return@let
            // This may be null and is passed on as is.
            val nativeConfiguration = it.getParcelable<CheckScannerNativeConfiguration>("NATIVE_CUSTOM_CONFIGURATION")

            configurationHelper.setConfiguration(jsonConfiguration, nativeConfiguration)
        }

        // 2. Init UI
        super.onCreate(savedInstanceState)
        binding = GalleroSdkActivityCheckCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 3. Subscribe
        viewModel.navEvents.onEach {
            handleNavigation(it)
        }.launchIn(lifecycleScope)
        permissionViewModel.navEvents.onEach {
            handleNavigation(it)
        }.launchIn(lifecycleScope)

        permissionViewModel.cameraPermissionGranted.onEach {
            // cameraOpened follows every change in permission state, including a revoke.
            viewModel.cameraOpened.value = it
        }.launchIn(lifecycleScope)

        // 4. Init actual scanning view
        binding.checkCameraView.initCameraView(cameraUiSettings)

        binding.checkCameraView.snappingCallback = object : SnappingCallback {
            // Each auto-snap notification is forwarded to the view model, and the callback always
            // returns false.
            override fun onAutoSnapping(): Boolean {
                viewModel.onSnapping()
                return false
            }
        }

        // The default hints are set first, then the configuration is applied, and the view models
        // are attached last.
        readDefaultValues()
        applyConfiguration()
        binding.checkCameraView.attachViewModel(viewModel)
        binding.checkCameraView.attachPermissionViewModel(permissionViewModel)
    }

    private fun readDefaultValues() {
        // The four hint strings are passed in this order: start scanning, scanning, capturing and
        // processing.
        val hintValues = CheckUserGuidanceStrings(
            getString(R.string.gallero_sdk_check_start_scanning),
            getString(R.string.gallero_sdk_check_scanning),
            getString(R.string.gallero_sdk_check_capturing),
            getString(R.string.gallero_sdk_check_processing)
        )

        viewModel.hintValues = hintValues
    }

    private fun handleNavigation(event: Event) {
        // There is no else branch, so events of any other type are ignored.
        when (event) {
            is CommonNavigationEvent.Cancel -> {
                cancel()
            }
            is CommonNavigationEvent.InvalidLicense -> {
                cancelWithInvalidLicense()
            }
            is CheckNavigationEvent.CheckRecognized -> {
                processScannedResult(event.rtuResult)
            }
            is PermissionEvents.RequestCameraPermission -> {
                tryAskCameraPermission()
            }
            is PermissionEvents.ShowCameraPermissionSetting -> {
                activateCameraPermission()
            }
        }
    }

    override fun onPause() {
        if (::factory.isInitialized) viewModel.pause()
        super.onPause()
    }

    private fun processScannedResult(rtuResult: ResultWrapper<CheckResult>) {
        // The caller must read the result under the "rtuResult" extra key.
        val bundle = Intent().apply {
            putExtra("rtuResult", rtuResult)
        }
        // The OK result must be set before finish for the caller to receive it.
        setResult(Activity.RESULT_OK, bundle)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any other request code only reaches the super call.
        when (requestCode) {
            // Camera permission request code
            2726 ->
                permissionViewModel.cameraPermissionChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // The permission is rechecked on every resume, so a change made in system settings is
        // picked up on return.
        if (::factory.isInitialized) permissionViewModel.checkPermission()
    }
}
