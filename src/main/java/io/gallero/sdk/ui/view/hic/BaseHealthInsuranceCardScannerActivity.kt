/*
 * Shows the health insurance card camera screen. It reads an optional custom configuration from
 * the launching intent, inflates the camera layout and connects the camera view to two view models
 * built from a factory set from outside this class. Camera permission state decides whether the
 * camera is open. Navigation events from both view models go through one handler, which either
 * finishes with a recognition result, cancels, or asks for camera permission.
 */
package io.gallero.sdk.ui.view.hic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.ui.ehic.databinding.GalleroSdkActivityHicCameraBinding
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.PermissionEvents
import io.gallero.sdk.ui.view.base.PermissionViewModel
import io.gallero.sdk.ui.view.hic.configuration.HealthInsuranceCardScannerConfigurationHelper
import io.gallero.sdk.ui.view.hic.configuration.json.HealthInsuranceCardScannerJsonConfiguration
import io.gallero.sdk.ui.view.hic.configuration.json.HealthInsuranceCardScannerNativeConfiguration
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Suppress("LongMethod", "TooGenericExceptionCaught")
abstract class BaseHealthInsuranceCardScannerActivity : NFBaseActivity() {

    /**
     * Must be assigned before create runs, because the two lazy view model delegates call it on
     * first access. onStart and onStop check it first so they never read an unset lateinit.
     */
    lateinit var factory: ViewModelProvider.Factory

    val healthInsuranceCardCameraViewModel: HealthInsuranceCardCameraViewModel by viewModels { factory }

    val permissionViewModel: PermissionViewModel by viewModels { factory }

    private lateinit var binding : GalleroSdkActivityHicCameraBinding

    internal val configHelper = HealthInsuranceCardScannerConfigurationHelper()

    override fun create(bundle: Bundle?) {

        // The configuration goes to the helper before the layout exists. A missing JSON
        // configuration leaves the helper untouched, while the native configuration is optional
        // and is passed even when it is null.
        val customConfigBundle = intent.getBundleExtra("CUSTOM_CONFIGURATION")
        customConfigBundle?.let {
            val jsonConfig = customConfigBundle.getParcelable<HealthInsuranceCardScannerJsonConfiguration>("CUSTOM_CONFIGURATION")
            if (jsonConfig != null) {
                val nativeConfig = customConfigBundle.getParcelable<HealthInsuranceCardScannerNativeConfiguration>("NATIVE_CUSTOM_CONFIGURATION")
                configHelper.setConfiguration(jsonConfig, nativeConfig)
            }
        }

        super.onCreate(bundle)
        binding = GalleroSdkActivityHicCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.hicCameraView.initCameraView(cameraUiSettings)

        // Camera is opened only while the permission is granted
        permissionViewModel.cameraPermissionGranted.onEach {
            // Every emitted value is copied into cameraOpened, so losing permission closes the
            // camera just as gaining it opens the camera.
            healthInsuranceCardCameraViewModel.cameraOpened.value = it
        }.launchIn(lifecycleScope)

        // NAVIGATION:
        healthInsuranceCardCameraViewModel.navEvents.onEach {
            // Both view models send their events into the same handler, each collected for the
            // activity's lifecycle.
            handleNavigation(it)
        }.launchIn(lifecycleScope)
        permissionViewModel.navEvents.onEach {
            handleNavigation(it)
        }.launchIn(lifecycleScope)

        // Configuration values are applied once the view models exist and before the camera view
        // is attached to them.
        configHelper.applyConfigurationValue(binding, healthInsuranceCardCameraViewModel)

        binding.hicCameraView.attachViewModel(healthInsuranceCardCameraViewModel)
        binding.hicCameraView.attachPermissionViewModel(permissionViewModel)
    }

    private fun buildResultIntent(healthInsuranceCardRecognitionResult: HealthInsuranceCardRecognitionResult): Intent {
        val intent = Intent()
        // The caller receives the recognition result under the "rtuResult" extra, together with
        // RESULT_OK.
        intent.putExtra("rtuResult", healthInsuranceCardRecognitionResult)
        return intent
    }

    private fun finishWithResult(
        result: HealthInsuranceCardRecognitionResult
    ) {
        setResult(Activity.RESULT_OK, buildResultIntent(result))
        finish()
    }

    private fun handleNavigation(event: Event) {

        when {
            // An event that matches none of these branches is ignored.
            event == CommonNavigationEvent.Cancel -> cancel()
            event is EhicNavigationEvent.HealthInsuranceCardScanned -> finishWithResult(
                event.healthInsuranceCardRecognitionResult
            )
            event == CommonNavigationEvent.InvalidLicense -> cancelWithInvalidLicense()
            event == PermissionEvents.RequestCameraPermission  -> tryAskCameraPermission()
            event == PermissionEvents.ShowCameraPermissionSetting -> activateCameraPermission()
        }
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for this request code refresh the permission state. Results for any other
        // code are left to the superclass.
        if (requestCode == 2726) {
            permissionViewModel.cameraPermissionChanged()
        }
    }

   override fun onStart() {
        super.onStart()
        // Permission is checked again each time the activity starts, so a change made while the
        // screen was hidden is picked up.
        if (::factory.isInitialized) permissionViewModel.checkPermission()
    }

    override fun onStop() {
        // The camera view model is paused before the superclass stops the activity.
        if (::factory.isInitialized) healthInsuranceCardCameraViewModel.pause()
        super.onStop()
    }
}
