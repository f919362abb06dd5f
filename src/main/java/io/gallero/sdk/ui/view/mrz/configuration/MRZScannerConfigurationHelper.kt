/*
 * Applies a stored MRZ scanner configuration to the camera activity's views, its view model and
 * its window. setConfiguration must run before applyConfiguration; otherwise both parameter lists
 * are empty and nothing changes. applyConfiguration walks the parameters reported by the JSON
 * configuration's iterator and sends each one to the matching overlay, toolbar, permission screen,
 * view model call or window setting. It then applies the native parameters, so a native cancel
 * icon is set after any JSON-driven cancel changes. The success-beep choice is kept on the helper
 * in playSuccessBeep instead of being pushed into a view.
 */
package io.gallero.sdk.ui.view.mrz.configuration

import android.app.Activity
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.view.camera.configuration.json.toSdk
import io.gallero.sdk.ui.mrz.R
import io.gallero.sdk.ui.mrz.databinding.GalleroSdkActivityMrzCameraBinding
import io.gallero.sdk.ui.view.mrz.MrzCameraViewModel
import io.gallero.sdk.ui.view.mrz.configuration.json.MrzScannerJsonConfiguration
import io.gallero.sdk.ui.view.mrz.configuration.json.MrzScannerNativeConfiguration
import io.gallero.sdk.ui.view.mrz.configuration.json.MrzScannerNativeParam
import io.gallero.sdk.ui.view.mrz.configuration.json.MrzScannerParameter.*
import io.gallero.sdk.ui.view.mrz.configuration.json.getIterator
import kotlin.math.roundToInt

class MRZScannerConfigurationHelper {
    private var config: MrzScannerJsonConfiguration? = null
    private var nativeConfig: MrzScannerNativeConfiguration? = null
    /**
     * Stays true unless SuccessBeepEnabled appears among the applied parameters.
     */
    internal var playSuccessBeep: Boolean = true

    fun applyConfiguration(
        activity: Activity,
        binding: GalleroSdkActivityMrzCameraBinding,
        viewModel: MrzCameraViewModel,
    ) {
        // Inside run, this is the camera view, so its bindings and setters are reached directly
        // and the helper's own property needs a labelled this.
        binding.mrzCameraView.run {

            // Every branch below reads its field with !!, so each listed parameter needs a
            // non-null value in config.
            val nativeParams: List<MrzScannerNativeParam> = nativeConfig?.getIterator().orEmpty()
            val params = config?.getIterator().orEmpty()
            params.forEach { param ->
                when (param) {
                    CameraModule -> {
                        setCameraModule(config!!.cameraModule!!.toSdk())
                    }
                    CameraOverlayColor -> {
                        cameraBinding.finderOverlay.overlayColor = config!!.cameraOverlayColor!!.toSdk()
                    }
                    CameraPreviewMode -> {
                        setCameraPreviewMode(config!!.cameraPreviewMode!!.toSdk())
                    }
                    CancelButtonTitle -> {
                        cameraBinding.cancelView.text = config!!.cancelButtonTitle!!
                    }
                    EnableCameraButtonTitle -> {
                        permissionBinding.enableCameraBtn.text = config!!.enableCameraButtonTitle!!
                    }
                    EnableCameraExplanationText -> {
                        permissionBinding.cameraPermissionDescription.text = config!!.enableCameraExplanationText!!
                    }
                    FinderAspectRatio -> {
                        // Clears both fixed finder sizes whenever a ratio is given, then installs
                        // that ratio as the only required one.
                        cameraBinding.finderOverlay.fixedFinderWidth = 0
                        cameraBinding.finderOverlay.fixedFinderHeight = 0
                        cameraBinding.finderOverlay.requiredAspectRatios = listOf(config!!.finderAspectRatio!!.toSdk())
                    }
                    FinderLineColor -> {
                        cameraBinding.finderOverlay.strokeColor = config!!.finderLineColor!!.toSdk()
                    }
                    FinderLineWidth -> {
                        // Converts dp back to pixels using display density after truncating the
                        // value: 4.7 becomes 4 dp, which is 8 px at density 2.0.
                        cameraBinding.finderOverlay.strokeWidth = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            config!!.finderLineWidth!!.toInt().toFloat(),
                            cameraBinding.finderOverlay.context.resources.displayMetrics,
                        ).roundToInt().toFloat()
                    }
                    FinderTextHint -> {
                        // Unlike the other branches this uses ?., so a null hint clears the text
                        // instead of throwing.
                        descriptionBinding.finderDescription.text = config?.finderTextHint
                    }
                    FinderTextHintColor -> {
                        descriptionBinding.finderDescription.setTextColor(config!!.finderTextHintColor!!.toSdk())
                    }
                    FlashEnabled -> {
                        viewModel.setFlashEnabled(config!!.flashEnabled!!)
                    }
                    OrientationLockMode -> {
                        // If the JSON mode maps to null, the camera orientation mode is left
                        // unchanged.
                        config!!.orientationLockMode!!.toSdk()?.let(this::setCameraOrientationMode)
                    }
                    SuccessBeepEnabled -> {
                        this@MRZScannerConfigurationHelper.playSuccessBeep = config!!.successBeepEnabled!!
                    }
                    ReplaceCancelButtonWithIcon -> {
                        // false leaves the current cancel view as it is. A native CancelButtonIcon
                        // applied later replaces this drawable.
                        if (config!!.replaceCancelButtonWithIcon!!) {
                            cameraBinding.cancelView.setImageDrawableResource(R.drawable.gallero_arrow_back_24)
                        }
                    }
                    TopBarBackgroundColor -> {
                        val color = config!!.topBarBackgroundColor!!.toSdk()
                        val window = activity.window
                        if (window != null) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                            window.statusBarColor = color
                            // A light bar, such as white with luminance 1.0, gets dark status
                            // icons. The assignment clears every other visibility flag, and a dark
                            // color leaves the flags untouched.
                            if (ColorUtils.calculateLuminance(color) > 0.5) {
                                window.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            }
                        }
                        cameraBinding.cameraTopToolbar.setBackgroundColor(color)
                        permissionBinding.cameraPermissionView.setBackgroundColor(color)
                    }
                    TopBarButtonsActiveColor, TopBarButtonsInactiveColor -> {
                        // Both button-color parameters share this branch, so it runs once per
                        // listed parameter and gives the same result each time. A missing
                        // parameter falls back to its color resource.
                        val activeColor = if (params.contains(TopBarButtonsActiveColor)) {
                             config!!.topBarButtonsActiveColor!!.toSdk()
                        } else {
                            ContextCompat.getColor(cameraBinding.galleroCameraView.context, R.color.gallero_sdk_colorAccent)
                        }

                        val inactiveColor = if (params.contains(TopBarButtonsInactiveColor)) {
                             config!!.topBarButtonsInactiveColor!!.toSdk()
                        } else {
                            ContextCompat.getColor(
                                cameraBinding.galleroCameraView.context,
                                R.color.gallero_sdk_camera_tool_button_color_inactive
                            )
                        }

                        // The first matching state wins: pressed or checked buttons use the active
                        // color and unchecked ones use the inactive color.
                        val colorStateList = ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_pressed),
                                intArrayOf(android.R.attr.state_checked),
                                intArrayOf(-android.R.attr.state_checked),
                            ),
                            intArrayOf(activeColor, activeColor, inactiveColor)
                        )

                        cameraBinding.flashIcon.setColorFilter(colorStateList)
                        cameraBinding.cancelView.setColorFilter(colorStateList, activeColor)
                        permissionBinding.cameraPermissionDescription.setTextColor(activeColor)
                        permissionBinding.enableCameraBtn.setTextColor(activeColor)
                        permissionBinding.cameraPermissionIcon.setColorFilter(activeColor)
                    }
                    TouchToFocusEnabled -> {
                        cameraBinding.galleroCameraView.setAutoFocusOnTouch(config!!.touchToFocusEnabled!!)
                    }
                    UseButtonsAllCaps -> {
                        val isUseAllCaps = config!!.useButtonsAllCaps!!
                        permissionBinding.enableCameraBtn.isAllCaps = isUseAllCaps
                        cameraBinding.cancelView.isAllCaps = isUseAllCaps
                    }

                    else -> {}
                }
            }

            // Native parameters run after the JSON ones, so a CancelButtonIcon overrides any icon
            // set by ReplaceCancelButtonWithIcon.
            nativeParams.forEach { param ->
                when (param) {
                    is MrzScannerNativeParam.CancelButtonIcon -> cameraBinding.cancelView.setImageDrawableResource(param.value)
                    else -> {}
                }
            }
        }
    }

    /**
     * Replaces both stored configurations; passing null for either means applyConfiguration skips
     * that group.
     */
    fun setConfiguration(
        config: MrzScannerJsonConfiguration?,
        nativeConfig: MrzScannerNativeConfiguration?) {

        this.config = config
        this.nativeConfig = nativeConfig
    }

}
