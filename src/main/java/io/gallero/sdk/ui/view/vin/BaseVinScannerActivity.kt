/*
 * Hosts the VIN scanner screen. It reads an optional custom configuration from the launching
 * intent, inflates the camera view and applies the configuration to it. It then routes the
 * navigation events of both view models through one handler. A scanned VIN finishes the activity
 * with an OK result. Both view models are created lazily from factory, so factory must be assigned
 * before create runs.
 */
package io.gallero.sdk.ui.view.vin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.PermissionEvents
import io.gallero.sdk.ui.view.base.PermissionViewModel
import io.gallero.sdk.ui.view.vin.configuration.VinScannerConfigurationHelper
import io.gallero.sdk.ui.view.vin.configuration.json.VinScannerJsonConfiguration
import io.gallero.sdk.ui.view.vin.configuration.json.VinScannerNativeConfiguration
import io.gallero.sdk.ui.vin.databinding.GalleroSdkActivityVinScannerBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import vin.scanner.VinScanResult

abstract class BaseVinScannerActivity : NFBaseActivity() {

    private val configurationHelper = VinScannerConfigurationHelper()

    /**
     * Both viewModels delegates read this on their first access; onStart and onStop skip their
     * work while it is unassigned.
     */
    lateinit var factory: ViewModelProvider.Factory

    protected val viewModel: VinScannerViewModel by viewModels { factory }
    private val permissionViewModel: PermissionViewModel by viewModels { factory }

    private lateinit var binding: GalleroSdkActivityVinScannerBinding

    private lateinit var vinScannerCameraView: VinScannerCameraView

    override fun create(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The outer bundle holds the JSON configuration and the native configuration under
        // separate keys. The native part is applied only when a JSON configuration is present and
        // may itself be null.
        val customConfigsBundle = intent.getBundleExtra("CUSTOM_CONFIGURATION")
        customConfigsBundle?.let {
            val customConfig = it.getParcelable<VinScannerJsonConfiguration>("CUSTOM_CONFIGURATION")
            customConfig?.let {
                val customNativeConfig = customConfigsBundle.getParcelable<VinScannerNativeConfiguration>("NATIVE_CUSTOM_CONFIGURATION")
                configurationHelper.setConfiguration(customConfig, customNativeConfig)
            }
        }
        binding = GalleroSdkActivityVinScannerBinding.inflate(layoutInflater)

        vinScannerCameraView = binding.vinScannerCameraView
        vinScannerCameraView.initCameraView(cameraUiSettings)

        setContentView(binding.root)

        // Permission state drives cameraOpened. Collection runs in lifecycleScope and so stops
        // when the activity is destroyed.
        permissionViewModel.cameraPermissionGranted
            .onEach { viewModel.cameraOpened.value = it }
            .launchIn(lifecycleScope)

        viewModel.navEvents
            .onEach { event -> handleNavigation(event) }
            .launchIn(lifecycleScope)

        // Events from both view models share handleNavigation, so scan, permission, licence and
        // cancel events are handled in one place.
        permissionViewModel.navEvents
            .onEach { event -> handleNavigation(event) }
            .launchIn(lifecycleScope)

        // This must come after vinScannerCameraView is assigned, because the helper receives the
        // view along with the view model, its scanner and this activity.
        applyConfiguration(viewModel)

        vinScannerCameraView.attachViewModel(viewModel)
        vinScannerCameraView.attachPermissionViewModel(permissionViewModel)
    }

    private fun applyConfiguration(model: VinScannerViewModel) {
        configurationHelper.applyConfigurationValue(model, vinScannerCameraView, model.scanner, this@BaseVinScannerActivity)
    }

    private fun buildResultIntent(result: VinScanResult) : Intent {
        val vinScannerResult = Intent()
        // The caller reads the scan result from the extra named "rtuResult".
        vinScannerResult.putExtra("rtuResult", result)
        return vinScannerResult
    }

    private fun finishWithResult(result: VinScanResult) {
        setResult(Activity.RESULT_OK, buildResultIntent(result))
        finish()
    }

    private fun handleNavigation(event: Event) {
        // The when has no else branch, so any other event type is ignored.
        when(event) {
            is VinScannerNavigationEvent.VinScanned -> finishWithResult(event.result)
            is PermissionEvents.RequestCameraPermission -> tryAskCameraPermission()
            is PermissionEvents.ShowCameraPermissionSetting -> activateCameraPermission()
            is CommonNavigationEvent.InvalidLicense -> cancelWithInvalidLicense()
            is CommonNavigationEvent.Cancel -> cancel()
        }
    }

    override fun onStart() {
        super.onStart()
        // This avoids touching the lazy permissionViewModel before factory has been assigned.
        if (!::factory.isInitialized) return
        permissionViewModel.checkPermission()
    }

    override fun onStop() {
        // Scanning is paused whenever the activity stops being visible, provided the view model
        // can be created.
        if (::factory.isInitialized) viewModel.pause()
        super.onStop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 2726 is forwarded as a camera permission change; other codes are left
        // to the superclass call above.
        if (requestCode == 2726) {
            permissionViewModel.cameraPermissionChanged()
        }
    }
}
