/*
 * Turns a stored JSON-derived scanner configuration and a separate native configuration into
 * settings on the finder camera screen's views, its document scanner view and its camera view
 * model. setConfiguration only stores the two objects. applyConfiguration later walks the
 * parameters each one yields through getIterator and applies one setting per parameter, first for
 * the JSON configuration and then for the native one. Where both touch the same setting, such as
 * forceMaxSnappingSize, the native value is the one left in place. After both passes the auto-snap
 * progress indicator is assigned to either the polygon or the finder, and parameters that no
 * branch handles are ignored.
 */
package io.gallero.sdk.ui.view.camera.configuration

import android.app.Activity
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import io.gallero.sdk.docdetection.ui.DocumentScannerView
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.configuration.json.JsonCapturePhotoQualityPrioritization
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.docdetector.R
import io.gallero.sdk.ui.docdetector.databinding.GalleroSdkActivityFinderCameraBinding
import io.gallero.sdk.ui.view.camera.DocumentScannerCameraViewModel
import io.gallero.sdk.ui.view.camera.configuration.json.FinderDocumentScannerJsonConfiguration
import io.gallero.sdk.ui.view.camera.configuration.json.FinderDocumentScannerNativeConfiguration
import io.gallero.sdk.ui.view.camera.configuration.json.FinderDocumentScannerNativeParameter
import io.gallero.sdk.ui.view.camera.configuration.json.FinderDocumentScannerParameter
import io.gallero.sdk.ui.view.camera.configuration.json.getIterator
import io.gallero.sdk.ui.view.camera.configuration.json.toSdk
import kotlin.math.roundToInt

/**
 * Its only state is the two stored configurations, so calling applyConfiguration again re-applies
 * whatever setConfiguration stored last.
 */
class FinderDocumentScannerConfigurationHelper {

    /**
     * Null until setConfiguration supplies a value. While it is null, applyConfiguration runs no
     * JSON branches and uses true for both progress flags.
     */
    private var config: FinderDocumentScannerJsonConfiguration? = null
    /**
     * Null until set. While it is null, the native pass in applyConfiguration does nothing.
     */
    private var nativeConfig: FinderDocumentScannerNativeConfiguration? = null

    private fun applyFinderPolygonProgressParams(
        view: DocumentScannerView,
        autoSnapProgressEnabled: Boolean,
        polygonViewEnabled: Boolean
    ) {
        // Progress goes to at most one indicator. If both flags are true, only the polygon shows
        // it. If progress is true and polygon is false, only the finder does. If progress is
        // false, both are off.
        val showPolygon = autoSnapProgressEnabled && polygonViewEnabled
        val showFinder = autoSnapProgressEnabled && !polygonViewEnabled

        // Both setters are called every time, so an indicator enabled earlier is turned off again
        // when the other one takes over.
        view.polygonConfiguration.setAutoSnapProgressEnabled(showPolygon)
        view.finderViewController.setAutoSnapProgressEnabled(showFinder)
    }

    /**
     * Joins label and hint with a newline for use as a content description. For example, "Cancel"
     * and "Closes the camera" become "Cancel", a line break, then "Closes the camera".
     */
    private fun prepareAccessibilityDescription(label: String, hint: String) = "$label\n$hint"

    /**
     * Must run after setConfiguration and once the bindings exist, because every branch writes
     * straight into bound views or the view model. Calling it with nothing stored still runs the
     * final progress assignment, using the defaults.
     */
    fun applyConfiguration(
        activity: Activity,
        cameraBinding: GalleroSdkActivityFinderCameraBinding,
        cameraViewModel: DocumentScannerCameraViewModel
    ) {
        val viewBinding = cameraBinding.cameraView.binding
        // Each entry names one field of config to apply. The branches use !! on that field, so an
        // entry whose field is null throws NullPointerException instead of being skipped.
        val parameters = config?.getIterator() ?: listOf()
        val nativeParameters = nativeConfig?.getIterator() ?: listOf()

        // Entries are applied in list order. When two entries write the same target, such as
        // ShutterButtonHidden and AutoSnappingEnabled both setting auto snapping, the later
        // entry's value is the one kept.
        parameters.forEach {
            when (it) {

                // These two texts and the top bar colors below also style the camera permission
                // screen, not only the live camera view.
                FinderDocumentScannerParameter.EnableCameraBtnTitle ->
                    cameraBinding.cameraView.permissionBinding.enableCameraBtn.text =
                        config!!.enableCameraButtonTitle

                FinderDocumentScannerParameter.EnableCameraExplanationText ->
                    cameraBinding.cameraView.permissionBinding.cameraPermissionDescription.text =
                        config!!.enableCameraExplanationText

                FinderDocumentScannerParameter.CancelButtonTitle ->
                    viewBinding.cancel.setText(config!!.cancelButtonTitle!!)

                // All three buttons take their descriptions from one accessibility object, so this
                // entry cannot set one button without setting the others.
                FinderDocumentScannerParameter.AccessibilityConfiguration -> {
                    val accessibility = config!!.accessibilityConfiguration!!
                    viewBinding.cancel.contentDescription = prepareAccessibilityDescription(
                        accessibility.cancelButtonAccessibilityLabel,
                        accessibility.cancelButtonAccessibilityHint
                    )
                    viewBinding.flashBtn.contentDescription = prepareAccessibilityDescription(
                        accessibility.flashButtonAccessibilityLabel,
                        accessibility.flashButtonAccessibilityHint
                    )
                    viewBinding.shutterBtn.contentDescription = prepareAccessibilityDescription(
                        accessibility.shutterButtonAccessibilityLabel,
                        accessibility.shutterButtonAccessibilityHint
                    )
                }

                // The flash button is hidden when the config asks for it or when the device
                // reports no camera flash. Without this entry, its visibility stays as inflated
                // whether or not the device has a flash.
                FinderDocumentScannerParameter.FlashButtonHidden ->
                    viewBinding.flashBtn.visibility =
                        if (config!!.flashButtonHidden!! ||
                            !viewBinding.flashBtn.context.packageManager.hasSystemFeature(
                                PackageManager.FEATURE_CAMERA_FLASH
                            )
                        ) GONE
                        else VISIBLE

                // Both colors are applied together, falling back to the default resource colors
                FinderDocumentScannerParameter.TopBarButtonsActiveColor,
                FinderDocumentScannerParameter.TopBarButtonsInactiveColor -> {
                    // Either of the two entries runs this branch, and it builds both colors each
                    // time. If both entries are present, it simply runs twice with the same
                    // result. For example, with only TopBarButtonsInactiveColor given, active
                    // comes from gallero_sdk_colorAccent and inactive comes from the config.
                    val activeColor =
                        if (parameters.contains(FinderDocumentScannerParameter.TopBarButtonsActiveColor)) {
                            config!!.topBarButtonsActiveColor!!.toSdk()
                        } else {
                            ContextCompat.getColor(activity, R.color.gallero_sdk_colorAccent)
                        }
                    val inactiveColor =
                        if (parameters.contains(FinderDocumentScannerParameter.TopBarButtonsInactiveColor)) {
                            config!!.topBarButtonsInactiveColor!!.toSdk()
                        } else {
                            ContextCompat.getColor(activity, R.color.gallero_sdk_camera_tool_button_color_inactive)
                        }
                    // ColorStateList uses the first state set that matches. So a pressed button
                    // shows the active color even when unchecked, a checked one shows active, and
                    // any other unchecked state shows inactive.
                    val colorStateList = ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_pressed),
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf(-android.R.attr.state_checked)
                        ),
                        intArrayOf(activeColor, activeColor, inactiveColor)
                    )
                    // The flash icon gets only the state list, while cancel also receives the
                    // active color as a second argument.
                    viewBinding.flashIcon.setColorFilter(colorStateList)
                    viewBinding.cancel.setColorFilter(colorStateList, activeColor)
                    // The permission screen uses only the active color, as a plain color rather
                    // than a state list.
                    cameraBinding.cameraView.permissionBinding.cameraPermissionDescription.setTextColor(activeColor)
                    cameraBinding.cameraView.permissionBinding.enableCameraBtn.setTextColor(activeColor)
                    cameraBinding.cameraView.permissionBinding.cameraPermissionIcon.setColorFilter(activeColor)
                }

                FinderDocumentScannerParameter.UseButtonsAllCaps ->
                    config!!.useButtonsAllCaps!!.let { allCaps ->
                        viewBinding.cancel.isAllCaps = allCaps
                        cameraBinding.cameraView.permissionBinding.enableCameraBtn.isAllCaps = allCaps
                    }

                // The same color goes to both the polygon and the finder progress drawers, so it
                // takes effect on whichever one applyFinderPolygonProgressParams enables at the
                // end.
                FinderDocumentScannerParameter.AutoSnapProgressColor ->
                    config!!.autoSnapProgressColor!!.let { color ->
                        val androidColor = color.toSdk()
                        viewBinding.documentScannerView.polygonConfiguration.autoSnapProgressStrokeColor =
                            androidColor
                        viewBinding.documentScannerView.finderViewController.autoSnappingProgressStrokeColor =
                            androidColor
                    }

                // toInt truncates, so 3.8 becomes 3. The width is then passed on without dp
                // conversion, unlike FinderLineWidth and PolygonLineWidth.
                FinderDocumentScannerParameter.AutoSnapProgressLineWidth ->
                    config!!.autoSnapProgressLineWidth!!.toInt().let { width ->
                        viewBinding.documentScannerView.polygonConfiguration.autoSnapProgressStrokeWidth = width
                        viewBinding.documentScannerView.finderViewController.autoSnappingProgressStrokeWidth = width
                    }

                FinderDocumentScannerParameter.AutoSnappingEnabled ->
                    config!!.autoSnappingEnabled!!.let { enabled ->
                        cameraViewModel.setAutoSnappingEnabled(enabled)
                    }

                // The value is only converted to Float here; no range check happens before it
                // reaches the view model.
                FinderDocumentScannerParameter.AutoSnappingSensitivity ->
                    config!!.autoSnappingSensitivity!!.let { autoSnappingSensitivity ->
                        cameraViewModel.setAutosnappingSensitivity(autoSnappingSensitivity.toFloat())
                    }

                FinderDocumentScannerParameter.AcceptedAngleScore ->
                    config!!.acceptedAngleScore!!.let { angleScore ->
                        cameraViewModel.setAcceptedAngleScore(angleScore)
                    }

                FinderDocumentScannerParameter.AcceptedSizeScore ->
                    config!!.acceptedSizeScore!!.let { sizeScore ->
                        cameraViewModel.setAcceptedSizeScore(sizeScore)
                    }

                // The config enum is mapped to the SDK type through toSdk before the camera view
                // receives it, and preview mode below is handled the same way.
                FinderDocumentScannerParameter.CameraModule ->
                    cameraBinding.cameraView.setCameraModule(config!!.cameraModule!!.toSdk())

                FinderDocumentScannerParameter.CameraPreviewMode ->
                    cameraBinding.cameraView.setCameraPreviewMode(config!!.cameraPreviewMode!!.toSdk())

                FinderDocumentScannerParameter.DefaultPageFilter ->
                    config!!.defaultPageFilter!!.let { filterType ->
                        cameraViewModel.setImageFilterType(filterType.toSdk())
                    }

                // A limit is set only when both sides are positive. For example, 0 x 2000 leaves
                // the view model untouched, while 1500.9 x 2000.0 becomes Size(1500, 2000) because
                // toInt truncates.
                FinderDocumentScannerParameter.DocumentImageSizeLimit ->
                    config!!.documentImageSizeLimit!!.takeIf {
                        it.width > 0.0 && it.height > 0.0
                    }?.let { size ->
                        cameraViewModel.setDocumentImageSizeLimit(
                            PageStorageProcessor.Configuration.Size(
                                size.width.toInt(),
                                size.height.toInt()
                            )
                        )
                    }

                // The single ratio is wrapped in a one-element list because the view model's
                // setter takes a list of required ratios.
                FinderDocumentScannerParameter.FinderAspectRatio ->
                    config!!.finderAspectRatio!!.let { ratio ->
                        cameraViewModel.setRequiredAspectRatio(listOf(ratio.toSdk()))
                    }

                // This writes the camera view's finder flag only. Where auto-snap progress is
                // drawn is decided at the end from the polygon and progress fields.
                FinderDocumentScannerParameter.FinderEnabled ->
                    config!!.finderEnabled!!.let { enabled ->
                        cameraBinding.cameraView.finderViewEnabled = enabled
                    }

                FinderDocumentScannerParameter.FinderLineColor ->
                    config!!.finderLineColor!!.let { color ->
                        cameraBinding.cameraView.binding.documentScannerView.finderViewController.strokeColor =
                            color.toSdk()
                    }

                // The width is truncated to an integer before being treated as dp and converted to
                // pixels. For example, 2.9 becomes 2 dp, which at density 3.0 is 6 px after
                // roundToInt.
                FinderDocumentScannerParameter.FinderLineWidth ->
                    config!!.finderLineWidth!!.toInt().let { width ->
                        cameraBinding.cameraView.binding.documentScannerView.finderViewController.strokeWidth =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                width.toFloat(),
                                cameraBinding.cameraView.context.resources.displayMetrics
                            ).roundToInt()
                    }

                FinderDocumentScannerParameter.CameraOverlayColor ->
                    cameraBinding.cameraView.binding.documentScannerView.finderViewController.overlayColor =
                        config!!.cameraOverlayColor!!.toSdk()

                // Unlike the other branches, this one uses safe calls. A missing
                // orientationLockMode, or a null conversion result, leaves the orientation mode
                // unchanged instead of throwing.
                FinderDocumentScannerParameter.CameraOrientationMode ->
                    config?.orientationLockMode?.toSdk()?.let { mode ->
                        cameraBinding.cameraView.setCameraOrientationMode(mode)
                    }

                FinderDocumentScannerParameter.CameraBackgroundColor -> {
                    val color = config!!.cameraBackgroundColor!!.toSdk()

                    // The color goes on the camera preview view when the root layout contains one,
                    // and otherwise on the root layout itself. setBackgroundColor returns Unit, so
                    // the elvis branch runs only when findViewById returned null.
                    val previewView = viewBinding.cameraRootLayout.findViewById<View>(R.id.camera_preview_view)
                    previewView?.setBackgroundColor(color)
                        ?: viewBinding.cameraRootLayout.setBackgroundColor(color)
                }

                FinderDocumentScannerParameter.IgnoreBadAspectRatio ->
                    config!!.ignoreBadAspectRatio!!.let { ignoreBadAspectRatio ->
                        cameraViewModel.setIgnoreBadAspectRatio(ignoreBadAspectRatio)
                    }

                FinderDocumentScannerParameter.ImageScale ->
                    config!!.imageScale!!.let { imageScale ->
                        cameraViewModel.setImageScale(imageScale.toFloat())
                    }

                // This sets the camera view's polygon flag. The same config field is read again at
                // the end to decide where auto-snap progress is drawn.
                FinderDocumentScannerParameter.PolygonEnabled ->
                    config!!.polygonEnabled!!.let { enabled ->
                        cameraBinding.cameraView.polygonViewEnabled = enabled
                    }

                // The width is truncated first and then converted from dp to pixels, as with
                // FinderLineWidth. For example, 1.5 becomes 1 dp, which at density 2.0 is 2 px.
                FinderDocumentScannerParameter.PolygonLineWidth ->
                    config!!.polygonLineWidth!!.let { width ->
                        viewBinding.documentScannerView.polygonConfiguration.setLineWidth(
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                width.toInt().toFloat(),
                                viewBinding.documentScannerView.context.resources.displayMetrics
                            ).roundToInt())
                    }

                // The radius is only truncated, not converted from dp, so the number reaches
                // setCornerRadius in whatever unit that setter expects.
                FinderDocumentScannerParameter.PolygonCornerRadius ->
                    config!!.polygonCornerRadius!!.let { radius ->
                        viewBinding.documentScannerView.polygonConfiguration.setCornerRadius(radius.toInt())
                    }

                FinderDocumentScannerParameter.PolygonColor ->
                    config!!.polygonColor!!.let { color ->
                        viewBinding.documentScannerView.polygonConfiguration.setColor(color.toSdk())
                    }

                // The OK variants use their own setters. Each color is set only when its own entry
                // is present, so giving the plain color does not also set the OK one.
                FinderDocumentScannerParameter.PolygonColorOK ->
                    config!!.polygonColorOK!!.let { color ->
                        viewBinding.documentScannerView.polygonConfiguration.setColorOK(color.toSdk())
                    }

                FinderDocumentScannerParameter.PolygonBackgroundColor ->
                    config!!.polygonBackgroundColor!!.let { color ->
                        viewBinding.documentScannerView.polygonConfiguration.setBackgroundColor(color.toSdk())
                    }

                FinderDocumentScannerParameter.PolygonBackgroundColorOK ->
                    config!!.polygonBackgroundColorOK!!.let { color ->
                        viewBinding.documentScannerView.polygonConfiguration.setBackgroundColorOK(color.toSdk())
                    }

                // This writes the touch-to-focus flag directly into the scanner view's camera
                // configuration rather than going through the view model.
                FinderDocumentScannerParameter.TouchToFocusEnabled ->
                    config!!.touchToFocusEnabled!!.let { enabled ->
                        cameraBinding.cameraView
                            .binding
                            .documentScannerView
                            .cameraConfiguration
                            .autoFocusOnTouch = enabled
                    }

                FinderDocumentScannerParameter.FlashEnabled ->
                    config!!.flashEnabled!!.let { enabled ->
                        cameraViewModel.setFlashEnabled(enabled)
                    }

                FinderDocumentScannerParameter.ForceUserGuidance ->
                    config!!.forceUserGuidance!!.let { forceUserGuidance ->
                        cameraViewModel.setForceUserGuidance(forceUserGuidance)
                    }

                // The color is converted once and reused for the status bar, the toolbar and the
                // permission screen, so all three match.
                FinderDocumentScannerParameter.TopBarBackgroundColor -> {
                    val color = config!!.topBarBackgroundColor!!.toSdk()

                    // window can be null, and then only the toolbar and permission screen are
                    // recolored. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to
                    // draw statusBarColor.
                    activity.window?.apply {
                        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        statusBarColor = color

                        // Above half luminance the color counts as light, and the status bar
                        // switches to dark icons. For example, white (1.0) sets the flag, while a
                        // dark gray near 0.1 does not. The assignment replaces all other decor
                        // view flags, and nothing clears the light flag for darker colors.
                        if (ColorUtils.calculateLuminance(color) > 0.5) {
                            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        }
                    }
                    viewBinding.cameraTopToolbar.setBackgroundColor(color)
                    cameraBinding.cameraView.permissionBinding.cameraPermissionView.setBackgroundColor(color)
                }

                FinderDocumentScannerParameter.ShutterButtonAutoOuterColor ->
                    viewBinding.shutterBtn.setShutterButtonAutoOuterColor(config!!.shutterButtonAutoOuterColor!!.toSdk())

                FinderDocumentScannerParameter.ShutterButtonAutoInnerColor ->
                    viewBinding.shutterBtn.setShutterButtonAutoInnerColor(config!!.shutterButtonAutoInnerColor!!.toSdk())

                FinderDocumentScannerParameter.ShutterButtonManualOuterColor ->
                    viewBinding.shutterBtn.setShutterButtonManualOuterColor(config!!.shutterButtonManualOuterColor!!.toSdk())

                FinderDocumentScannerParameter.ShutterButtonManualInnerColor ->
                    viewBinding.shutterBtn.setShutterButtonManualInnerColor(config!!.shutterButtonManualInnerColor!!.toSdk())

                // Hiding the button forces auto snapping on and records the hidden state in the
                // view model. This overrides an AutoSnappingEnabled false that was applied earlier
                // in the list.
                FinderDocumentScannerParameter.ShutterButtonHidden ->
                    config!!.shutterButtonHidden!!.let { hidden ->
                        viewBinding.shutterBtn.apply {
                            // A false value returns from let without touching the button or the
                            // view model, so the button keeps its inflated visibility.
                            if (!hidden) return@let
                            cameraViewModel.shutterButtonHidden = true
                            visibility = GONE
                            cameraViewModel.setAutoSnappingEnabled(true)
                        }
                    }

                FinderDocumentScannerParameter.LockDocumentAspectRatioToFinder ->
                    config!!.lockDocumentAspectRatioToFinder!!.let { lockDocumentAspectRatioToFinder ->
                        cameraBinding.cameraView.lockDocumentAspectRatioToFinder = lockDocumentAspectRatioToFinder
                    }

                // QUALITY forces both max snapping size and max snapping quality. Any other value
                // leaves both flags as they were rather than resetting them to false. The native
                // ForceMaxSnappingSize entry runs later and can override the size flag.
                FinderDocumentScannerParameter.PhotoQualityPrioritization ->
                    config!!.photoQualityPrioritization!!.let { prioritization ->
                        when (prioritization) {
                            JsonCapturePhotoQualityPrioritization.QUALITY -> {
                                viewBinding.documentScannerView.cameraConfiguration.forceMaxSnappingSize = true
                                viewBinding.documentScannerView.cameraConfiguration.forceMaxSnappingQuality = true
                            }
                            else -> Unit
                        }
                    }

                FinderDocumentScannerParameter.UserGuidanceTextColor ->
                    viewBinding.hint.setTextColor(config!!.userGuidanceTextColor!!.toSdk())

                // TextView.setTextSize(float) reads the number as scaled pixels, so the config
                // value behaves as sp.
                FinderDocumentScannerParameter.UserGuidanceFontSize ->
                    viewBinding.hint.textSize = config!!.userGuidanceFontSize!!.toFloat()

                FinderDocumentScannerParameter.UserGuidanceBackgroundColor -> {
                    // The cast assumes the hint background is a GradientDrawable and throws
                    // ClassCastException otherwise. mutate gives this view its own drawable state,
                    // so the color change does not spread to other views sharing the same drawable
                    // resource.
                    val drawable = viewBinding.hint.background as GradientDrawable
                    val androidColor = config!!.userGuidanceBackgroundColor!!.toSdk()
                    (drawable.mutate() as GradientDrawable).apply {
                        // Two equal gradient stops give a solid fill while keeping the drawable's
                        // existing shape and corners.
                        colors = intArrayOf(androidColor, androidColor)
                    }
                }

                // texts
                FinderDocumentScannerParameter.TextHintNothingDetected ->
                    cameraBinding.cameraView.hintNothingDetected = config!!.textHintNothingDetected!!

                FinderDocumentScannerParameter.TextHintTooNoisy ->
                    cameraBinding.cameraView.hintTooNoisy = config!!.textHintTooNoisy!!

                FinderDocumentScannerParameter.TextHintTooDark ->
                    cameraBinding.cameraView.hintTooDark = config!!.textHintTooDark!!

                FinderDocumentScannerParameter.TextHintBadAspectRatio ->
                    cameraBinding.cameraView.hintBadAspectRatio = config!!.textHintBadAspectRatio!!

                FinderDocumentScannerParameter.TextHintOffCenter ->
                    cameraBinding.cameraView.hintOffCenter = config!!.textHintOffCenter!!

                FinderDocumentScannerParameter.TextHintTooSmall ->
                    cameraBinding.cameraView.hintTooSmall = config!!.textHintTooSmall!!

                FinderDocumentScannerParameter.TextHintBadAngles ->
                    cameraBinding.cameraView.hintBadAngles = config!!.textHintBadAngles!!

                // The OK text is stored as the camera view's hint for the don't-move state.
                FinderDocumentScannerParameter.TextHintOK ->
                    cameraBinding.cameraView.hintDontMove = config!!.textHintOK!!

                else -> Unit
            }
        }

        // Native entries carry their own value, so the is checks match each subtype and read
        // it.value directly instead of going back to nativeConfig. This pass runs after the JSON
        // pass, so its writes win on shared targets.
        nativeParameters.forEach {
            when (it) {
                is FinderDocumentScannerNativeParameter.DelayAfterFocusCompleteMs ->
                    viewBinding.documentScannerView.cameraConfiguration.delayAfterFocusCompleteMs = it.value

                is FinderDocumentScannerNativeParameter.ForceMaxSnappingSize ->
                    viewBinding.documentScannerView.cameraConfiguration.forceMaxSnappingSize = it.value

                is FinderDocumentScannerNativeParameter.DrawPolygonShadows ->
                    viewBinding.documentScannerView.polygonConfiguration.setShadowsEnabled(it.value)

                is FinderDocumentScannerNativeParameter.HardwareSnapButton ->
                    cameraViewModel.hardwareButtonKeyCode = it.value

                is FinderDocumentScannerNativeParameter.ShutterSoundEnabled ->
                    cameraViewModel.setShutterSoundEnabled(it.value)

                else -> Unit
            }
        }

        // This runs after both passes and reads config directly, defaulting each flag to true when
        // config or the field is null. So with no configuration at all, progress is drawn on the
        // polygon.
        applyFinderPolygonProgressParams(
            viewBinding.documentScannerView,
            config?.autoSnapProgressEnabled ?: true,
            config?.polygonEnabled ?: true
        )
    }

    /**
     * Only stores the references; nothing changes on screen until applyConfiguration is called.
     * Passing null clears a previously stored configuration.
     */
    fun setConfiguration(
        config: FinderDocumentScannerJsonConfiguration?,
        nativeConfig: FinderDocumentScannerNativeConfiguration?
    ) {
        this.config = config
        this.nativeConfig = nativeConfig
    }
}
