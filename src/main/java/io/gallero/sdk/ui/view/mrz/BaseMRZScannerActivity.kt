/*
 * Hosts an MRZ camera screen that reads an optional custom configuration from the launching
 * intent, inflates the camera layout, wires two view models to the camera view and returns a
 * scanned document to the caller. Navigation events from both view models go through
 * handleNavigation, which turns them into a cancel, a result, a license cancel or a permission
 * request. Camera permission state is copied into the camera view model's cameraOpened flag.
 * Permission is checked again in onStart, and onStop releases the sound and pauses the camera view
 * model.
 */
package io.gallero.sdk.ui.view.mrz

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import io.gallero.mrzscanner.model.MRZGenericDocument
import io.gallero.sdk.ui.mrz.databinding.GalleroSdkActivityMrzCameraBinding
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.PermissionEvents
import io.gallero.sdk.ui.view.base.PermissionViewModel
import io.gallero.sdk.ui.view.mrz.configuration.MRZScannerConfigurationHelper
import io.gallero.sdk.ui.view.mrz.configuration.json.MrzScannerJsonConfiguration
import io.gallero.sdk.ui.view.mrz.configuration.json.MrzScannerNativeConfiguration
import io.gallero.sdk.util.snap.SoundController
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

abstract class BaseMRZScannerActivity : NFBaseActivity() {
    private lateinit var binding: GalleroSdkActivityMrzCameraBinding
    /**
     * Must be assigned before create runs, because both view-model delegates read it on first
     * access.
     */
    lateinit var factory: ViewModelProvider.Factory
    private val mrzCameraViewModel: MrzCameraViewModel by viewModels { factory }

    private val permissionViewModel: PermissionViewModel by viewModels { factory }

    private val soundController by lazy { SoundController(this) }

    private val configHelper = MRZScannerConfigurationHelper()

    override fun create(savedInstanceState: Bundle?) {
        // get custom configuration
        val config = intent.getBundleExtra("CUSTOM_CONFIGURATION")
        // Configuration is applied only when both the bundle and its JSON configuration are
        // present; the native part may still be null.
        if (config != null) {
            val jsonConfiguration: MrzScannerJsonConfiguration? = config.getParcelable("CUSTOM_CONFIGURATION")
            if (jsonConfiguration != null) {
                val nativeConfiguration: MrzScannerNativeConfiguration? =
                    config.getParcelable("NATIVE_CUSTOM_CONFIGURATION")
                configHelper.setConfiguration(jsonConfiguration, nativeConfiguration)
            }
        }

        binding = GalleroSdkActivityMrzCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.onCreate(savedInstanceState)

        // init camera
        binding.mrzCameraView.initCameraView(cameraUiSettings)

        // scanner viewModels binding
        permissionViewModel.cameraPermissionGranted
            .onEach { mrzCameraViewModel.cameraOpened.value = it }
            .launchIn(lifecycleScope)


        // Both event streams are collected in lifecycleScope, so collection ends when the activity
        // is destroyed.
        mrzCameraViewModel.navEvents
            .onEach(::handleNavigation)
            .launchIn(lifecycleScope)

        permissionViewModel.navEvents
            .onEach(::handleNavigation)
            .launchIn(lifecycleScope)

        // Runs after the intent configuration was stored above, and before the beep setting is
        // read from the helper.
        configHelper.applyConfiguration(this, binding, mrzCameraViewModel)

        soundController.setBeepEnabled(configHelper.playSuccessBeep)

        // ui binding
        binding.mrzCameraView.attachViewModel(mrzCameraViewModel)
        binding.mrzCameraView.attachPermissionViewModel(permissionViewModel)
    }

    /**
     * Any event that matches no branch is ignored.
     */
    private fun handleNavigation(it: Event) {
        when (it) {
            CommonNavigationEvent.Cancel -> {
                cancel()
            }
            is MrzNavigationEvent.MrzScanned -> {
                finishWithResult(it.mrzRecognitionResult)
            }
            CommonNavigationEvent.InvalidLicense -> {
                cancelWithInvalidLicense()
            }
            PermissionEvents.RequestCameraPermission -> {
                tryAskCameraPermission()
            }
            PermissionEvents.ShowCameraPermissionSetting -> {
                activateCameraPermission()
            }
        }
    }

    /**
     * Setting the result and finishing wait for the beep-finished callback, so the screen stays
     * open while the sound plays.
     */
    private fun finishWithResult(rtuResult: MRZGenericDocument) {
        soundController.setOnBeepFinishedCallback {
            setResult(Activity.RESULT_OK, buildResultIntent(rtuResult))
            finish()
        }
        soundController.playBeep()
    }

    private fun buildResultIntent(mrzRecognitionResult: MRZGenericDocument): Intent {
        val result = Intent()
        // Callers read the scanned document from the "rtuResult" extra.
        result.putExtra("rtuResult", mrzRecognitionResult)
        return result
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 2726 makes the permission view model re-evaluate; other codes go to
        // super alone.
        if (requestCode == 2726) {
            permissionViewModel.cameraPermissionChanged()
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, including a return to this screen from another one.
        permissionViewModel.checkPermission()
    }

    override fun onStop() {
        // Runs on every stop, before super.onStop.
        soundController.release()
        mrzCameraViewModel.pause()
        super.onStop()
    }
}
