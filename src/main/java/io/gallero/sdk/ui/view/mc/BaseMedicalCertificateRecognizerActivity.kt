/*
 * Hosts the medical certificate camera screen. It reads an optional custom configuration from the
 * launching intent, inflates the camera layout, and wires the camera view to a scanning view model
 * and a permission view model. Navigation events from both view models go through one handler,
 * which cancels, returns a scan result to the caller or drives camera permission requests. Both
 * view models are created lazily from the lateinit factory, so factory must be assigned before
 * create runs.
 */
package io.gallero.sdk.ui.view.mc

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import model.MedicalCertificateResult
import medicalcertificate.MedicalCertificateScanner
import io.gallero.sdk.ui.result.ResultWrapper
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.PermissionEvents
import io.gallero.sdk.ui.view.base.PermissionViewModel
import io.gallero.sdk.ui.view.mc.configuration.MedicalCertificateRecognizerConfigurationHelper
import io.gallero.sdk.ui.view.mc.configuration.MedicalCertificateUserGuidanceStrings
import io.gallero.sdk.ui.view.mc.configuration.json.MedicalCertificateRecognizerJsonConfiguration
import io.gallero.sdk.ui.view.mc.configuration.json.MedicalCertificateScannerNativeConfiguration
import io.gallero.sdk.ui.view.mc.dialog.MedicalCertificateErrorDialog
import io.gallero.sdk.ui.view.mc.dialog.MedicalCertificateErrorDialogConfig
import io.gallero.sdk.ui.view.mc.dialog.MedicalCertificateErrorDialogInterface
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import io.gallero.sdk.barcode.BarcodeAutoSnappingController.AutoSnappingCallback

abstract class BaseMedicalCertificateRecognizerActivity :
    NFBaseActivity(),
    MedicalCertificateErrorDialogInterface {

    /**
     * Both lazy view model delegates read this on first access, and reading it before it is set
     * throws UninitializedPropertyAccessException.
     */
    lateinit var factory: ViewModelProvider.Factory
    private val configurationHelper = MedicalCertificateRecognizerConfigurationHelper()

    private lateinit var medicalCertificateErrorDialogConfig: MedicalCertificateErrorDialogConfig

    /**
     * Holds the dialog currently shown, or null; it is checked to avoid stacking a second dialog
     * and is used to dismiss the dialog when the flag turns false.
     */
    private var medicalCertificateErrorDialog: MedicalCertificateErrorDialog? = null

    private lateinit var mcCameraView: MedicalCertificateCameraView

    private val viewModel by viewModels<MedicalCertificateCameraViewModel> { factory }
    private val permissionViewModel by viewModels<PermissionViewModel> { factory }

    /**
     * Passes the view model, camera view, scanner and dialog config to the helper; the lateinit
     * dialog config throws here if readDefaultValues has not run yet.
     */
    private fun applyConfiguration(medicalCertificateScanner: MedicalCertificateScanner) {
        configurationHelper.applyConfigurationValue(
            viewModel = viewModel,
            cameraView = mcCameraView,
            rtuScanner = medicalCertificateScanner,
            activity = this,
            dialogConfig = medicalCertificateErrorDialogConfig,
        )
    }

    private fun handleNavigation(event: Event) {
        // Events from both view models share this handler; any event type not listed falls through
        // the when statement and is ignored.
        when (event) {
            is CommonNavigationEvent.Cancel -> cancel()
            is CommonNavigationEvent.InvalidLicense -> cancelWithInvalidLicense()
            is MedicalCertificateNavigationEvent.MedicalCertificateScanned -> processScannedResult(event.rtuResult)
            is PermissionEvents.RequestCameraPermission -> tryAskCameraPermission()
            is PermissionEvents.ShowCameraPermissionSetting -> activateCameraPermission()
        }
    }

    private fun processScannedResult(rtuResult: ResultWrapper<MedicalCertificateResult>) {
        // The caller reads the wrapped result from the "rtuResult" extra; setResult must come
        // before finish for the result to be delivered.
        val intent = Intent().apply { putExtra("rtuResult", rtuResult) }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Assigns the resource-based defaults that applyConfiguration is called after, so the dialog
     * config exists before the helper reads it.
     */
    private fun readDefaultValues() {
        medicalCertificateErrorDialogConfig = MedicalCertificateErrorDialogConfig(
            dialogTitle = getString(io.gallero.sdk.ui.mc.R.string.gallero_sdk_mc_error_title),
            dialogMessage = getString(io.gallero.sdk.ui.mc.R.string.gallero_sdk_mc_error_message),
            okButtonText = getString(io.gallero.sdk.ui.mc.R.string.gallero_sdk_mc_error_button),
            accentColor = Color.BLACK,
            isButtonFilled = false,
            filledButtonTextColor = Color.WHITE,
        )
        viewModel.hintValues =
            MedicalCertificateUserGuidanceStrings(
                startScanning = getString(io.gallero.sdk.ui.mc.R.string.gallero_sdk_mc_start_scanning),
                scanning = getString(io.gallero.sdk.ui.mc.R.string.gallero_sdk_mc_scanning),
                processing = getString(io.gallero.sdk.ui.mc.R.string.gallero_sdk_mc_processing),
                capturing = getString(io.gallero.sdk.ui.mc.R.string.gallero_sdk_mc_capturing),
            )
    }

    override fun create(savedInstanceState: Bundle?) {
        val customConfigurationBundle = intent.getBundleExtra("CUSTOM_CONFIGURATION")

        // The native entry is read only when the bundle holds a JSON configuration; a missing
        // bundle or JSON entry skips setConfiguration entirely, and the native entry may still be
        // null.
        customConfigurationBundle?.getParcelable<MedicalCertificateRecognizerJsonConfiguration>("CUSTOM_CONFIGURATION")
            ?.let {
                val nativeConfiguration =
                    customConfigurationBundle.getParcelable<MedicalCertificateScannerNativeConfiguration>(
                        "NATIVE_CUSTOM_CONFIGURATION",
                    )
                configurationHelper.setConfiguration(
                    jsonConfig = it,
                    nativeConfig = nativeConfiguration,
                )
            }

        setContentView(io.gallero.sdk.ui.mc.R.layout.gallero_sdk_activity_mc_camera)

        // The base onCreate runs only after the configuration is stored and the layout is set.
        super.onCreate(savedInstanceState)

        viewModel.navEvents.onEach(::handleNavigation).launchIn(lifecycleScope)
        permissionViewModel.navEvents.onEach(::handleNavigation).launchIn(lifecycleScope)

        // Copies each permission state into cameraOpened, so the scanning view model sees every
        // grant or denial.
        permissionViewModel.cameraPermissionGranted.onEach {
            viewModel.cameraOpened.value = it
        }.launchIn(lifecycleScope)

        viewModel.showErrorDialog.onEach { showDialog ->
            if (showDialog) {
                // Returns early when a dialog is already visible, so repeated true emissions don't
                // stack dialogs.
                if (true == medicalCertificateErrorDialog?.isVisible) {
                    return@onEach
                }
                medicalCertificateErrorDialog = MedicalCertificateErrorDialog.newInstance(medicalCertificateErrorDialogConfig)
                medicalCertificateErrorDialog?.show(
                    supportFragmentManager,
                    "ErrorDialog",
                )
            } else {
                // A false value dismisses any shown dialog and drops the reference, so the next
                // true value creates a fresh one.
                medicalCertificateErrorDialog?.dismiss()
                medicalCertificateErrorDialog = null
            }
        }.launchIn(lifecycleScope)

        // The non-null assertion throws if the layout has no view with this id.
        mcCameraView = findViewById<MedicalCertificateCameraView>(io.gallero.sdk.ui.mc.R.id.mcCameraView)!!
        mcCameraView.initCameraView(cameraUiSettings)
        mcCameraView.snappingCallback =
            object : AutoSnappingCallback {
                // Each auto snap is forwarded to the view model, and false is returned every time.
                override fun onAutoSnapping(): Boolean {
                    viewModel.onSnapping()
                    return false
                }
            }
        readDefaultValues()

        // Must follow readDefaultValues because the lateinit dialog config is read inside
        // applyConfiguration.
        applyConfiguration(viewModel.scanner)

        mcCameraView.attachViewModel(viewModel)
        mcCameraView.attachPermissionViewModel(permissionViewModel)
    }

    override fun onPause() {
        // The guard avoids touching the lazy view model, whose creation would throw, when factory
        // was never assigned; onResume uses the same guard.
        if (::factory.isInitialized) viewModel.pause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 2726 triggers a permission recheck; other codes reach only the base
        // class.
        if (requestCode == 2726) {
            permissionViewModel.cameraPermissionChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        if (::factory.isInitialized) permissionViewModel.checkPermission()
    }

    /**
     * Resets scanning through the view model and checks camera permission again.
     */
    override fun onRetry() {
        viewModel.onRetryClicked()
        permissionViewModel.checkPermission()
    }
}
