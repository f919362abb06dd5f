/*
 * Holds a JSON scanner configuration and a native one, then copies their values onto a barcode
 * camera view, its view model and a confirmation-dialog configuration object. setConfiguration
 * only stores the two configurations, and applyConfigurationValue must be called afterwards to
 * apply them. That method first walks the JSON parameter list and then the native list. Where both
 * set the same thing (barcode filter, MSI Plessey algorithms, zoom ratio, cancel icon), the native
 * value is applied last and wins. The only setting kept in the helper itself is the success-beep
 * flag, which callers read back through isPlaySuccessBeep.
 */
package io.gallero.sdk.ui.view.barcode.configuration

import android.app.Activity
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import io.gallero.sdk.barcode.BarcodeEanUpcNoExtensionsFilter
import io.gallero.sdk.barcode.BarcodeExtensionsFilter
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.configuration.json.JsonBarcodesExtensionFilter
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.view.barcode.BarcodeCameraView
import io.gallero.sdk.ui.view.barcode.BarcodeCameraViewModel
import io.gallero.sdk.ui.view.barcode.configuration.json.BarcodeScannerJsonConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.json.BarcodeScannerNativeConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.json.BarcodeScannerNativeParam
import io.gallero.sdk.ui.view.barcode.configuration.json.BarcodeScannerParameter
import io.gallero.sdk.ui.view.barcode.configuration.json.iterator
import io.gallero.sdk.ui.view.barcode.configuration.json.toSdk
import io.gallero.sdk.ui.view.camera.configuration.json.toSdk
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm
import io.gallero.sdk.ui.view.barcode.dialog.BarcodeConfirmationDialogConfiguration

import java.util.EnumSet
import kotlin.math.roundToInt

class BarcodeCameraConfigurationHelper {

    /**
     * Set only by setConfiguration, and every branch of the JSON loop reads its value from here.
     */
    private var config: BarcodeScannerJsonConfiguration? = null
    private var nativeConfig: BarcodeScannerNativeConfiguration? = null
    /**
     * Defaults to true. Only the SuccessBeepEnabled parameter changes it, so a configuration that
     * omits that parameter keeps the beep on.
     */
    private var playSuccessBeep: Boolean = true

    /**
     * Only meaningful after applyConfigurationValue, because that is where the flag is
     * overwritten.
     */
    val isPlaySuccessBeep: Boolean
        get() = playSuccessBeep

    /**
     * Applies each stored parameter by calling the matching setter on the view, view model or
     * dialog configuration. Branches read their value with !!, so a parameter that is listed while
     * its value is null throws NullPointerException. A few branches instead fall back to null, 0
     * or a default. Anything not listed is left as the view and view model already had it.
     */
    fun applyConfigurationValue(
        barcodeCameraViewModel: BarcodeCameraViewModel,
        barcodeCameraView: BarcodeCameraView,
        barcodeConfirmationDialogConfiguration: BarcodeConfirmationDialogConfiguration
    ) {

        val binding = barcodeCameraView.cameraBinding

        // With no configuration stored, both lists are empty and the method changes nothing.
        val params = config?.iterator ?: emptyList()
        val nativeParams = nativeConfig?.iterator ?: emptyList()

        params.forEach {
            when (it) {
                BarcodeScannerParameter.BarcodeFormats -> {
                    // Each JSON format is converted one by one, and the resulting list replaces
                    // the view model's format filter.
                    barcodeCameraViewModel.setBarcodeFormatsFilter(config?.barcodeFormats!!.map { format -> format.toSdk() })
                }
                BarcodeScannerParameter.AcceptedDocumentFormats -> {
                    barcodeCameraViewModel.setAcceptedDocumentFormats(config?.acceptedDocumentFormats!!.map { format -> format.toSdk() })
                }

                BarcodeScannerParameter.BarcodesExtensionFilter -> {
                    // Any other value, null included, gives no filter, and the view model's
                    // current filter is left in place.
                    val filter = when (config?.barcodesExtensionFilter) {
                        JsonBarcodesExtensionFilter.ONLY_WITH_EXTENSIONS -> {
                            BarcodeExtensionsFilter()
                        }
                        JsonBarcodesExtensionFilter.ONLY_WITHOUT_EXTENSIONS -> {
                            BarcodeEanUpcNoExtensionsFilter()
                        }
                        else -> null
                    }
                    filter?.let { barcodeCameraViewModel.setBarcodeFilter(it) }
                }

                BarcodeScannerParameter.CameraOverlayColor -> {
                    // The JSON color is converted to the SDK color value before it reaches the
                    // finder overlay.
                    barcodeCameraView.cameraBinding.barcodeScannerView.finderViewController.setOverlayColor(config?.cameraOverlayColor!!.toSdk())
                }
                BarcodeScannerParameter.CameraModule -> {
                    barcodeCameraView.setCameraModule(config?.cameraModule!!.toSdk())
                }

                BarcodeScannerParameter.CameraZoomFactor -> {
                    // The zoom factor is only used when a zoom range is also present, and then it
                    // interpolates between that range's bounds. For example, min 1 and max 5 with
                    // factor 0.5 gives 1 + 4 * 0.5 = 3. A missing bound falls back to 0.5 or 100.
                    config?.cameraZoomRange?.let {
                        val maxZoom = it.maxZoom?.toFloat() ?: 100f
                        val minZoom = it.minZoom?.toFloat() ?: 0.5f
                        val zoomRatio = minZoom + (maxZoom - minZoom) * config?.cameraZoomFactor!!
                        barcodeCameraView.setCameraZoomRatio(zoomRatio.toFloat())
                    }
                }

                BarcodeScannerParameter.CancelButtonTitle -> {
                    // Throws if the title is null while the parameter is listed.
                    binding.cancelView.setText(config?.cancelButtonTitle!!)
                }

                BarcodeScannerParameter.EngineMode -> {
                    barcodeCameraViewModel.setEngineMode(config?.engineMode!!.toSdk())
                }

                // No !! here, so a null title is passed straight to the button's text.
                BarcodeScannerParameter.EnableCameraButtonTitle -> {
                    barcodeCameraView.permissionBinding.enableCameraBtn.text =
                        config?.enableCameraButtonTitle
                }

                BarcodeScannerParameter.EnableCameraExplanationText -> {
                    barcodeCameraView.permissionBinding.cameraPermissionDescription.text =
                        config?.enableCameraExplanationText
                }

                BarcodeScannerParameter.FinderLineColor -> {
                    barcodeCameraView.cameraBinding.barcodeScannerView.finderViewController.setStrokeColor(
                        config?.finderLineColor!!.toSdk()
                    )
                }

                BarcodeScannerParameter.FinderLineWidth -> {
                    // The width is truncated to a whole number of dp before conversion to pixels.
                    // For example, 2.7 becomes 2 dp, which is 6 px at a display density of 3.0,
                    // and the result is then rounded to an int.
                    barcodeCameraView.cameraBinding.barcodeScannerView.finderViewController.setStrokeWidth(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            config?.finderLineWidth!!.toInt().toFloat(),
                            barcodeCameraView.context.resources.displayMetrics
                        ).roundToInt()
                    )
                }

                BarcodeScannerParameter.FinderTextHint -> {
                    barcodeCameraView.descriptionBinding.finderDescription.text =
                        config?.finderTextHint!!
                }

                BarcodeScannerParameter.FinderTextHintColor -> {
                    barcodeCameraView.descriptionBinding.finderDescription.setTextColor(
                        config?.finderTextHintColor!!.toSdk()
                    )
                }

                // Both parameters share one branch, and it checks the list for each, so the result
                // is the same whichever one triggers it. If both are listed it simply runs twice.
                // A color that is absent falls back to a resource color.
                BarcodeScannerParameter.TopBarButtonsColor, BarcodeScannerParameter.FlashButtonInactiveColor -> {
                    val buttonsColor =
                        if (params.contains(BarcodeScannerParameter.TopBarButtonsColor))
                            config?.topBarButtonsColor!!.toSdk()
                        else
                            ContextCompat.getColor(barcodeCameraView.context, R.color.gallero_sdk_colorAccent)

                    val inactiveButtonColor =
                        if (params.contains(BarcodeScannerParameter.FlashButtonInactiveColor))
                            config?.flashButtonInactiveColor!!.toSdk()
                        else
                            ContextCompat.getColor(barcodeCameraView.context, R.color.gallero_sdk_camera_tool_button_color_inactive)

                    // Pressed and checked states use the button color, and the unchecked state
                    // uses the inactive color. Matching goes in array order, so the pressed state
                    // is tried first.
                    val colorStateList = ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_pressed),
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf(-android.R.attr.state_checked)
                        ),
                        intArrayOf(buttonsColor, buttonsColor, inactiveButtonColor)
                    )
                    binding.flashIcon.setColorFilter(colorStateList)
                    binding.cancelView.setColorFilter(colorStateList, buttonsColor)

                    // The permission screen's description, button and icon take the plain button
                    // color, with no state list.
                    barcodeCameraView.permissionBinding.cameraPermissionDescription.setTextColor(
                        buttonsColor
                    )
                    barcodeCameraView.permissionBinding.enableCameraBtn.setTextColor(buttonsColor)
                    barcodeCameraView.permissionBinding.cameraPermissionIcon.setColorFilter(
                        buttonsColor
                    )
                }

                BarcodeScannerParameter.FlashEnabled -> {
                    barcodeCameraViewModel.setFlashEnabled(config?.flashEnabled!!)
                }

                BarcodeScannerParameter.TouchToFocusEnabled -> {
                    barcodeCameraView.cameraBinding.barcodeScannerView.cameraConfiguration.setAutoFocusOnTouch(
                        config?.touchToFocusEnabled!!
                    )
                }

                BarcodeScannerParameter.OrientationLockMode -> {
                    val orientationLockMode = config?.orientationLockMode!!.toSdk()
                    // The conversion may yield null, and in that case the view's orientation mode
                    // is not touched.
                    if (orientationLockMode != null)
                        barcodeCameraView.setCameraOrientationMode(orientationLockMode)
                }
                BarcodeScannerParameter.MinimumTextLength -> {
                    barcodeCameraViewModel.setMinimumTextLength(config?.minimumTextLength!!)
                }
                BarcodeScannerParameter.MaximumTextLength -> {
                    barcodeCameraViewModel.setMaximumTextLength(config?.maximumTextLength!!)
                }

                BarcodeScannerParameter.Minimum1DBarcodesQuietZone -> {
                    barcodeCameraViewModel.setMinimum1DQuietZoneSize(config?.minimum1DBarcodesQuietZone!!)
                }

                BarcodeScannerParameter.MinFocusDistanceLock -> {
                    barcodeCameraView.lockMinFocusDistance(config?.minFocusDistanceLock!!)
                }

                BarcodeScannerParameter.StripCheckDigits -> {
                    barcodeCameraViewModel.setStripCheckDigits(config?.stripCheckDigits!!)
                }

                BarcodeScannerParameter.SuccessBeepEnabled -> {
                    // Only stored in the helper, and exposed through isPlaySuccessBeep.
                    playSuccessBeep = config?.successBeepEnabled!!
                }
                BarcodeScannerParameter.TopBarBackgroundColor -> {
                    val backgroundColor = config?.topBarBackgroundColor!!.toSdk()
                    // This cast throws if the view's context is not an Activity.
                    val activity = barcodeCameraView.context as Activity
                    val window = activity.window
                    window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window?.statusBarColor = backgroundColor
                    // A luminance above 0.5 counts as a light color, so the status bar switches to
                    // dark icons. Assigning the flag replaces every other systemUiVisibility flag.
                    // A darker color leaves the existing flags as they are.
                    if (ColorUtils.calculateLuminance(backgroundColor) > 0.5) {
                        window?.decorView?.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    // The same color is applied to the toolbar and to the permission view, as well
                    // as to the status bar above.
                    binding.cameraTopToolbar.setBackgroundColor(backgroundColor)
                    barcodeCameraView.permissionBinding.cameraPermissionView.setBackgroundColor(
                        backgroundColor
                    )
                }

                BarcodeScannerParameter.FinderAspectRatio -> {
                    // Only one aspect ratio is passed, wrapped in a list.
                    barcodeCameraView.cameraBinding.barcodeScannerView.finderViewController
                        .setRequiredAspectRatios(listOf(config?.finderAspectRatio!!.toSdk()))
                }
                BarcodeScannerParameter.UseButtonsAllCaps -> {
                    // One flag controls the casing of both the cancel view and the enable-camera
                    // button.
                    val allCaps = config?.useButtonsAllCaps!!
                    binding.cancelView.isAllCaps = allCaps
                    barcodeCameraView.permissionBinding.enableCameraBtn.isAllCaps = allCaps
                }
                BarcodeScannerParameter.ReplaceCancelButtonWithIcon -> {
                    val replaceCancelWithIcon = config?.replaceCancelButtonWithIcon!!
                    // Only true changes the icon, and false leaves the cancel view as it was. A
                    // native CancelButtonIcon, applied later, overrides this.
                    if (replaceCancelWithIcon) {
                        binding.cancelView.setImageDrawableResource(R.drawable.gallero_arrow_back_24)
                    }
                }
                BarcodeScannerParameter.CameraPreviewMode -> {
                    barcodeCameraView.setCameraPreviewMode(config?.cameraPreviewMode!!.toSdk())
                }
                BarcodeScannerParameter.Version, BarcodeScannerParameter.Screen -> {
                    // Nothing to apply for these parameters
                }
                BarcodeScannerParameter.OverlayConfiguration -> {
                    val selectionOverlayConfiguration = config?.overlayConfiguration!!.toSdk()
                    // Auto-stop is set to the opposite of overlayEnabled, both here and again
                    // below with the same value. With the overlay on, auto-stop is off and the
                    // detection interval drops to 0. With it off, auto-stop is on and the interval
                    // is left untouched.
                    barcodeCameraViewModel.setAutoStopOnSuccess(!selectionOverlayConfiguration.overlayEnabled)
                    barcodeCameraView.setSelectionOverlayEnabled(selectionOverlayConfiguration.overlayEnabled)
                    barcodeCameraViewModel.setAutomaticSelectionEnabled(
                        selectionOverlayConfiguration.automaticSelectionEnabled
                    )
                    barcodeCameraViewModel.setAutoStopOnSuccess(!selectionOverlayConfiguration.overlayEnabled)
                    if (selectionOverlayConfiguration.overlayEnabled) {
                        barcodeCameraView.setSuccessfulDetectionInterval(0)
                    }
                    // Text color, format, container color and polygon color are always applied
                    // from the converted overlay configuration.
                    barcodeCameraView.setSelectionOverlayTextColor(selectionOverlayConfiguration.textColor)
                    barcodeCameraView.setSelectionOverlayTextFormat(selectionOverlayConfiguration.textFormat)
                    barcodeCameraView.setSelectionOverlayTextContainerColor(
                        selectionOverlayConfiguration.textContainerColor
                    )
                    barcodeCameraView.setSelectionOverlayPolygonColor(
                        selectionOverlayConfiguration.polygonColor
                    )
                    // Each highlighted color is optional and only replaces the view's value when
                    // present.
                    selectionOverlayConfiguration.highlightedTextColor?.let {
                        barcodeCameraView.setSelectionOverlayHighlightedTextColor(it)
                    }
                    selectionOverlayConfiguration.highlightedTextContainerColor?.let {
                        barcodeCameraView.setSelectionOverlayHighlightedTextContainerColor(it)
                    }
                    selectionOverlayConfiguration.highlightedPolygonColor?.let {
                        barcodeCameraView.setSelectionOverlayHighlightedPolygonColor(it)
                    }
                }
                BarcodeScannerParameter.AutoCancelTimeout -> {
                    // A null timeout is passed as 0.
                    barcodeCameraViewModel.setAutoCancelTimeout(config?.autoCancelTimeout ?: 0)
                }
                BarcodeScannerParameter.Gs1HandlingMode -> {
                    barcodeCameraViewModel.setGs1HandlingMode(config?.gs1HandlingMode!!.toSdk())
                }
                BarcodeScannerParameter.MsiPlesseyChecksumAlgorithm -> {
                    // The single JSON algorithm becomes a one-element set. A native
                    // MsiPlesseyChecksumAlgorithms entry later in the method replaces it.
                    val algorithm = config?.msiPlesseyChecksumAlgorithm!!.toSdk()
                    barcodeCameraViewModel.setMsiPlesseyChecksumAlgorithms(
                        EnumSet.of(algorithm)
                    )
                }
                BarcodeScannerParameter.LowPowerMode -> {
                    barcodeCameraViewModel.setLowPowerMode(config?.lowPowerMode!!)
                }
                BarcodeScannerParameter.CodeDensity -> {
                    barcodeCameraViewModel.setCodeDensity(config?.codeDensity!!.toSdk())
                }
                BarcodeScannerParameter.BarcodeImageGenerationType -> {
                    // The same converted type goes to both the view and the view model, so each
                    // uses the same setting.
                    val imageGenerationType = config?.barcodeImageGenerationType!!.toSdk()
                    barcodeCameraView.setBarcodeImageGenerationType(imageGenerationType)
                    barcodeCameraViewModel.setBarcodeImageGenerationType(imageGenerationType)
                }
                // Values are seconds, e.g. 1.5 becomes 1500 ms.
                BarcodeScannerParameter.InitialScanDelay -> {
                    // Seconds to milliseconds
                    barcodeCameraViewModel.setInitialScanDelayMs(
                        ((config?.initialScanDelay ?: 0.0) * 1000).toLong()
                    )
                }
                // Same seconds-to-milliseconds conversion, with null treated as 0. toLong
                // truncates, so 0.0015 s becomes 1.5 and then 1 ms.
                BarcodeScannerParameter.DelayAfterScan -> {
                    barcodeCameraViewModel.setDelayAfterScanMs(
                        ((config?.delayAfterScan ?: 0.0) * 1000).toLong()
                    )
                }
                BarcodeScannerParameter.ViewFinderEnabled -> {
                    barcodeCameraView.cameraBinding.barcodeScannerView.finderViewController.setFinderEnabled(
                        config?.viewFinderEnabled!!
                    )
                }
                // The enabled flag is copied both into the dialog configuration and into the view
                // model. isConfirmButtonFilled and dialogTextFormat are always overwritten.
                // Titles, message and colors only replace existing values when they are non-null.
                BarcodeScannerParameter.ConfirmationDialogConfiguration -> {
                    val configuration =
                        config?.confirmationDialogConfiguration!!.toSdk()
                    barcodeConfirmationDialogConfiguration.resultWithConfirmationEnabled =
                        configuration.resultWithConfirmationEnabled
                    barcodeCameraViewModel.setConfirmationDialogEnabled(configuration.resultWithConfirmationEnabled)
                    configuration.title?.let {
                        barcodeConfirmationDialogConfiguration.title = it
                    }
                    configuration.message?.let {
                        barcodeConfirmationDialogConfiguration.message = it
                    }
                    configuration.confirmButtonTitle?.let {
                        barcodeConfirmationDialogConfiguration.confirmButtonTitle = it
                    }
                    configuration.retryButtonTitle?.let {
                        barcodeConfirmationDialogConfiguration.retryButtonTitle = it
                    }
                    configuration.buttonsAccentColor?.let {
                        barcodeConfirmationDialogConfiguration.buttonsAccentColor = it
                    }
                    barcodeConfirmationDialogConfiguration.isConfirmButtonFilled =
                        configuration.isConfirmButtonFilled
                    configuration.filledConfirmButtonTextColor?.let {
                        barcodeConfirmationDialogConfiguration.filledConfirmButtonTextColor = it
                    }
                    barcodeConfirmationDialogConfiguration.dialogTextFormat =
                        configuration.dialogTextFormat
                }
                BarcodeScannerParameter.CameraZoomRange -> {
                    // Sets the range on the view. The CameraZoomFactor branch reads the range from
                    // the configuration, not from the view.
                    barcodeCameraView.setCameraZoomRange(
                        config?.cameraZoomRange!!.toSdk()
                    )
                }
            }
        }

        // Runs after every JSON parameter, so any native value overrides a JSON value for the same
        // setting.
        nativeParams.forEach {
            when (it) {
                is BarcodeScannerNativeParam.BarcodeFilter -> {
                    // The filter type is created by reflection, so it needs a no-argument
                    // constructor that this code can call. Otherwise getDeclaredConstructor or
                    // newInstance throws.
                    val instance = it.value.getDeclaredConstructor().newInstance()
                    barcodeCameraViewModel.setBarcodeFilter(instance)
                }
                is BarcodeScannerNativeParam.CancelButtonIcon -> {
                    // Replaces the cancel view's drawable even if the JSON
                    // ReplaceCancelButtonWithIcon step already set one.
                    binding.cancelView.setImageDrawableResource(it.value)
                }
                is BarcodeScannerNativeParam.DelayAfterFocusCompleteMs -> {
                    // Passed straight to the scanner view's camera configuration, with no
                    // conversion.
                    barcodeCameraView.cameraBinding.barcodeScannerView.cameraConfiguration.setDelayAfterFocusCompleteMs(
                        it.value
                    )
                }
                is BarcodeScannerNativeParam.MsiPlesseyChecksumAlgorithms -> {
                    // EnumSet.copyOf would throw on an empty collection that is not already an
                    // EnumSet, because it cannot tell the element type.
                    val algorithms = EnumSet.noneOf(MSIPlesseyChecksumAlgorithm::class.java).apply { addAll(it.value) }
                    // An empty native list yields an empty set, which is passed on unchanged.
                    barcodeCameraViewModel.setMsiPlesseyChecksumAlgorithms(algorithms)
                }
                is BarcodeScannerNativeParam.CameraZoomRatio -> {
                    // Overrides any ratio computed from the JSON CameraZoomFactor, because this
                    // runs later.
                    barcodeCameraView.setCameraZoomRatio(it.value)
                }
            }
        }
    }

    /**
     * Only stores the references. Nothing is applied until applyConfigurationValue, and passing
     * nulls makes that call apply nothing.
     */
    fun setConfiguration(
        config: BarcodeScannerJsonConfiguration?,
        nativeConfig: BarcodeScannerNativeConfiguration?
    ) {
        this.config = config
        this.nativeConfig = nativeConfig
    }
}
