/*
 * Applies a stored JSON configuration and a native configuration to a VIN scanner camera view, its
 * view model, the hosting activity window and the VinScanner engine. setConfiguration stores both
 * configurations, and a later applyConfigurationValue call walks the keys each configuration's
 * getIterator returns, pushing each matching value into the view binding, finder overlay, window,
 * view model or scanner. Keys are handled in list order, and native keys come after JSON keys, so
 * later keys can overwrite earlier ones that touch the same widget. With no stored configuration,
 * both key lists are empty and nothing changes.
 */
package io.gallero.sdk.ui.view.vin.configuration

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.view.camera.configuration.json.toSdk
import io.gallero.sdk.ui.view.vin.VinScannerCameraView
import io.gallero.sdk.ui.view.vin.VinScannerViewModel
import io.gallero.sdk.ui.view.vin.configuration.json.VinScannerJsonConfiguration
import io.gallero.sdk.ui.view.vin.configuration.json.VinScannerNativeConfiguration
import io.gallero.sdk.ui.view.vin.configuration.json.VinScannerNativeParam
import io.gallero.sdk.ui.view.vin.configuration.json.VinScannerParameter
import io.gallero.sdk.ui.view.vin.configuration.json.getIterator
import io.gallero.sdk.ui.vin.R
import kotlin.math.roundToInt
import vin.scanner.VinScanner

class VinScannerConfigurationHelper {
    /**
     * Both fields stay null until setConfiguration is called, and a null configuration contributes
     * no keys.
     */
    private var config: VinScannerJsonConfiguration? = null
    private var nativeConfig: VinScannerNativeConfiguration? = null

    /**
     * Every key returned by the iterator must have a non-null value in config, because each branch
     * uses !! and would throw a NullPointerException otherwise. The context must be an Activity
     * whenever TopBarBackgroundColor is present, or the cast below throws.
     */
    internal fun applyConfigurationValue(
        viewModel: VinScannerViewModel,
        view: VinScannerCameraView,
        vinScanner: VinScanner,
        context: Context
    ) {
        with(view.binding) {
            // values
            val params = config?.getIterator() ?: emptyList()
            // Native keys are applied after all JSON keys, so a native CancelButtonIcon replaces
            // the drawable set by ReplaceCancelButtonWithIcon.
            val nativeParams = nativeConfig?.getIterator() ?: emptyList()
            // set Json values if they exist
            for (key in params) {
                when (key) {
                    VinScannerParameter.AspectRatio -> {
                        // Any fixed finder size is zeroed before the aspect ratio is set, and the
                        // overlay receives a list holding only that one ratio.
                        finderOverlay.setFixedFinderWidth(0)
                        finderOverlay.setFixedFinderHeight(0)
                        finderOverlay.setRequiredAspectRatios(listOf(config?.aspectRatio!!.toSdk()))
                    }
                    VinScannerParameter.CameraModule -> {
                        view.setCameraModule(config?.cameraModule!!.toSdk())
                    }
                    VinScannerParameter.CameraOverlayColor -> {
                        finderOverlay.overlayColor = config?.cameraOverlayColor!!.toSdk()
                    }
                    VinScannerParameter.CameraPreviewMode -> {
                        view.setCameraPreviewMode(config?.cameraPreviewMode!!.toSdk())
                    }
                    VinScannerParameter.CancelButtonTitle -> {
                        cancelView.text = config?.cancelButtonTitle!!
                    }
                    VinScannerParameter.EnableCameraButtonTitle -> {
                        view.permissionBinding.enableCameraBtn.text = config?.enableCameraButtonTitle!!
                    }
                    VinScannerParameter.EnableCameraExplanationText -> {
                        view.permissionBinding.cameraPermissionDescription.text = config?.enableCameraExplanationText
                    }
                    VinScannerParameter.FinderLineColor -> {
                        finderOverlay.strokeColor = config?.finderLineColor!!.toSdk()
                    }
                    VinScannerParameter.FinderLineWidth -> {
                        // The configured width is truncated to an Int, converted from dp to pixels
                        // with the display density, then rounded. For example, 2.7 becomes 2 dp,
                        // and at density 2.625 that is 5.25 px, stored as 5.0.
                        finderOverlay.strokeWidth =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                config?.finderLineWidth!!.toInt().toFloat(),
                                finderOverlay.context.resources.displayMetrics
                            ).roundToInt().toFloat()
                    }
                    VinScannerParameter.FinderTextHintColor -> {
                        view.descriptionBinding.finderDescription.setTextColor(config?.finderTextHintColor!!.toSdk())
                    }
                    VinScannerParameter.FlashEnabled -> {
                        viewModel.setFlashEnabled(config?.flashEnabled!!)
                    }
                    VinScannerParameter.GuidanceText -> {
                        view.setFinderGuidance(config?.guidanceText!!)
                    }
                    VinScannerParameter.MaximumNumberOfAccumulatedFrames -> {
                        // The accumulated-frame count goes to setLevelOption and the equal-result
                        // frame count goes to setModeOption. Keep this pairing if either option
                        // changes.
                        vinScanner.setLevelOption(config?.maximumNumberOfAccumulatedFrames!!)
                    }
                    VinScannerParameter.MinimumNumberOfRequiredFramesWithEqualRecognitionResult -> {
                        vinScanner.setModeOption(config?.minimumNumberOfRequiredFramesWithEqualRecognitionResult!!)
                    }
                    VinScannerParameter.OcrResolutionLimit -> {
                        // The resolution limit is truncated to an Int before it is passed on.
                        vinScanner.setExtraOption(config?.ocrResolutionLimit!!.toInt())
                    }
                    VinScannerParameter.OrientationLockMode -> {
                        // When the conversion yields null, the view's current orientation mode is
                        // left unchanged.
                        config?.orientationLockMode!!.toSdk()?.let { view.setCameraOrientationMode(it) }
                    }
                    VinScannerParameter.ReplaceCancelButtonWithIcon -> {
                        // A false value leaves the cancel view's current content unchanged.
                        if (config?.replaceCancelButtonWithIcon!!) {
                            cancelView.setImageDrawableResource(R.drawable.gallero_arrow_back_24)
                        }
                    }
                    VinScannerParameter.SignificantShakeDelay -> {
                        view.setSignificantShakeDelay(config?.significantShakeDelay!!)
                    }
                    VinScannerParameter.TouchToFocusEnabled -> {
                        view.binding.galleroCameraView.setAutoFocusOnTouch(config?.touchToFocusEnabled!!)
                    }
                    VinScannerParameter.UseButtonsAllCaps -> {
                        // One flag drives both buttons, so they never differ in capitalisation.
                        config?.useButtonsAllCaps!!.let { isAllCaps ->
                            view.permissionBinding.enableCameraBtn.isAllCaps = isAllCaps
                            cancelView.isAllCaps = isAllCaps
                        }
                    }
                    // handle active and inactive color at same time
                    VinScannerParameter.TopBarButtonsActiveColor, VinScannerParameter.TopBarButtonsInactiveColor -> {
                        // store active or default color
                        val activeColor =
                            if (params.contains(VinScannerParameter.TopBarButtonsActiveColor)) {
                                config?.topBarButtonsActiveColor!!.toSdk()
                            } else {
                                ContextCompat.getColor(view.context, R.color.gallero_sdk_colorAccent)
                            }
                        // store inactive or default color
                        val inactiveColor =
                            if (params.contains(VinScannerParameter.TopBarButtonsInactiveColor)) {
                                config?.topBarButtonsInactiveColor!!.toSdk()
                            } else {
                                ContextCompat.getColor(
                                    view.context,
                                    R.color.gallero_sdk_camera_tool_button_color_inactive
                                )
                            }
                        // Both top-bar color keys share this branch, so when both are present it
                        // runs twice with the same result. Either color falls back to its resource
                        // color when its key is missing. States are matched in order: pressed or
                        // checked maps to the active color, and unchecked maps to the inactive
                        // color. If only the active key is set, unchecked controls still use the
                        // default inactive resource color.
                        val colorStateAll =
                            ColorStateList(
                                arrayOf(
                                    intArrayOf(android.R.attr.state_pressed),
                                    intArrayOf(android.R.attr.state_checked),
                                    intArrayOf(-android.R.attr.state_checked)
                                ),
                                intArrayOf(
                                    activeColor,
                                    activeColor,
                                    inactiveColor
                                ))

                        flashIcon.setColorFilter(colorStateAll)
                        // The cancel view receives the state list plus the active color. The
                        // permission screen widgets below get the plain active color only, with no
                        // state-dependent variation.
                        cancelView.setColorFilter(colorStateAll, activeColor)

                        view.permissionBinding.cameraPermissionDescription.setTextColor(activeColor)
                        view.permissionBinding.enableCameraBtn.setTextColor(activeColor)
                        view.permissionBinding.cameraPermissionIcon.setColorFilter(activeColor)
                    }
                    VinScannerParameter.TopBarBackgroundColor -> {
                        // The unchecked cast to Activity throws a ClassCastException for any other
                        // kind of Context.
                        val colorCode = config?.topBarBackgroundColor!!.toSdk()
                        (context as Activity).window?.let {
                            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                            it.statusBarColor = colorCode

                            // A luminance above 0.5 (white is 1.0) sets the light status bar flag.
                            // This assignment replaces any other systemUiVisibility flags, and a
                            // darker color leaves the existing visibility flags untouched rather
                            // than clearing the light flag.
                            if (ColorUtils.calculateLuminance(colorCode) > 0.5) {
                                it.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            }
                        }

                        // The same color is applied to the status bar, the top toolbar and the
                        // permission view, so all three match.
                        cameraTopToolbar.setBackgroundColor(colorCode)
                        view.permissionBinding.cameraPermissionView.setBackgroundColor(colorCode)
                    }
                    else -> {}
                }
            }

            for (key in nativeParams) {
                when (key) {
                    is VinScannerNativeParam.CancelButtonIcon -> {
                        // The key's value is used directly as a drawable resource id for the
                        // cancel view.
                        cancelView.setImageDrawableResource(key.value)
                    }
                }
            }
        }
    }

    /**
     * This stores the references for the next applyConfigurationValue call and must come before
     * it. Passing null for either argument drops that configuration's keys.
     */
    fun setConfiguration(config: VinScannerJsonConfiguration?, nativeConfig: VinScannerNativeConfiguration?) {
        this.config = config
        this.nativeConfig = nativeConfig
    }
}
