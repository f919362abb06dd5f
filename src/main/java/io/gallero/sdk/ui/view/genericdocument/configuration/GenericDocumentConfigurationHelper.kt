/*
 * Pushes a stored recognizer configuration into the generic-document camera view, its view model,
 * the field list view and the shared screen configuration object. setConfiguration stores the JSON
 * and native configurations; applyConfigurationValue then walks the parameters that each
 * configuration's iterator lists and, for each one, reads the matching value and writes it into
 * view bindings, window flags, view-model setters or screenConfiguration fields. JSON parameters
 * are applied first and native ones second, so a native cancel icon replaces the back arrow set by
 * ReplaceCancelButtonWithIcon. With nothing stored, both lists are empty and no view changes.
 */
package io.gallero.sdk.ui.view.genericdocument.configuration

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import io.gallero.genericdocument.entity.DocumentProperties
import io.gallero.genericdocument.entity.FieldProperties
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.view.camera.configuration.json.toSdk
import io.gallero.sdk.ui.genericdocument.R
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentCameraView
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentCameraViewModel
import io.gallero.sdk.ui.view.genericdocument.configuration.json.GenericDocumentRecognizerJsonConfiguration
import io.gallero.sdk.ui.view.genericdocument.configuration.json.GenericDocumentRecognizerNativeConfiguration
import io.gallero.sdk.ui.view.genericdocument.configuration.json.GenericDocumentRecognizerNativeParam
import io.gallero.sdk.ui.view.genericdocument.configuration.json.GenericDocumentRecognizerParameter
import io.gallero.sdk.ui.view.genericdocument.configuration.json.iterator
import io.gallero.sdk.ui.view.genericdocument.configuration.json.toSdk
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentFieldListView
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentViewConfiguration
import kotlin.math.roundToInt

/**
 * Helper class to apply the [GenericDocumentRecognizerJsonConfiguration] to ui layouts
 */
internal class GenericDocumentConfigurationHelper {

    /**
     * Written only by setConfiguration; while null, applyConfigurationValue has no JSON parameters
     * to walk.
     */
    private var config: GenericDocumentRecognizerJsonConfiguration? = null
    /**
     * Written only by setConfiguration; while null, no native parameter such as the cancel icon is
     * applied.
     */
    private var nativeConfig: GenericDocumentRecognizerNativeConfiguration? = null

    /**
     * Resolves a theme attribute to a color in two steps: it reads the resource id the attribute
     * points to from the context's theme, then loads that color through ContextCompat. The
     * TypedArray is recycled in finally so it is released even if reading the id throws. It is
     * only used as the fallback when an optional details color is absent.
     */
    private fun getColor(context: Context, @AttrRes attr: Int): Int {
        val attrs: TypedArray = context.obtainStyledAttributes(intArrayOf(attr))
        val resourceId: Int
        try {
            resourceId = attrs.getResourceId(0, 0)
        } finally {
            attrs.recycle()
        }
        return ContextCompat.getColor(context, resourceId)
    }

    /**
     * Applies every listed parameter in the order the iterators yield them. Most branches read
     * their value with !!, so they rely on a parameter being listed only when its value is
     * non-null; a listed null value throws NullPointerException. The TopBarBackgroundColor branch
     * casts context to Activity, so context must be an Activity when that parameter is present.
     * Values on screenConfiguration are only stored here; no view reads them inside this method.
     */
    internal fun applyConfigurationValue(
        cameraViewModel: GenericDocumentCameraViewModel,
        cameraView: GenericDocumentCameraView,
        fieldListView: GenericDocumentFieldListView,
        screenConfiguration: GenericDocumentViewConfiguration,
        context: Context
    ) {

        // A missing configuration gives an empty list, so the loop below does nothing instead of
        // failing.
        val genericDocumentJsonConfigurations =
            config?.iterator ?: listOf()
        val genericDocumentNativeConfigurations =
            nativeConfig?.iterator ?: listOf()

        // Cached once because most branches below write into views of this camera binding.
        val cameraBinding = cameraView.binding

        genericDocumentJsonConfigurations.forEach {
            when (it) {
                GenericDocumentRecognizerParameter.CameraOverlayColor -> {
                    cameraBinding.finderOverlay.overlayColor =
                        config?.cameraOverlayColor!!.toSdk()
                }
                GenericDocumentRecognizerParameter.FinderLineColor -> {
                    cameraBinding.finderOverlay.strokeColor =
                        config?.finderLineColor!!.toSdk()
                }
                // The configured width is truncated to a whole number of dp before the pixel
                // conversion, and the result is rounded. For example, 2.7 becomes 2 dp; at a
                // density of 2.75 that gives 5.5 px, which rounds to 6 px.
                GenericDocumentRecognizerParameter.FinderLineWidth -> {
                    cameraBinding.finderOverlay.strokeWidth =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, config?.finderLineWidth!!.toInt().toFloat(),
                            cameraBinding.finderOverlay.context.resources.displayMetrics).roundToInt().toFloat()
                }
                GenericDocumentRecognizerParameter.TopBarBackgroundColor -> {
                    val bgColor = config?.topBarBackgroundColor!!.toSdk()
                    val window = (context as Activity).window
                    // statusBarColor only takes effect while the window draws the system bar
                    // backgrounds, so the flag is added before the color is set.
                    window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window?.statusBarColor = bgColor
                    // A luminance above 0.5 switches to dark status bar icons; white has luminance
                    // 1.0 and gets the light-status-bar flag. The assignment replaces any other
                    // systemUiVisibility flags. On a dark color the flags are left unchanged.
                    val isLightBackground = ColorUtils.calculateLuminance(bgColor) > 0.5
                    if (isLightBackground) {
                        window?.decorView?.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    // The same color is used on the toolbar and the permission screen, so both
                    // match the status bar.
                    cameraBinding.cameraTopToolbar.setBackgroundColor(bgColor)
                    cameraView.permissionBinding.root.setBackgroundColor(bgColor)
                }
                // Both parameters share one branch, and either one falls back to its library color
                // resource when it is absent. If both are listed, the branch runs twice and gives
                // the same result each time.
                GenericDocumentRecognizerParameter.TopBarButtonsActiveColor, GenericDocumentRecognizerParameter.TopBarButtonsInactiveColor -> {
                    val activeColor = if (genericDocumentJsonConfigurations.contains(
                            GenericDocumentRecognizerParameter.TopBarButtonsActiveColor)) {
                        config?.topBarButtonsActiveColor!!.toSdk()
                    } else {
                        ContextCompat.getColor(cameraView.context, R.color.gallero_sdk_colorAccent)
                    }
                    val inactiveColor = if (genericDocumentJsonConfigurations.contains(
                            GenericDocumentRecognizerParameter.TopBarButtonsInactiveColor)) {
                        config?.topBarButtonsInactiveColor!!.toSdk()
                    } else {
                        ContextCompat.getColor(cameraView.context,
                            R.color.gallero_sdk_camera_tool_button_color_inactive)
                    }
                    // The first matching state set wins: pressed and checked map to the active
                    // color, and unchecked maps to the inactive color.
                    val galleroButtonColor = ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_pressed),
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf(-android.R.attr.state_checked)),
                        intArrayOf(activeColor, activeColor, inactiveColor)
                    )

                    cameraBinding.flashIcon.setColorFilter(galleroButtonColor)
                    // The cancel view takes the state list together with the active color.
                    cameraBinding.cancelView.setColorFilter(galleroButtonColor, activeColor)

                    // The permission screen has no toggled controls, so its text and icon use only
                    // the active color.
                    cameraView.permissionBinding.cameraPermissionDescription.setTextColor(
                        activeColor)
                    cameraView.permissionBinding.enableCameraBtn.setTextColor(activeColor)
                    cameraView.permissionBinding.cameraPermissionIcon.setColorFilter(activeColor)
                }
                GenericDocumentRecognizerParameter.FlashEnabled -> {
                    cameraViewModel.setFlashEnabled(config?.flashEnabled!!)
                }
                GenericDocumentRecognizerParameter.TouchToFocusEnabled -> {
                    cameraBinding.galleroCameraView.autoFocusOnTouch =
                        config?.touchToFocusEnabled!!
                }
                GenericDocumentRecognizerParameter.CameraModule -> {
                    cameraView.setCameraModule(config?.cameraModule!!.toSdk())
                }
                GenericDocumentRecognizerParameter.OrientationLockMode -> {
                    // toSdk can yield null here, and in that case the camera keeps its current
                    // orientation mode.
                    config?.orientationLockMode!!.toSdk()?.let { orientationMode ->
                        cameraView.setCameraOrientationMode(orientationMode)
                    }
                }
                // Unlike most branches, this one tolerates a null value and falls back to the
                // theme's details accent color.
                GenericDocumentRecognizerParameter.DetailsActionColor -> {
                    val color: Int = config?.detailsActionColor?.toSdk() ?: getColor(context, R.attr.details_color_accent)
                    // Disabled text uses the same RGB with alpha 100 of 255. For example,
                    // 0xFF2196F3 becomes 0x642196F3. The empty state set matches any state, so it
                    // must stay last or it would shadow the disabled entry.
                    fieldListView.binding.genericDocumentSubmitButton.setTextColor(ColorStateList(
                        arrayOf(
                            intArrayOf(-android.R.attr.state_enabled),
                            intArrayOf()
                        ), intArrayOf(
                            Color.argb(DISABLED_SUBMIT_ALPHA, Color.red(color), Color.green(color), Color.blue(color)), color
                        )
                    ))
                    // The clear button gets an identical state list, so both buttons fade in the
                    // same way when disabled.
                    fieldListView.binding.genericDocumentClearButton.setTextColor(ColorStateList(
                        arrayOf(
                            intArrayOf(-android.R.attr.state_enabled),
                            intArrayOf()
                        ), intArrayOf(
                            Color.argb(DISABLED_SUBMIT_ALPHA, Color.red(color), Color.green(color), Color.blue(color)), color
                        )
                    ))
                }
                GenericDocumentRecognizerParameter.CancelButtonTitle -> {
                    cameraBinding.cancelView.setText(config?.cancelButtonTitle!!)
                }
                GenericDocumentRecognizerParameter.ClearButtonTitle -> {
                    fieldListView.binding.genericDocumentClearButton.text = config?.clearButtonTitle!!
                }
                GenericDocumentRecognizerParameter.DetailsBackgroundColor -> {
                    // Falls back to the theme's details background attribute when no color is
                    // configured.
                    val color: Int = config?.detailsBackgroundColor?.toSdk() ?: getColor(context, R.attr.details_color_background)
                    fieldListView.setBottomSheetBackgroundColor(color)
                }
                GenericDocumentRecognizerParameter.DetailsPrimaryColor -> {
                    // The primary color goes both into screenConfiguration and directly onto the
                    // bottom sheet, so later readers of screenConfiguration see the same value.
                    val color: Int = config?.detailsPrimaryColor?.toSdk() ?: getColor(context, R.attr.details_color_primary)
                    screenConfiguration.primaryColor = color
                    fieldListView.setBottomSheetPrimaryColor(color)
                }
                // The confidence colors are only stored on screenConfiguration; no view is touched
                // in this branch.
                GenericDocumentRecognizerParameter.FieldConfidenceHighColor -> {
                    screenConfiguration.fieldConfidenceHighColor =
                        config?.fieldConfidenceHighColor!!.toSdk()
                }
                GenericDocumentRecognizerParameter.FieldConfidenceLowColor -> {
                    screenConfiguration.fieldConfidenceLowColor =
                        config?.fieldConfidenceLowColor!!.toSdk()
                }
                GenericDocumentRecognizerParameter.FieldConfidenceModerateColor -> {
                    screenConfiguration.fieldConfidenceModerateColor =
                        config?.fieldConfidenceModerateColor!!.toSdk()
                }
                GenericDocumentRecognizerParameter.FieldConfidenceTextColor -> {
                    screenConfiguration.fieldConfidenceTextColor =
                        config?.fieldConfidenceTextColor!!.toSdk()
                }
                GenericDocumentRecognizerParameter.FieldsCountText -> {
                    screenConfiguration.fieldsCountText = config?.fieldsCountText!!
                }
                GenericDocumentRecognizerParameter.FieldsCountTextColor -> {
                    screenConfiguration.fieldsCountTextColor =
                        config?.fieldsCountTextColor!!.toSdk()
                }
                // The confidence value is stored unconverted on screenConfiguration.
                GenericDocumentRecognizerParameter.ConfidenceValue -> {
                    screenConfiguration.confidenceValue = config?.confidenceValue!!
                }
                GenericDocumentRecognizerParameter.ScanBackSideTitle -> {
                    screenConfiguration.scanBackSideTitle = config?.scanBackSideTitle!!
                }
                GenericDocumentRecognizerParameter.ScanFrontSideTitle -> {
                    screenConfiguration.scanFrontSideTitle = config?.scanFrontSideTitle!!
                }
                GenericDocumentRecognizerParameter.StartScanningTitle -> {
                    screenConfiguration.startScanningTitle = config?.startScanningTitle!!
                }
                GenericDocumentRecognizerParameter.ScannedEverythingTitle -> {
                    screenConfiguration.scannedEverythingTitle = config?.scannedEverythingTitle!!
                }
                GenericDocumentRecognizerParameter.NoDataTitle -> {
                    screenConfiguration.noDataTitle = config?.noDataTitle!!
                }
                GenericDocumentRecognizerParameter.ImageTitle -> {
                    screenConfiguration.imageTitle = config?.imageTitle!!
                }
                GenericDocumentRecognizerParameter.TipBackgroundColor -> {
                    screenConfiguration.tipBackgroundColor = config?.tipBackgroundColor!!.toSdk()
                }
                GenericDocumentRecognizerParameter.TipTextColor -> {
                    screenConfiguration.tipTextColor = config?.tipTextColor!!.toSdk()
                }
                GenericDocumentRecognizerParameter.SubmitButtonTitle -> {
                    fieldListView.binding.genericDocumentSubmitButton.text =
                        config?.submitButtonTitle!!
                }
                GenericDocumentRecognizerParameter.EnableCameraButtonTitle -> {
                    cameraView.permissionBinding.enableCameraBtn.text =
                        config?.enableCameraButtonTitle!!
                }
                GenericDocumentRecognizerParameter.EnableCameraExplanationText -> {
                    cameraView.permissionBinding.cameraPermissionDescription.text =
                        config?.enableCameraExplanationText!!
                }
                GenericDocumentRecognizerParameter.CameraPreviewMode -> {
                    cameraView.setCameraPreviewMode(config?.cameraPreviewMode!!.toSdk())
                }
                // Each accepted document type is converted with toSdk, and the whole list is
                // passed to the view model in one call.
                GenericDocumentRecognizerParameter.AcceptedDocumentTypes -> {
                    cameraViewModel.setAcceptedDocumentTypes(config?.acceptedDocumentTypes!!.map { acceptedDocumentType -> acceptedDocumentType.toSdk() })
                }
                GenericDocumentRecognizerParameter.SharpnessAcceptanceFactor -> {
                    // The configured factor is converted to Float for the view model setter.
                    cameraViewModel.setSharpnessAcceptanceFactor(config?.sharpnessAcceptanceFactor!!.toFloat())
                }
                GenericDocumentRecognizerParameter.ExcludedFieldTypes -> {
                    // The same HashSet instance is handed to both the scanner and
                    // screenConfiguration, so both hold one shared set.
                    val excludedFields = config?.excludedFieldTypes!!.toHashSet()
                    cameraViewModel.scanner.setExcludedFieldTypes(excludedFields)
                    screenConfiguration.excludedFields = excludedFields
                }
                GenericDocumentRecognizerParameter.FieldsDisplayConfiguration -> {
                    // putAll merges into the map already held by screenConfiguration. Entries
                    // whose normalized field name is already present are overwritten, other
                    // existing entries stay, and if the list repeats a name the later entry wins.
                    val fieldsDisplayTextMap = screenConfiguration.fieldsDisplayMap
                    fieldsDisplayTextMap.putAll(
                        config?.fieldsDisplayConfiguration!!.map { genericDocumentFieldDisplayRecognizerConfiguration ->
                            genericDocumentFieldDisplayRecognizerConfiguration.normalizedFieldName to
                                    FieldProperties(
                                        genericDocumentFieldDisplayRecognizerConfiguration.defaultDisplayText,
                                        genericDocumentFieldDisplayRecognizerConfiguration.defaultDisplayState.toSdk())
                        }
                    )
                }
                GenericDocumentRecognizerParameter.DocumentsDisplayConfiguration -> {
                    // The document map is merged the same way, keyed by normalized document name,
                    // with only the display text carried over.
                    val documentDisplayTextMap = screenConfiguration.documentDisplayMap
                    documentDisplayTextMap.putAll(
                        config?.documentsDisplayConfiguration!!.map { genericDocumentDisplayRecognizerConfiguration ->
                            genericDocumentDisplayRecognizerConfiguration.normalizedDocumentName to DocumentProperties(
                                genericDocumentDisplayRecognizerConfiguration.defaultDisplayText
                            )
                        }
                    )
                }
                GenericDocumentRecognizerParameter.UseButtonsAllCaps -> {
                    // One flag sets all-caps on all four text buttons: clear, submit, enable
                    // camera and cancel.
                    val useButtonsAllCaps = config?.useButtonsAllCaps!!
                    fieldListView.binding.genericDocumentClearButton.isAllCaps = useButtonsAllCaps
                    fieldListView.binding.genericDocumentSubmitButton.isAllCaps = useButtonsAllCaps
                    cameraView.permissionBinding.enableCameraBtn.isAllCaps = useButtonsAllCaps
                    cameraBinding.cancelView.isAllCaps = useButtonsAllCaps
                }
                GenericDocumentRecognizerParameter.ReplaceCancelButtonWithIcon -> {
                    // A false value leaves the cancel view as it is; it does not restore a text
                    // label.
                    if (config?.replaceCancelButtonWithIcon!!) {
                        cameraBinding.cancelView.setImageDrawableResource(R.drawable.gallero_arrow_back_24)
                    }
                }
                else -> {
                }
            }
        }

        // Runs after the JSON loop, so a native cancel icon overrides the arrow drawable set by
        // ReplaceCancelButtonWithIcon. Parameters without a branch are ignored.
        genericDocumentNativeConfigurations.forEach {
            when (it) {
                is GenericDocumentRecognizerNativeParam.CancelButtonIcon -> {
                    cameraBinding.cancelView.setImageDrawableResource(it.value)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Replaces both stored configurations, and passing null clears one. Nothing is applied to
     * views here; applyConfigurationValue must be called afterwards for the values to take effect.
     */
    fun setConfiguration(
        config: GenericDocumentRecognizerJsonConfiguration?,
        nativeConfig: GenericDocumentRecognizerNativeConfiguration?
    ) {
        this.config = config
        this.nativeConfig = nativeConfig
    }

    companion object {
        /**
         * Alpha out of 255, about 39% opacity, for the disabled text color of both the submit and
         * clear buttons.
         */
        private const val DISABLED_SUBMIT_ALPHA = 100
    }
}
