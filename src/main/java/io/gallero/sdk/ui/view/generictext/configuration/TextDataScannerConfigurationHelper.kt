/*
 * Carries a scanner's JSON configuration and native configuration, then copies each configured
 * value onto the camera view, its bindings, the hosting window, the view model or the text
 * recognizer. setConfiguration stores both configurations in the two mutable fields, and
 * applyConfigurationValue reads them later. Calling applyConfigurationValue before
 * setConfiguration finds both fields null and changes nothing. Inside applyConfigurationValue,
 * every JSON parameter is handled first, in the order its iterator yields them, and only then are
 * the native parameters applied.
 */
package io.gallero.sdk.ui.view.generictext.configuration

import textrecognition.GenericTextRecognizer
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.view.camera.configuration.json.toSdk
import io.gallero.sdk.ui.generictext.R
import io.gallero.sdk.ui.view.generictext.TextDataCameraView
import io.gallero.sdk.ui.view.generictext.TextDataScannerCameraViewModel
import io.gallero.sdk.ui.view.generictext.configuration.json.TextDataScannerJsonConfiguration
import io.gallero.sdk.ui.view.generictext.configuration.json.TextDataScannerNativeConfiguration
import io.gallero.sdk.ui.view.generictext.configuration.json.TextDataScannerNativeParam
import io.gallero.sdk.ui.view.generictext.configuration.json.TextDataScannerParameter
import io.gallero.sdk.ui.view.generictext.configuration.json.getIterator
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
import kotlin.math.roundToInt

@SuppressLint("RestrictedApi")
class TextDataScannerConfigurationHelper {
    /**
     * JSON-side settings read by applyConfigurationValue; while null, no JSON parameter is
     * applied.
     */
    var config: TextDataScannerJsonConfiguration? = null
    /**
     * Native-side settings: callback classes for the scanner step and native-only parameters such
     * as the cancel icon.
     */
    var nativeConfig: TextDataScannerNativeConfiguration? = null

    /**
     * Most branches read their value with !!, so any parameter yielded by the iterator must have
     * its matching config field set, or a NullPointerException is thrown partway through and later
     * parameters are skipped.
     */
    internal fun applyConfigurationValue(
        viewModel: TextDataScannerCameraViewModel,
        view: TextDataCameraView,
        genericTextRecognizer: GenericTextRecognizer,
        context: Context
    ) {
        val binding = view.binding
        // orEmpty turns a null config into an empty collection, so the loop becomes a no-op; the
        // collection is also queried later by the top-bar colour branch.
        val parameters = config?.getIterator().orEmpty()
        val nativeParameters = nativeConfig?.getIterator().orEmpty()
        parameters.forEach { param ->
            when (param) {
                TextDataScannerParameter.CameraModule -> {
                    config?.cameraModule?.toSdk()?.let { view.setCameraModule(it) }
                }
                TextDataScannerParameter.FinderLineWidth -> {
                    // The value is truncated to whole dp before conversion, and the pixel result
                    // is rounded; for example 2.7 becomes 2 dp, which at density 2.625 gives 5.25
                    // and so 5 px.
                    binding.finderOverlay.strokeWidth =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            config!!.finderLineWidth!!.toInt().toFloat(),
                            binding.finderOverlay.context.resources.displayMetrics
                        ).roundToInt().toFloat()
                }
                TextDataScannerParameter.FinderLineColor -> {
                    binding.finderOverlay.strokeColor = config!!.finderLineColor!!.toSdk()
                }
                TextDataScannerParameter.CancelButtonTitle -> {
                    binding.cancelView.setText(config!!.cancelButtonTitle!!)
                }
                TextDataScannerParameter.UseButtonsAllCaps -> {
                    // One flag drives both the permission button and the cancel button, so they
                    // cannot differ.
                    val useButtonsAllCaps = config!!.useButtonsAllCaps!!
                    view.permissionBinding.enableCameraBtn.isAllCaps = useButtonsAllCaps
                    binding.cancelView.isAllCaps = useButtonsAllCaps
                }
                TextDataScannerParameter.ReplaceCancelButtonWithIcon -> {
                    // Only a true value changes the cancel view; false leaves whatever it already
                    // shows.
                    if (config?.replaceCancelButtonWithIcon!!) {
                        binding.cancelView.setImageDrawableResource(R.drawable.gallero_arrow_back_24)
                    }
                }
                TextDataScannerParameter.EnableCameraButtonTitle -> {
                    view.permissionBinding.enableCameraBtn.text = config?.enableCameraButtonTitle
                }
                TextDataScannerParameter.EnableCameraExplanationText -> {
                    view.permissionBinding.cameraPermissionDescription.text =
                        config?.enableCameraExplanationText
                }
                TextDataScannerParameter.FlashEnabled -> {
                    viewModel.setFlashEnabled(config!!.flashEnabled!!)
                }
                TextDataScannerParameter.TopBarBackgroundColor -> {
                    val backgroundColor: Int = config!!.topBarBackgroundColor!!.toSdk()
                    // The cast requires context to be an Activity, otherwise a ClassCastException
                    // is thrown; only the window lookup is null-tolerant.
                    val window: Window? = (context as Activity).window
                    // Without this flag the window does not draw the status bar background, so the
                    // statusBarColor set next would have no visible effect.
                    window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window?.statusBarColor = backgroundColor
                    // A bright colour (luminance above 0.5, for example white at 1.0) switches to
                    // dark status-bar icons; a dark colour such as black at 0.0 leaves
                    // systemUiVisibility untouched. The assignment replaces any other visibility
                    // flags already set.
                    if (ColorUtils.calculateLuminance(backgroundColor) > 0.5) {
                        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    binding.cameraTopToolbar.setBackgroundColor(backgroundColor)
                    view.permissionBinding.cameraPermissionView.setBackgroundColor(backgroundColor)
                }
                // Both parameters share one branch and each colour falls back to a resource
                // default when its own parameter is absent; when both are present the branch
                // simply runs twice with the same result.
                TextDataScannerParameter.TopBarButtonsActiveColor, TextDataScannerParameter.TopBarButtonsInactiveColor -> {
                    val activeColor =
                        if (parameters.contains(TextDataScannerParameter.TopBarButtonsActiveColor)) {
                            config!!.topBarButtonsActiveColor!!.toSdk()
                        } else {
                            ContextCompat.getColor(
                                binding.galleroCameraView.context,
                                R.color.gallero_sdk_colorAccent
                            )
                        }
                    val inactiveColor =
                        if (parameters.contains(TextDataScannerParameter.TopBarButtonsInactiveColor)) {
                            config!!.topBarButtonsInactiveColor!!.toSdk()
                        } else {
                            ContextCompat.getColor(
                                binding.galleroCameraView.context,
                                R.color.gallero_sdk_camera_tool_button_color_inactive
                            )
                        }
                    // create ColorStateList for the Toggle-Buttons
                    val toggleButtonsColorStateList = ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_pressed),
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf(-android.R.attr.state_checked)
                        ),
                        intArrayOf(activeColor, activeColor, inactiveColor)
                    )
                    // The state list resolves to the first matching entry: pressed or checked
                    // gives the active colour, and unchecked gives the inactive colour.
                    binding.flashIcon.setColorFilter(toggleButtonsColorStateList)
                    binding.cancelView.setColorFilter(toggleButtonsColorStateList, activeColor)
                    // The permission screen's text, button and icon use only the active colour,
                    // with no pressed or checked variants.
                    view.permissionBinding.cameraPermissionDescription.setTextColor(activeColor)
                    view.permissionBinding.enableCameraBtn.setTextColor(activeColor)
                    view.permissionBinding.cameraPermissionIcon.setColorFilter(activeColor)
                }
                TextDataScannerParameter.CameraOverlayColor -> {
                    binding.finderOverlay.overlayColor = config?.cameraOverlayColor!!.toSdk()
                }
                TextDataScannerParameter.FinderTextHintColor -> {
                    view.descriptionBinding.finderDescription.setTextColor(config?.finderTextHintColor!!.toSdk())
                }
                TextDataScannerParameter.OrientationLockMode -> {
                    // When the converted mode is null, the camera keeps its current orientation
                    // behaviour.
                    config?.orientationLockMode!!.toSdk()?.let { view.setCameraOrientationMode(it) }
                }
                TextDataScannerParameter.WordBoxHighlightColor -> {
                    val wordBoxHighlightColor = config?.wordBoxHighlightColor!!.toSdk()
                    binding.wordboxPreview.setColor(wordBoxHighlightColor)
                }
                TextDataScannerParameter.WordBoxHighlightEnabled -> {
                    // GONE removes the word-box preview from layout instead of only hiding it.
                    binding.wordboxPreview.visibility =
                        if (config?.wordBoxHighlightEnabled!!) View.VISIBLE else View.GONE
                }
                TextDataScannerParameter.MinimumNumberOfRequiredFramesWithEqualRecognitionResult -> {
                    genericTextRecognizer.setMinimumNumberOfRequiredFramesWithEqualRecognitionResult(
                        config!!.minimumNumberOfRequiredFramesWithEqualRecognitionResult!!
                    )
                }
                TextDataScannerParameter.MaximumNumberOfAccumulatedFrames -> {
                    genericTextRecognizer.setMaximumNumberOfAccumulatedFrames(config!!.maximumNumberOfAccumulatedFrames!!)
                }
                TextDataScannerParameter.OcrResolutionLimit -> {
                    // The limit is truncated to an Int before it reaches the recognizer.
                    genericTextRecognizer.setOcrResolutionLimit(config!!.ocrResolutionLimit!!.toInt())
                }
                TextDataScannerParameter.TextDataScannerStep -> {

                    // Callback classes are built through their no-argument constructor, so each must
                    // declare one or newInstance throws.
                    val step = TextDataScannerStep.fromJson(config!!.textDataScannerStep!!).copy(
                        validationCallback = nativeConfig?.validationCallback?.getDeclaredConstructor()
                            ?.newInstance(),
                        cleanRecognitionResultCallback = nativeConfig?.cleanRecognitionResultCallback
                            ?.getDeclaredConstructor()
                            ?.newInstance()
                    )
                    // copy sets both callback fields to the values given, so a null nativeConfig
                    // or an unset class leaves that callback null even if the JSON step carried
                    // one.
                    viewModel.setStep(step)
                }

                // Use the camera preview mode specified in the configuration:
                TextDataScannerParameter.CameraPreviewMode -> {
                    view.setCameraPreviewMode(config!!.cameraPreviewMode!!.toSdk())
                }

                TextDataScannerParameter.TouchToFocusEnabled -> {
                    binding.galleroCameraView.setAutoFocusOnTouch(config?.touchToFocusEnabled!!)
                }
                else -> {}
            }
        }

            // Native parameters run once, after every JSON parameter, so a native CancelButtonIcon
            // overrides the arrow drawable set by ReplaceCancelButtonWithIcon.
            nativeParameters.forEach { param ->
                when (param) {
                    is TextDataScannerNativeParam.CancelButtonIcon -> {
                        // param.value is used as a drawable resource id and replaces any image set
                        // during the JSON pass.
                        binding.cancelView.setImageDrawableResource(param.value)
                    }
                    else -> {}
                }
            }
    }

    /**
     * Only stores both configurations and applies nothing; applyConfigurationValue must be called
     * afterwards for the values to take effect. Passing null for either clears that side.
     */
    fun setConfiguration(
        config: TextDataScannerJsonConfiguration?,
        nativeConfig: TextDataScannerNativeConfiguration?
    ) {
        this.config = config
        this.nativeConfig = nativeConfig
    }
}
