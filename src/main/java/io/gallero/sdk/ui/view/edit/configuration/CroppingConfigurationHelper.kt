/*
 * Applies a stored cropping-screen configuration to the views of a cropping activity and to its
 * window. setConfiguration must run first to hold the JSON and native configuration objects.
 * applyConfiguration then walks the parameters listed by the JSON configuration's iterator. For
 * each one it reads the matching property, converts colors and modes with toSdk, and writes the
 * result to the polygon view's bars, buttons, hint text and cropping image, to the background
 * view, or to the activity's window and requested orientation. Native parameters are iterated but
 * change nothing.
 */
package io.gallero.sdk.ui.view.edit.configuration

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible
import io.gallero.sdk.ui.docdetector.databinding.GalleroSdkActivityCroppingBinding
import io.gallero.sdk.ui.view.base.configuration.OrientationMode
import io.gallero.sdk.ui.view.edit.BaseCroppingActivity
import io.gallero.sdk.ui.view.edit.configuration.json.CroppingJsonConfiguration
import io.gallero.sdk.ui.view.edit.configuration.json.CroppingNativeConfiguration
import io.gallero.sdk.ui.view.edit.configuration.json.CroppingNativeParam
import io.gallero.sdk.ui.view.edit.configuration.json.CroppingParameter
import io.gallero.sdk.ui.view.edit.configuration.json.getIterator
import io.gallero.sdk.ui.view.edit.configuration.json.toSdk
import io.gallero.sdk.ui.configuration.json.toSdk
import kotlin.math.roundToInt

class CroppingConfigurationHelper {

    /**
     * Holds null until setConfiguration gives it a value. Every branch below dereferences its
     * property with !!, so a listed parameter whose value is null throws a NullPointerException.
     */
    private var config: CroppingJsonConfiguration? = null
    private var nativeConfig: CroppingNativeConfiguration? = null

    /**
     * Joins label and hint with a newline so a screen reader announces both from one content
     * description. For example, "Done" and "Saves the crop" become "Done\nSaves the crop".
     */
    private fun prepareAccessibilityDescription(label: String, hint: String): String{
        return "$label\n$hint"
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun applyConfiguration(binding: GalleroSdkActivityCroppingBinding, activity: BaseCroppingActivity) {
        with (binding.polygonView.binding) {
            // Null configurations become empty lists, so calling this before setConfiguration
            // leaves every view untouched.
            val parameters = config?.getIterator() ?: emptyList()
            val nativeParameters = nativeConfig?.getIterator() ?: emptyList()
            // Parameters are applied in the iterator's order. The color branches read
            // swapTopBottomButtons directly, so their result does not depend on whether the
            // SwapTopBottomButtons step ran earlier.
            parameters.forEach { parameter ->
                when (parameter) {
                    CroppingParameter.TopBarBackgroundColor -> {
                        val color = config?.topBarBackgroundColor?.toSdk()!!
                        val window = activity.window
                        // Without this window flag, the status bar color set on the next line is
                        // not drawn by the system.
                        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        window?.statusBarColor = color
                        // aligns the status bar icons with the topbar background
                        if (ColorUtils.calculateLuminance(color) > 0.5) {
                            // This assigns the flag rather than adding it, so any other
                            // systemUiVisibility flags set earlier are replaced.
                            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        }
                        topBar.setBackgroundColor(color)
                    }
                    CroppingParameter.TopBarButtonsActiveColor -> {
                        val color = config?.topBarButtonsActiveColor?.toSdk()!!
                        // When buttons are swapped, the top bar holds progress, rotate, reset and
                        // detect instead of cancel and done. The bottom-bar branch below mirrors
                        // this choice.
                        if (config?.swapTopBottomButtons == true) {
                            // SRC_IN tints only the opaque pixels of the spinner, so its shape
                            // stays the same and only its color changes.
                            progress.indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                            rotate.setTextColor(color)
                            reset.setTextColor(color)
                            detect.setTextColor(color)
                        } else {
                            cancel.setTextColor(color)
                            done.setTextColor(color)
                        }
                    }
                    CroppingParameter.BottomBarBackgroundColor -> {
                        bottomBar.setBackgroundColor(config?.bottomBarBackgroundColor?.toSdk()!!)
                    }
                    CroppingParameter.BottomBarButtonsColor -> {
                        val color = config?.bottomBarButtonsColor?.toSdk()!!
                        if (config?.swapTopBottomButtons == true) {
                            cancel.setTextColor(color)
                            done.setTextColor(color)
                        } else {
                            progress.indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                            rotate.setTextColor(color)
                            reset.setTextColor(color)
                            detect.setTextColor(color)
                        }
                    }
                    CroppingParameter.UseButtonsAllCaps -> {
                        // The same flag goes to all five buttons, so their caps style stays
                        // consistent.
                        val allCaps = config?.useButtonsAllCaps!!
                        cancel.isAllCaps = allCaps
                        reset.isAllCaps = allCaps
                        detect.isAllCaps = allCaps
                        done.isAllCaps = allCaps
                        rotate.isAllCaps = allCaps
                    }
                    CroppingParameter.PolygonColor -> image.edgeColor = config?.polygonColor?.toSdk()!!
                    CroppingParameter.PolygonColorMagnetic -> image.edgeColorOnLine = config?.polygonColorMagnetic?.toSdk()!!
                    CroppingParameter.AnchorPointsColor -> image.anchorPointsColor = config?.anchorPointsColor?.toSdk()!!
                    CroppingParameter.PolygonLineWidth ->  {
                        image.edgeWidth =
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config?.polygonLineWidth!!.toInt().toFloat(), image.context.resources.displayMetrics).roundToInt()
                    }
                    CroppingParameter.SwapTopBottomButtons -> {
                        // swapButtons is called only when the value is true. A false value leaves
                        // the layout's default arrangement in place.
                        if (config?.swapTopBottomButtons!!) {
                            binding.polygonView.swapButtons()
                        }
                    }
                    CroppingParameter.HintTitle ->  {
                        val hint = config?.hintTitle!!
                        // An empty hint hides the text view instead of leaving an empty gap above
                        // the image.
                        hintTextView.isVisible = hint.isNotEmpty()
                        hintTextView.text = hint
                    }
                    CroppingParameter.HintTitleColor -> hintTextView.setTextColor(config?.hintTitleColor?.toSdk()!!)
                    CroppingParameter.CancelButtonTitle -> cancel.text = config?.cancelButtonTitle
                    CroppingParameter.RotateButtonTitle -> rotate.text = config?.rotateButtonTitle
                    CroppingParameter.DetectButtonTitle -> detect.text = config?.detectButtonTitle
                    CroppingParameter.ResetButtonTitle -> reset.text = config?.resetButtonTitle
                    CroppingParameter.DoneButtonTitle -> done.text = config?.doneButtonTitle
                    // A true hidden flag maps to isVisible false, which also removes the rotate
                    // button from layout.
                    CroppingParameter.RotateButtonHidden -> rotate.isVisible = !config?.rotateButtonHidden!!
                    CroppingParameter.DetectResetButtonHidden -> {
                        // Hiding also disables both buttons, so they cannot be triggered while
                        // invisible. The visible case sets only visibility and leaves isEnabled
                        // unchanged.
                        if (config?.detectResetButtonHidden!!) {
                            detect.isVisible = false
                            detect.isEnabled = false
                            reset.isVisible = false
                            reset.isEnabled = false
                        } else {
                            // the detect button is shown first, reset stays hidden
                            detect.isVisible = true
                            reset.isVisible = false
                        }
                    }
                    CroppingParameter.AccessibilityConfiguration -> {
                        // Each of the five buttons gets its label and hint joined by
                        // prepareAccessibilityDescription.
                        val accessibilityConfiguration = config?.accessibilityConfiguration!!
                        cancel.contentDescription = prepareAccessibilityDescription(accessibilityConfiguration.cancelButtonAccessibilityLabel, accessibilityConfiguration.cancelButtonAccessibilityHint)
                        reset.contentDescription = prepareAccessibilityDescription(accessibilityConfiguration.resetButtonAccessibilityLabel, accessibilityConfiguration.resetButtonAccessibilityHint)
                        detect.contentDescription = prepareAccessibilityDescription(accessibilityConfiguration.detectButtonAccessibilityLabel, accessibilityConfiguration.detectButtonAccessibilityHint)
                        done.contentDescription = prepareAccessibilityDescription(accessibilityConfiguration.doneButtonAccessibilityLabel, accessibilityConfiguration.doneButtonAccessibilityHint)
                        rotate.contentDescription = prepareAccessibilityDescription(accessibilityConfiguration.rotateButtonAccessibilityLabel, accessibilityConfiguration.rotateButtonAccessibilityHint)
                    }
                    CroppingParameter.BackgroundColor -> binding.backgroundView.setBackgroundColor(config?.backgroundColor?.toSdk()!!)
                    CroppingParameter.OrientationLockMode -> {
                        // A null mode or any value other than portrait or landscape falls back to
                        // SCREEN_ORIENTATION_UNSPECIFIED. The sensor variants still let the device
                        // turn between the two portrait or the two landscape directions.
                        when (config?.orientationLockMode?.toSdk()) {
                            OrientationMode.PORTRAIT ->
                                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                            OrientationMode.LANDSCAPE ->
                                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            else -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        }
                    }
                    else -> {}
                }
            }
            // page parameters need nothing applied to the views
            nativeParameters.forEach { param ->
                when (param) {
                    is CroppingNativeParam.PageParam -> {}
                    else -> {}
                }
            }
        }
    }

    /**
     * Only stores the two objects and changes no view. applyConfiguration must be called
     * afterwards for them to take effect. Passing null for either clears it, so later applies skip
     * that part.
     */
    fun setConfiguration(config: CroppingJsonConfiguration?, nativeConfig: CroppingNativeConfiguration?) {
        this.config = config
        this.nativeConfig = nativeConfig
    }

}
