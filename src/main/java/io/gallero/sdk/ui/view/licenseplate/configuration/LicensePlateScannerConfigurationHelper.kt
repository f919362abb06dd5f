/*
 * Applies a stored license plate scanner configuration to the camera view, its view model, the
 * scanner and the confirmation dialog settings. setConfiguration only stores a JSON configuration
 * and a native configuration, and applyConfigurationValue later reads them back. It walks the
 * parameters yielded by the JSON configuration's iterator, and each one sets a matching view
 * property, view model flag, scanner option or dialog field. It then walks the native parameters.
 * If applyConfigurationValue runs before setConfiguration, both lists are empty and nothing
 * changes.
 */
package io.gallero.sdk.ui.view.licenseplate.configuration

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import licenseplate.LicensePlateScanner
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.licenseplate.R
import io.gallero.sdk.ui.view.camera.configuration.json.toSdk as toCameraSdk
import io.gallero.sdk.ui.view.licenseplate.LicensePlateCameraView
import io.gallero.sdk.ui.view.licenseplate.LicensePlateScannerCameraViewModel
import io.gallero.sdk.ui.view.licenseplate.configuration.json.LicensePlateScannerJsonConfiguration
import io.gallero.sdk.ui.view.licenseplate.configuration.json.LicensePlateScannerNativeConfiguration
import io.gallero.sdk.ui.view.licenseplate.configuration.json.LicensePlateScannerNativeParam
import io.gallero.sdk.ui.view.licenseplate.configuration.json.LicensePlateScannerParameter
import io.gallero.sdk.ui.view.licenseplate.configuration.json.iterator
import io.gallero.sdk.ui.view.licenseplate.configuration.json.toSdk as toLicensePlateSdk
import io.gallero.sdk.ui.view.licenseplate.dialog.LicensePlateDialogConfig
import kotlin.math.roundToInt

/**
 * Keeps the two configurations between the call that stores them and the call that applies them,
 * so one instance can be configured once and applied to a freshly created view.
 */
class LicensePlateScannerConfigurationHelper {
    /**
     * Stays null until setConfiguration is called. While null, applyConfigurationValue treats the
     * parameter list as empty.
     */
    private var config: LicensePlateScannerJsonConfiguration? = null
    /**
     * Native settings that are not part of the JSON configuration. They are read after the JSON
     * ones.
     */
    private var nativeConfig: LicensePlateScannerNativeConfiguration? = null

    /**
     * Each listed parameter's value is dereferenced with !!, so the configuration is expected to
     * hold a non-null value for every parameter its iterator yields. A null value throws
     * NullPointerException partway through, leaving the earlier parameters already applied.
     */
    internal fun applyConfigurationValue(
        viewModel: LicensePlateScannerCameraViewModel,
        view: LicensePlateCameraView,
        licensePlateScanner: LicensePlateScanner,
        confirmationDialogConfig: LicensePlateDialogConfig,
        context: Context
    ) {
        val binding = view.binding
        // A null configuration becomes an empty list, so the loop below does nothing.
        val list = config?.iterator ?: emptyList()
        val nativeList = nativeConfig?.iterator ?: emptyList()
        for (parameter in list) {
            when(parameter) {
                LicensePlateScannerParameter.TopBarBackgroundColor -> {
                    val colorValue = config?.topBarBackgroundColor!!.toSdk()
                    // The context must be an Activity here; any other Context makes the cast throw
                    // ClassCastException.
                    val window = (context as Activity).window
                    // Android only paints statusBarColor when the window draws its own system bar
                    // backgrounds, so the flag is added before the color is set.
                    window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window?.statusBarColor = colorValue
                    // Bright top bar: use dark status bar icons
                    if (ColorUtils.calculateLuminance(colorValue) > 0.5) {
                        // This assigns the whole visibility flag set, which replaces any other
                        // flags already there. For example, white has luminance 1.0 and gets dark
                        // icons, while black (0.0) leaves the current flags untouched.
                        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }

                    binding.cameraTopToolbar.setBackgroundColor(colorValue)
                    view.permissionBinding.cameraPermissionView.setBackgroundColor(colorValue)
                }

                // Both parameters share one branch and read both values, so the result is the same
                // whichever one triggers it. If both are listed, the branch simply runs twice. A
                // parameter that is not listed falls back to the SDK's resource color.
                LicensePlateScannerParameter.TopBarButtonsActiveColor,
                LicensePlateScannerParameter.TopBarButtonsInactiveColor ->
                {
                    val activeColor = if (list.contains(LicensePlateScannerParameter.TopBarButtonsActiveColor)) {
                        config?.topBarButtonsActiveColor!!.toSdk()
                    } else {
                        ContextCompat.getColor(view.context, R.color.gallero_sdk_colorAccent)
                    }

                    val inactiveColor = if (list.contains(LicensePlateScannerParameter.TopBarButtonsInactiveColor)) {
                        config?.topBarButtonsInactiveColor!!.toSdk()
                    } else {
                        ContextCompat.getColor(view.context, R.color.gallero_sdk_camera_tool_button_color_inactive)
                    }

                    // The first matching state set wins. A pressed button takes the active color
                    // even when unchecked, a checked one takes active, and an unchecked, unpressed
                    // one takes inactive.
                    val colorStateList = ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_pressed),
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf(-android.R.attr.state_checked)
                        ),
                        intArrayOf(activeColor, activeColor, inactiveColor))

                    binding.flashIcon.setColorFilter(colorStateList)
                    binding.cancelView.setColorFilter(colorStateList, activeColor)
                    // The permission screen has no checked state, so its text, button and icon use
                    // only the active color.
                    view.permissionBinding.cameraPermissionDescription.setTextColor(activeColor)
                    view.permissionBinding.enableCameraBtn.setTextColor(activeColor)
                    view.permissionBinding.cameraPermissionIcon.setColorFilter(activeColor)
                }

                LicensePlateScannerParameter.CameraOverlayColor ->
                    binding.finderOverlay.overlayColor = config?.cameraOverlayColor!!.toSdk()

                LicensePlateScannerParameter.FinderTextHintColor ->
                    view.descriptionBinding.finderDescription.setTextColor(config?.finderTextHintColor!!.toSdk())

                LicensePlateScannerParameter.FinderLineColor ->
                    binding.finderOverlay.strokeColor = config?.finderLineColor!!.toSdk()

                // The configured width is taken in dp and converted to whole pixels. The value is
                // first truncated to an integer, so 1.5 dp becomes 1. For example, 2 dp at density
                // 2.625 gives 5.25, which rounds to 5 px.
                LicensePlateScannerParameter.FinderLineWidth -> {
                    val finderOverlay = binding.finderOverlay
                    val finderContext = finderOverlay.context
                    finderOverlay.strokeWidth = (
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            config?.finderLineWidth!!.toInt().toFloat(),
                            finderContext.resources.displayMetrics
                        ).roundToInt()
                    ).toFloat()
                }

                LicensePlateScannerParameter.FlashEnabled ->
                    viewModel.setFlashEnabled(config?.flashEnabled!!)

                LicensePlateScannerParameter.CameraPreviewMode ->
                    view.setCameraPreviewMode(config?.cameraPreviewMode!!.toCameraSdk())

                LicensePlateScannerParameter.UseButtonsAllCaps -> {
                    // The same flag is applied to the permission screen button and the cancel
                    // view, so both stay consistent.
                    val allCaps = config?.useButtonsAllCaps!!
                    view.permissionBinding.enableCameraBtn.isAllCaps = allCaps
                    binding.cancelView.isAllCaps = allCaps
                }

                LicensePlateScannerParameter.CancelButtonTitle ->
                    binding.cancelView.setText(config?.cancelButtonTitle!!)

                LicensePlateScannerParameter.FinderTextHint ->
                    view.descriptionBinding.finderDescription.text = config?.finderTextHint

                // These two limits go straight to the scanner; no range check is done here.
                LicensePlateScannerParameter.MinNumberOfRequiredFramesWithEqualRecognitionResult ->
                    licensePlateScanner.setMinRequiredFrames(config?.minNumberOfRequiredFramesWithEqualRecognitionResult!!)

                LicensePlateScannerParameter.MaximumNumberOfAccumulatedFrames ->
                    licensePlateScanner.setMaxAccumulatedFrames(config?.maximumNumberOfAccumulatedFrames!!)

                LicensePlateScannerParameter.EnableCameraButtonTitle ->
                    view.permissionBinding.enableCameraBtn.text = config?.enableCameraButtonTitle

                LicensePlateScannerParameter.EnableCameraExplanationText ->
                    view.permissionBinding.cameraPermissionDescription.text =
                        config?.enableCameraExplanationText

                LicensePlateScannerParameter.OrientationLockMode ->
                    config?.orientationLockMode!!.toCameraSdk()?.let { view.setCameraOrientationMode(it) }

                LicensePlateScannerParameter.SignificantShakeDelay ->
                    view.setSignificantShakeDelay(config?.significantShakeDelay!!)

                LicensePlateScannerParameter.TouchToFocusEnabled ->
                    view.binding.galleroCameraView.setAutoFocusOnTouch(config?.touchToFocusEnabled!!)

                LicensePlateScannerParameter.CameraModule -> view.setCameraModule(config?.cameraModule!!.toCameraSdk())

                LicensePlateScannerParameter.ScanStrategy ->
                    licensePlateScanner.setScanStrategy(config?.scanStrategy!!.toLicensePlateSdk())

                LicensePlateScannerParameter.ConfirmationDialogTitle ->
                    confirmationDialogConfig.dialogTitle = config?.confirmationDialogTitle!!

                LicensePlateScannerParameter.ConfirmationDialogMessage ->
                    confirmationDialogConfig.dialogMessage = config?.confirmationDialogMessage!!

                LicensePlateScannerParameter.ConfirmationDialogConfirmButtonTitle ->
                    confirmationDialogConfig.confirmButtonText = config?.confirmationDialogConfirmButtonTitle!!

                LicensePlateScannerParameter.ConfirmationDialogRetryButtonTitle ->
                    confirmationDialogConfig.retryButtonText = config?.confirmationDialogRetryButtonTitle!!

                LicensePlateScannerParameter.ConfirmationDialogAccentColor ->
                    confirmationDialogConfig.accentColor = config?.confirmationDialogAccentColor!!.toSdk()

                LicensePlateScannerParameter.ConfirmationDialogConfirmButtonFilled ->
                    confirmationDialogConfig.isButtonFilled = config?.confirmationDialogConfirmButtonFilled!!

                LicensePlateScannerParameter.ConfirmationDialogConfirmButtonFilledTextColor ->
                    confirmationDialogConfig.filledButtonTextColor = config?.confirmationDialogConfirmButtonFilledTextColor!!.toSdk()

                LicensePlateScannerParameter.ReplaceCancelButtonWithIcon -> {
                    // Only true swaps in the back arrow. False keeps whatever the cancel view
                    // already shows, including its title.
                    if (config?.replaceCancelButtonWithIcon!!) {
                        binding.cancelView.setImageDrawableResource(R.drawable.gallero_arrow_back_24)
                    }
                }

                else -> {}
            }
        }

        // Native parameters run after the JSON ones, so a CancelButtonIcon replaces the arrow set
        // by ReplaceCancelButtonWithIcon.
        for (nativeParameter in nativeList) {
            when (nativeParameter) {
                is LicensePlateScannerNativeParam.CancelButtonIcon -> {
                    binding.cancelView.setImageDrawableResource(nativeParameter.value)
                }
            }
        }
    }

    /**
     * Stores the configurations without touching any view. Changes appear only on the next
     * applyConfigurationValue call, and passing null clears a previously stored configuration.
     */
    fun setConfiguration(
        config: LicensePlateScannerJsonConfiguration?,
        nativeConfig: LicensePlateScannerNativeConfiguration?
    ) {
        this.config = config
        this.nativeConfig = nativeConfig
    }
}
