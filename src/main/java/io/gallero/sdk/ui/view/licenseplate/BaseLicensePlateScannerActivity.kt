/*
 * Runs the license plate scanning screen: it reads an optional configuration from the launching
 * intent, connects the camera view to two view models, and turns each scanned plate into a
 * confirmation dialog and then into the activity result. Navigation events from both view models
 * are collected in lifecycleScope and sent through handleNavigation. Camera permission state flows
 * from PermissionViewModel into the scanner view model's cameraOpened. In create, the
 * configuration, the camera view and the dialog config must all exist before applyConfiguration
 * runs. A confirmed plate finishes the activity with RESULT_OK, and a rejected plate restarts
 * scanning.
 */
package io.gallero.sdk.ui.view.licenseplate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import licenseplate.LicensePlateScanner
import io.gallero.sdk.ui.licenseplate.R
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.PermissionEvents
import io.gallero.sdk.ui.view.base.PermissionViewModel
import io.gallero.sdk.ui.view.licenseplate.configuration.LicensePlateScannerConfigurationHelper
import io.gallero.sdk.ui.view.licenseplate.configuration.json.LicensePlateScannerJsonConfiguration
import io.gallero.sdk.ui.view.licenseplate.configuration.json.LicensePlateScannerNativeConfiguration
import io.gallero.sdk.ui.view.licenseplate.dialog.LicensePlateConfirmationDialog
import io.gallero.sdk.ui.view.licenseplate.dialog.LicensePlateConfirmationDialogInterface
import io.gallero.sdk.ui.view.licenseplate.dialog.LicensePlateDialogConfig
import io.gallero.sdk.ui.view.licenseplate.entity.LicensePlateScannerResult
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

abstract class BaseLicensePlateScannerActivity : NFBaseActivity(), LicensePlateConfirmationDialogInterface {

  /**
   * Must be assigned before create first reads viewModel or permissionViewModel, because both
   * delegates resolve the factory only on first access.
   */
  lateinit var factory: ViewModelProvider.Factory

  private val configurationHelper = LicensePlateScannerConfigurationHelper()

  private val viewModel: LicensePlateScannerCameraViewModel by viewModels { factory }

  private val permissionViewModel: PermissionViewModel by viewModels { factory }

  private lateinit var licensePlateCameraView: LicensePlateCameraView

  private lateinit var confirmationDialogConfig: LicensePlateDialogConfig

  override fun create(savedInstanceState: Bundle?) {
    // The helper is configured only when the bundle holds a JSON configuration; the native
    // configuration may be null and is passed through unchanged.
    intent.getBundleExtra("CUSTOM_CONFIGURATION")?.let { bundle ->
      val jsonConfiguration =
        bundle.getParcelable<LicensePlateScannerJsonConfiguration>("CUSTOM_CONFIGURATION")
      if (jsonConfiguration != null) {
        val nativeConfiguration =
          bundle.getParcelable<LicensePlateScannerNativeConfiguration>("NATIVE_CUSTOM_CONFIGURATION")
        configurationHelper.setConfiguration(jsonConfiguration, nativeConfiguration)
      }
    }
    setContentView(R.layout.gallero_sdk_activity_license_plate_camera)
    super.onCreate(savedInstanceState)
    // Each collector runs in lifecycleScope, so it is cancelled when the activity is destroyed.
    viewModel.navEvents.onEach { handleNavigation(it) }.launchIn(lifecycleScope)
    permissionViewModel.navEvents.onEach { handleNavigation(it) }.launchIn(lifecycleScope)
    // Copies every permission value into viewModel.cameraOpened, so the scanner state follows the
    // permission state.
    permissionViewModel.cameraPermissionGranted.onEach {
      viewModel.cameraOpened.value = it
    }.launchIn(lifecycleScope)

    // The !! throws if the inflated layout has no view with this id.
    licensePlateCameraView = findViewById(R.id.licensePlateCameraView)!!
    licensePlateCameraView.initCameraView(cameraUiSettings)
    // Must be initialised before applyConfiguration, which receives this object; reading the
    // lateinit earlier would throw.
    confirmationDialogConfig = LicensePlateDialogConfig(
      dialogTitle = getString(R.string.license_plate_confirmation_dialog_title),
      dialogMessage = getString(R.string.license_plate_confirmation_dialog_message),
      confirmButtonText = getString(R.string.license_plate_confirmation_dialog_confirm),
      retryButtonText = getString(R.string.license_plate_confirmation_dialog_retry),
      accentColor = getColor(this, R.attr.license_plate_confirmation_dialog_accent_color),
      isButtonFilled = getBool(this, R.attr.license_plate_confirmation_dialog_confirm_button_filled),
      filledButtonTextColor = getColor(this, R.attr.license_plate_confirmation_dialog_confirm_button_filled_text_color)
    )
    // Runs before the view models are attached, so the configuration is in place when the view
    // starts observing.
    applyConfiguration(viewModel.scanner)
    licensePlateCameraView.attachViewModel(viewModel)
    licensePlateCameraView.attachPermissionViewModel(permissionViewModel)
  }

  private fun applyConfiguration(scanner: LicensePlateScanner) {
    configurationHelper.applyConfigurationValue(
      viewModel,
      licensePlateCameraView,
      scanner,
      confirmationDialogConfig,
      this
    )
  }

  private fun handleNavigation(event: Event) {
    // There is no else branch, so any other event type is ignored.
    when (event) {
      is CommonNavigationEvent.Cancel -> cancel()
      is CommonNavigationEvent.InvalidLicense -> cancelWithInvalidLicense()

      is LicensePlateNavigationEvent.LicensePlateScanned -> processScannedResult(event.rtuResult)

      is PermissionEvents.RequestCameraPermission -> tryAskCameraPermission()
      is PermissionEvents.ShowCameraPermissionSetting -> activateCameraPermission()
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Only the camera permission request code is handled; results for other codes are dropped.
    when (requestCode) {
      // camera permission request
      2726 -> permissionViewModel.cameraPermissionChanged()
    }
  }

  override fun onResume() {
    super.onResume()
    // Rechecks on every resume, for example after the user returns from the permission settings
    // opened by activateCameraPermission.
    permissionViewModel.checkPermission()
  }

  override fun onPause() {
    // The scanner is paused before the superclass pause runs.
    viewModel.pause()
    super.onPause()
  }

  private fun processScannedResult(result: LicensePlateScannerResult) {
    runOnUiThread {
      // The pending state is set before the dialog is shown, and both steps run on the UI thread.
      viewModel.onResultConfirmationPending()
      LicensePlateConfirmationDialog.newInstance(confirmationDialogConfig, result)
        .show(supportFragmentManager, CONFIRMATION_DIALOG_TAG)
    }
  }

  override fun onLicensePlateConfirmed(result: LicensePlateScannerResult) {
    // The caller reads the confirmed result from the "rtuResult" extra.
    setResult(Activity.RESULT_OK, buildResultIntent(result))
    finish()
  }

  override fun onLicensePlateRejected() {
    // Called when the user rejects the plate in the dialog; scanning resumes without finishing the
    // activity.
    viewModel.onRestartScanning()
  }

  private fun buildResultIntent(result: LicensePlateScannerResult): Intent {
    return Intent().apply {
      putExtra("rtuResult", result)
    }
  }

  /**
   * Resolves a theme attribute to a color resource id, then loads that color; getResourceId
   * returns 0 when the attribute does not reference a resource.
   */
  private fun getColor(context: Context, @AttrRes colorAttr: Int): Int {
    val typedArray = context.obtainStyledAttributes(intArrayOf(colorAttr))
    val colorResId = try {
      typedArray.getResourceId(0, 0)
    } finally {
      // Recycling in finally releases the TypedArray even if the read throws.
      typedArray.recycle()
    }
    return ContextCompat.getColor(context, colorResId)
  }

  /**
   * Same attribute-to-resource lookup as getColor, but it reads a boolean resource.
   */
  private fun getBool(context: Context, @AttrRes booleanAttr: Int): Boolean {
    val resources = context.resources
    val typedArray = context.obtainStyledAttributes(intArrayOf(booleanAttr))
    val boolResId = try {
      typedArray.getResourceId(0, 0)
    } finally {
      typedArray.recycle()
    }
    return resources.getBoolean(boolResId)
  }

  companion object {
    /**
     * Fragment manager tag for the confirmation dialog.
     */
    private const val CONFIRMATION_DIALOG_TAG = "LicensePlateConfirmationFragmentTAG"
  }
}
