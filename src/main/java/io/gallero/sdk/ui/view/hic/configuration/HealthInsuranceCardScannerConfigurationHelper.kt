/*
 * Applies a stored scanner configuration to the health insurance card camera screen and its view
 * model. setConfiguration must be called first to store the JSON and native configurations.
 * applyConfigurationValue then walks the parameter lists that getIterator returns for each one,
 * and writes each listed value onto views reached through the sub-bindings of hicCameraView. JSON
 * parameters are applied before native ones, so a native cancel icon is set after any icon chosen
 * by ReplaceCancelButtonWithIcon. If no configuration was stored, both lists are empty and nothing
 * is changed.
 */
package io.gallero.sdk.ui.view.hic.configuration

import android.app.Activity
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.WindowManager

import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.view.camera.configuration.json.toSdk
import io.gallero.sdk.ui.ehic.R
import io.gallero.sdk.ui.ehic.databinding.GalleroSdkActivityHicCameraBinding
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardCameraViewModel
import io.gallero.sdk.ui.view.hic.configuration.json.HealthInsuranceCardScannerJsonConfiguration
import io.gallero.sdk.ui.view.hic.configuration.json.HealthInsuranceCardScannerNativeConfiguration
import io.gallero.sdk.ui.view.hic.configuration.json.HealthInsuranceCardScannerNativeParam
import io.gallero.sdk.ui.view.hic.configuration.json.HealthInsuranceCardScannerParameter
import io.gallero.sdk.ui.view.hic.configuration.json.getIterator

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import kotlin.math.roundToInt

internal class HealthInsuranceCardScannerConfigurationHelper {
    /**
     * Stays null until setConfiguration is called. applyConfigurationValue reads this field and
     * nativeConfig at the moment it runs.
     */
    private var config: HealthInsuranceCardScannerJsonConfiguration? = null
    private var nativeConfig: HealthInsuranceCardScannerNativeConfiguration? = null

    /**
     * Each branch force-unwraps its config property with !!, so every key returned by getIterator
     * must have a non-null value. A listed key whose value is null throws NullPointerException.
     */
    fun applyConfigurationValue(binding: GalleroSdkActivityHicCameraBinding, viewModel: HealthInsuranceCardCameraViewModel) = with(binding) {
        // A null configuration falls back to an empty list, so the loops below do nothing for it.
        val params = config?.getIterator() ?: emptyList()
        val nativeParams = nativeConfig?.getIterator() ?: emptyList()

        for (key in params) {
            when (key) {
                HealthInsuranceCardScannerParameter.CameraModule -> {
                    hicCameraView.setCameraModule(config?.cameraModule!!.toSdk())
                }
                HealthInsuranceCardScannerParameter.CameraOverlayColor -> {
                    hicCameraView.cameraBinding.finderOverlay.overlayColor = config?.cameraOverlayColor!!.toSdk()
                }
                HealthInsuranceCardScannerParameter.CancelButtonTitle -> {
                    hicCameraView.cameraBinding.cancelView.text = config?.cancelButtonTitle!!
                }
                HealthInsuranceCardScannerParameter.DetectionStatusFailedDetectionText -> {
                    hicCameraView.detectionStatusFailedDetectionText = config?.detectionStatusFailedDetectionText!!
                }
                HealthInsuranceCardScannerParameter.DetectionStatusFailedValidationText -> {
                    hicCameraView.detectionStatusFailedValidationText = config?.detectionStatusFailedValidationText!!
                }
                HealthInsuranceCardScannerParameter.DetectionStatusSuccessText -> {
                    hicCameraView.detectionStatusSuccessText = config?.detectionStatusSuccessText!!
                }
                HealthInsuranceCardScannerParameter.EnableCameraButtonTitle -> {
                    hicCameraView.permissionBinding.enableCameraBtn.text = config?.enableCameraButtonTitle!!
                }
                HealthInsuranceCardScannerParameter.EnableCameraExplanationText -> {
                    hicCameraView.permissionBinding.cameraPermissionDescription.text = config?.enableCameraExplanationText!!
                }
                HealthInsuranceCardScannerParameter.FinderLineColor -> {
                    hicCameraView.cameraBinding.finderOverlay.strokeColor = config?.finderLineColor!!.toSdk()
                }
                HealthInsuranceCardScannerParameter.FinderLineWidth -> {
                    // Example: a width of 2.7 becomes 2. At a density of 2.625 that is 5.25 px,
                    // which is rounded to a stroke of 5 px.
                    val context = hicCameraView.cameraBinding.finderOverlay.context
                    // line width is given in dp and truncated to whole dp before conversion
                    hicCameraView.cameraBinding.finderOverlay.strokeWidth = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        config?.finderLineWidth!!.toInt().toFloat(),
                        context.resources.displayMetrics
                    ).roundToInt().toFloat()
                }
                HealthInsuranceCardScannerParameter.FinderTextHint -> {
                    val finderTextHint = config?.finderTextHint!!
                    hicCameraView.descriptionBinding.finderDescription.text = finderTextHint
                    // The hint is also stored as the default detection status text, so the view
                    // can show it when no success or failure text applies.
                    hicCameraView.detectionStatusDefaultText = finderTextHint
                }
                HealthInsuranceCardScannerParameter.FinderTextHintColor -> {
                    hicCameraView.descriptionBinding.finderDescription.setTextColor(config?.finderTextHintColor!!.toSdk())
                }
                HealthInsuranceCardScannerParameter.FlashEnabled -> {
                    viewModel.setFlashEnabled(config?.flashEnabled!!)
                }
                HealthInsuranceCardScannerParameter.OrientationLockMode -> {
                    // toSdk can return null here. In that case the camera orientation mode is left
                    // unchanged.
                    config?.orientationLockMode!!.toSdk()?.let {
                        hicCameraView.setCameraOrientationMode(it)
                    }
                }
                HealthInsuranceCardScannerParameter.TopBarBackgroundColor -> {
                    val backgroundColor = config?.topBarBackgroundColor!!.toSdk()
                    // The cast requires the view's context to be an Activity. Any other context
                    // throws ClassCastException.
                    val window = (hicCameraView.context as Activity).window
                    window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window?.statusBarColor = backgroundColor
                    // Example: white has luminance 1.0, so it gets a light status bar with dark
                    // icons. Black has luminance 0, so the flag is left as it was. This assignment
                    // replaces every other systemUiVisibility flag rather than adding to them.
                    if (ColorUtils.calculateLuminance(backgroundColor) > 0.5) {
                        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    hicCameraView.cameraBinding.cameraTopToolbar.setBackgroundColor(backgroundColor)
                    hicCameraView.permissionBinding.cameraPermissionView.setBackgroundColor(backgroundColor)
                }
                // Both keys share this branch. When both are listed, the branch runs twice and
                // produces the same result each time. A color that is not listed falls back to the
                // SDK color resource.
                HealthInsuranceCardScannerParameter.TopBarButtonsActiveColor,
                HealthInsuranceCardScannerParameter.TopBarButtonsInactiveColor -> {
                    val tintColorActive = if (params.contains(HealthInsuranceCardScannerParameter.TopBarButtonsActiveColor))
                        config?.topBarButtonsActiveColor!!.toSdk()
                    else
                        ContextCompat.getColor(binding.hicCameraView.context, R.color.gallero_sdk_colorAccent)
                    val tintColorInactive = if (params.contains(HealthInsuranceCardScannerParameter.TopBarButtonsInactiveColor))
                        config?.topBarButtonsInactiveColor!!.toSdk()
                    else
                        ContextCompat.getColor(binding.hicCameraView.context, R.color.gallero_sdk_camera_tool_button_color_inactive)
                    // A ColorStateList uses the first spec that matches the view's state. Pressed
                    // therefore wins over checked, and any view that is not checked gets the
                    // inactive color.
                    val toolsColorStates = ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_pressed),
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf(-android.R.attr.state_checked)
                        ),
                        intArrayOf(tintColorActive, tintColorActive, tintColorInactive)
                    )
                    hicCameraView.cameraBinding.flashIcon.setColorFilter(toolsColorStates)
                    hicCameraView.cameraBinding.cancelView.setColorFilter(toolsColorStates, tintColorActive)
                    // The permission screen has no checked state, so it uses only the active
                    // color.
                    hicCameraView.permissionBinding.cameraPermissionDescription.setTextColor(tintColorActive)
                    hicCameraView.permissionBinding.enableCameraBtn.setTextColor(tintColorActive)
                    hicCameraView.permissionBinding.cameraPermissionIcon.setColorFilter(tintColorActive)
                }
                HealthInsuranceCardScannerParameter.UseButtonsAllCaps -> {
                    // Applies to both buttons, so the cancel text and the enable-camera text keep
                    // the same capitalisation.
                    val allCaps = config?.useButtonsAllCaps!!
                    hicCameraView.cameraBinding.cancelView.isAllCaps = allCaps
                    hicCameraView.permissionBinding.enableCameraBtn.setAllCaps(allCaps)
                }
                HealthInsuranceCardScannerParameter.ReplaceCancelButtonWithIcon -> {
                    // A false value leaves the cancel view as it is; it does not clear an existing
                    // icon.
                    if (config?.replaceCancelButtonWithIcon!!) {
                        hicCameraView.cameraBinding.cancelView.setImageDrawableResource(R.drawable.gallero_arrow_back_24)
                    }
                }
                HealthInsuranceCardScannerParameter.CameraPreviewMode -> {
                    hicCameraView.setCameraPreviewMode(config?.cameraPreviewMode!!.toSdk())
                }
                HealthInsuranceCardScannerParameter.TouchToFocusEnabled -> {
                    hicCameraView.cameraBinding.galleroCameraView.setAutoFocusOnTouch(config?.touchToFocusEnabled!!)
                }
                else -> {}
            }
        }

        // Runs after all JSON parameters. Only CancelButtonIcon is handled; every other native
        // parameter is ignored.
        for (param in nativeParams) {
            when (param) {
                is HealthInsuranceCardScannerNativeParam.CancelButtonIcon -> {
                    hicCameraView.cameraBinding.cancelView.setImageDrawableResource(param.value)
                }
                else -> {}
            }
        }
    }

    /**
     * Only stores the references. The views change only when applyConfigurationValue runs next.
     * Passing null for either argument means that source contributes no parameters.
     */
    fun setConfiguration(
        config: HealthInsuranceCardScannerJsonConfiguration?,
        nativeConfig: HealthInsuranceCardScannerNativeConfiguration?
    ) {
        this.config = config
        this.nativeConfig = nativeConfig
    }
}
