/*
 * Carries a document scanner configuration, read from JSON plus a separate native options object,
 * onto a camera screen's views and its view model. setConfiguration only stores the two objects;
 * applyConfiguration later walks the parameters each one exposes through iterator. For each
 * parameter it writes the value to one of these targets: a bound view, the camera view, the
 * scanner view's camera or polygon configuration, or the view model. JSON parameters are applied
 * first and native ones after, so a native value aimed at the same setting replaces the JSON one.
 * Nothing is applied if applyConfiguration runs before setConfiguration or with null configs, and
 * the Activity passed in supplies the window and color resources.
 */
package io.gallero.sdk.ui.view.camera.configuration

import android.app.Activity
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.configuration.json.JsonCapturePhotoQualityPrioritization
import io.gallero.sdk.ui.docdetector.R
import io.gallero.sdk.ui.docdetector.databinding.GalleroSdkActivityCameraBinding
import io.gallero.sdk.ui.view.camera.DocumentScannerCameraView
import io.gallero.sdk.ui.view.camera.DocumentScannerCameraViewModel
import io.gallero.sdk.ui.view.camera.configuration.json.DocumentScannerJsonConfiguration
import io.gallero.sdk.ui.view.camera.configuration.json.DocumentScannerNativeConfiguration
import io.gallero.sdk.ui.view.camera.configuration.json.DocumentScannerNativeParam
import io.gallero.sdk.ui.view.camera.configuration.json.DocumentScannerParameter
import io.gallero.sdk.ui.view.camera.configuration.json.iterator
import io.gallero.sdk.ui.view.camera.configuration.json.toSdk
import pd.DimensionRounder

/**
 * Holds no views itself and keeps the configs after applyConfiguration, so the same settings can
 * be applied again to another binding.
 */
internal class DocumentScannerConfigurationHelper {

    /**
     * JSON settings; when null the parameter list is empty and every JSON branch is skipped.
     */
    private var config: DocumentScannerJsonConfiguration? = null
    /**
     * Native-only settings, applied after the JSON ones; when null none are applied.
     */
    private var nativeConfig: DocumentScannerNativeConfiguration? = null

    /**
     * Joins label and hint with a newline into one content description, so "Cancel" and "Closes
     * the scanner" give "Cancel", a line break, then "Closes the scanner".
     */
    private fun prepareAccessibilityDescription(label: String, hint: String): String {
        return "$label\n$hint"
    }

    /**
     * Must run after setConfiguration and on the main thread, since it changes views. Parameters
     * are handled in the order iterator returns them, so when two of them touch the same setting
     * the one handled later wins.
     */
    fun applyConfiguration(
        activity: Activity,
        cameraBinding: GalleroSdkActivityCameraBinding,
        cameraViewModel: DocumentScannerCameraViewModel
    ) {
        // Kept as a separate name because permission views, hint texts and mode setters live on
        // the camera view itself. The with block below exposes the views of its inner binding
        // unqualified.
        val cameraView: DocumentScannerCameraView = cameraBinding.cameraView
        with(cameraBinding.cameraView.binding) {
            // Transform the parameters from the JSON and native configs and apply them:
            val configParameters = config?.iterator ?: emptyList<DocumentScannerParameter>()
            // configParameters is also queried by the top-bar color branch below, to tell which of
            // the two paired colors were supplied.
            val nativeConfigParameters = nativeConfig?.iterator ?: emptyList<DocumentScannerNativeParam>()

            // Branches using !! assume the field matching the listed parameter is non-null; if a
            // listed parameter has no value they throw NullPointerException.
            configParameters.forEach { parameter ->
                when (parameter) {
                    DocumentScannerParameter.AcceptedAngleScore -> {
                        // Score thresholds go to the view model unchanged; no range check happens
                        // here.
                        cameraViewModel.setAcceptedAngleScore(config!!.acceptedAngleScore!!)
                    }
                    DocumentScannerParameter.AcceptedSizeScore -> {
                        cameraViewModel.setAcceptedSizeScore(config!!.acceptedSizeScore!!)
                    }
                    DocumentScannerParameter.AutoSnappingButtonHidden -> {
                        // GONE rather than INVISIBLE, so the hidden button takes no space in the
                        // layout.
                        autoSnapBtn.visibility = if (config!!.autoSnappingButtonHidden!!) View.GONE else View.VISIBLE
                    }
                    DocumentScannerParameter.AutoSnappingButtonTitle -> {
                        // Uses config? instead of !!, so a missing title sets null text rather
                        // than throwing; the other title branches below behave the same.
                        automaticText.text = config?.autoSnappingButtonTitle
                    }
                    DocumentScannerParameter.AutoSnappingEnabled -> {
                        cameraViewModel.setAutoSnappingEnabled(config!!.autoSnappingEnabled!!)
                    }
                    DocumentScannerParameter.AutoSnappingSensitivity -> {
                        cameraViewModel.setAutosnappingSensitivity(config!!.autoSnappingSensitivity!!.toFloat())
                    }
                    DocumentScannerParameter.BottomBarBackgroundColor -> {
                        // The same color also fills the camera permission view, so the screen
                        // shown without camera access matches the bottom bar.
                        val bgColor: Int = config!!.bottomBarBackgroundColor!!.toSdk()
                        cameraBottomToolbar.setBackgroundColor(bgColor)
                        cameraView.permissionBinding.cameraPermissionView.setBackgroundColor(bgColor)
                    }
                    DocumentScannerParameter.BottomBarButtonsColor -> {
                        val color = config!!.bottomBarButtonsColor!!.toSdk()

                        saveBtn.setTextColor(color)
                        // compoundDrawables always has four slots, null where no drawable is set.
                        // SRC_IN keeps each icon's shape and replaces its colors with this one.
                        saveBtn.compoundDrawables.forEach {
                            it?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                        }

                        cancelBtn.setTextColor(color)

                        // The permission screen's description, button and icon take the button
                        // color, as they sit on the background set by BottomBarBackgroundColor.
                        cameraView.permissionBinding.cameraPermissionDescription.setTextColor(color)
                        cameraView.permissionBinding.enableCameraBtn.setTextColor(color)
                        cameraView.permissionBinding.cameraPermissionIcon.setColorFilter(color)
                    }
                    DocumentScannerParameter.CameraBackgroundColor -> {
                        val cameraPreviewColor = config!!.cameraBackgroundColor!!.toSdk()
                        // Colors the preview view when the layout contains one; if findViewById
                        // returns null, the root layout takes the color instead.
                        cameraRootLayout.findViewById<View>(R.id.camera_preview_view)?.let { cameraPreview ->
                            cameraPreview.setBackgroundColor(cameraPreviewColor)
                        } ?: cameraRootLayout.setBackgroundColor(cameraPreviewColor)
                    }
                    DocumentScannerParameter.CameraModule -> {
                        cameraView.setCameraModule(config!!.cameraModule!!.toSdk())
                    }
                    DocumentScannerParameter.CameraPreviewMode -> {
                        cameraView.setCameraPreviewMode(config!!.cameraPreviewMode!!.toSdk())
                    }
                    DocumentScannerParameter.CancelButtonTitle -> {
                        cancelBtn.text = config?.cancelButtonTitle
                    }
                    DocumentScannerParameter.DefaultPageFilter -> {
                        cameraViewModel.setImageFilterType(config!!.defaultPageFilter!!.toSdk())
                    }
                    DocumentScannerParameter.DocumentImageSizeLimit -> {
                        // Both sides must be positive, otherwise no limit is set at all. The
                        // doubles are truncated, so 1200.9 by 1600.2 becomes 1200 by 1600.
                        val size = config!!.documentImageSizeLimit!!
                        if (size.width > 0.0 && size.height > 0.0) {
                            cameraViewModel.setDocumentImageSizeLimit(
                                PageStorageProcessor.Configuration.Size(size.width.toInt(), size.height.toInt()))
                        }
                    }
                    DocumentScannerParameter.EnableCameraButtonTitle -> {
                        cameraView.permissionBinding.enableCameraBtn.text = config?.enableCameraButtonTitle
                    }
                    DocumentScannerParameter.EnableCameraExplanationText -> {
                        cameraView.permissionBinding.cameraPermissionDescription.text =
                            config?.enableCameraExplanationText
                    }
                    DocumentScannerParameter.FlashButtonHidden -> {
                        // Shown only when the config does not hide it and the device reports a
                        // camera flash, so a false value still hides the button on devices without
                        // one.
                        val flashEnabled =
                            !(config!!.flashButtonHidden!!) && flashBtn.context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                        flashBtn.visibility = if (flashEnabled) View.VISIBLE else View.GONE
                    }
                    DocumentScannerParameter.FlashButtonTitle -> {
                        flashTextView.text = config?.flashButtonTitle
                    }
                    DocumentScannerParameter.FlashEnabled -> {
                        cameraViewModel.setFlashEnabled(config!!.flashEnabled!!)
                    }
                    DocumentScannerParameter.ForceUserGuidance -> {
                        cameraViewModel.setForceUserGuidance(config!!.forceUserGuidance!!)
                    }
                    DocumentScannerParameter.IgnoreBadAspectRatio -> {
                        cameraViewModel.setIgnoreBadAspectRatio(config!!.ignoreBadAspectRatio!!)
                    }
                    DocumentScannerParameter.ImageScale -> {
                        cameraViewModel.setImageScale(config!!.imageScale!!.toFloat())
                    }
                    DocumentScannerParameter.MaxNumberOfPages -> {
                        cameraViewModel.setMaxNumberOfPages(config!!.maxNumberOfPages!!)
                    }
                    DocumentScannerParameter.MultiPageButtonHidden -> {
                        multiPageBtn.visibility = if (config!!.multiPageButtonHidden!!) View.GONE else View.VISIBLE
                    }
                    DocumentScannerParameter.MultiPageButtonTitle -> {
                        multiPageText.text = config?.multiPageButtonTitle
                    }
                    DocumentScannerParameter.MultiPageEnabled -> {
                        cameraViewModel.setMultiPageEnabled(config!!.multiPageEnabled!!)
                    }
                    DocumentScannerParameter.OrientationLockMode -> {
                        // will be using the config value when it's not null
                        config?.orientationLockMode?.toSdk()?.let {
                            cameraView.setCameraOrientationMode(it)
                        }
                    }
                    DocumentScannerParameter.PageCounterButtonTitle -> {
                        cameraView.pageText = config!!.pageCounterButtonTitle!!
                    }
                    DocumentScannerParameter.PhotoQualityPrioritization -> {
                        // Only QUALITY changes anything. Any other value leaves both flags as they
                        // were rather than clearing them.
                        when (config!!.photoQualityPrioritization!!) {
                            JsonCapturePhotoQualityPrioritization.QUALITY -> {
                                // A native ForceMaxSnappingSize, applied after this loop,
                                // overwrites the size flag set here.
                                documentScannerView.cameraConfiguration.forceMaxSnappingSize = true
                                documentScannerView.cameraConfiguration.forceMaxSnappingQuality = true
                            }
                            else -> {
                            }
                        }
                    }
                    DocumentScannerParameter.PolygonAutoSnapProgressColor -> {
                        documentScannerView.polygonConfiguration.setAutoSnapProgressColor(config!!.polygonAutoSnapProgressColor!!.toSdk())
                    }
                    DocumentScannerParameter.PolygonAutoSnapProgressEnabled -> {
                        documentScannerView.polygonConfiguration.setAutoSnapProgressEnabled(config!!.polygonAutoSnapProgressEnabled!!)
                    }
                    DocumentScannerParameter.PolygonAutoSnapProgressLineWidth -> {
                        // The width is truncated to whole dp, converted to pixels with the display
                        // density, then passed through DimensionRounder.round. For example 2.9
                        // becomes 2 dp, which is 6 px at density 3.0 before rounding.
                        documentScannerView.polygonConfiguration.setAutoSnapProgressLineWidth(
                            DimensionRounder.round(
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    config!!.polygonAutoSnapProgressLineWidth!!.toInt().toFloat(),
                                    documentScannerView.context.resources.displayMetrics
                                )
                            )
                        )
                    }
                    DocumentScannerParameter.PolygonBackgroundColor -> {
                        documentScannerView.polygonConfiguration.setBackgroundColor(config!!.polygonBackgroundColor!!.toSdk())
                    }
                    DocumentScannerParameter.PolygonBackgroundColorOK -> {
                        documentScannerView.polygonConfiguration.setBackgroundColorOK(config!!.polygonBackgroundColorOK!!.toSdk())
                    }
                    DocumentScannerParameter.PolygonColor -> {
                        documentScannerView.polygonConfiguration.setColor(config!!.polygonColor!!.toSdk())
                    }
                    DocumentScannerParameter.PolygonColorOK -> {
                        documentScannerView.polygonConfiguration.setColorOK(config!!.polygonColorOK!!.toSdk())
                    }
                    DocumentScannerParameter.PolygonCornerRadius -> {
                        // Unlike the line widths, the corner radius is only truncated and passed
                        // on without dp-to-pixel conversion.
                        documentScannerView.polygonConfiguration.setCornerRadius(config!!.polygonCornerRadius!!.toInt())
                    }
                    DocumentScannerParameter.PolygonLineWidth -> {
                        // Same truncate, dp-to-pixel and round path as the progress line width
                        // above.
                        documentScannerView.polygonConfiguration.setLineWidth(
                            DimensionRounder.round(
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    config!!.polygonLineWidth!!.toInt().toFloat(),
                                    documentScannerView.context.resources.displayMetrics
                                )
                            )
                        )
                    }
                    DocumentScannerParameter.RequiredAspectRatios -> {
                        // initialize the list, which can be empty
                        cameraViewModel.setRequiredAspectRatio(config?.requiredAspectRatios?.map { it.toSdk() } ?: listOf())
                    }
                    DocumentScannerParameter.ShutterButtonAutoInnerColor -> {
                        shutterBtn.setShutterButtonAutoInnerColor(config!!.shutterButtonAutoInnerColor!!.toSdk())
                    }
                    DocumentScannerParameter.ShutterButtonAutoOuterColor -> {
                        shutterBtn.setShutterButtonAutoOuterColor(config!!.shutterButtonAutoOuterColor!!.toSdk())
                    }
                    DocumentScannerParameter.ShutterButtonHidden -> {
                        // Hiding the shutter also hides the auto-snap toggle and turns
                        // auto-snapping on. If AutoSnappingEnabled false is handled later in the
                        // list, it turns auto-snapping off again. A false value changes nothing.
                        if (config!!.shutterButtonHidden!!) {
                            cameraViewModel.shutterButtonHidden = true
                            autoSnapBtn.visibility = View.GONE
                            cameraViewModel.setAutoSnappingEnabled(true)
                        }
                    }
                    DocumentScannerParameter.ShutterButtonManualInnerColor -> {
                        shutterBtn.setShutterButtonManualInnerColor(config!!.shutterButtonManualInnerColor!!.toSdk())
                    }
                    DocumentScannerParameter.ShutterButtonManualOuterColor -> {
                        shutterBtn.setShutterButtonManualOuterColor(config!!.shutterButtonManualOuterColor!!.toSdk())
                    }
                    DocumentScannerParameter.TextHintBadAngles -> {
                        cameraView.hintBadAngles = config!!.textHintBadAngles!!
                    }
                    DocumentScannerParameter.TextHintBadAspectRatio -> {
                        cameraView.hintBadAspectRatio = config!!.textHintBadAspectRatio!!
                    }
                    DocumentScannerParameter.TextHintNothingDetected -> {
                        cameraView.hintNothingDetected = config!!.textHintNothingDetected!!
                    }
                    DocumentScannerParameter.TextHintOffCenter -> {
                        cameraView.hintOffCenter = config!!.textHintOffCenter!!
                    }
                    DocumentScannerParameter.TextHintOK -> {
                        // TextHintOK is written to the camera view's hintDontMove text.
                        cameraView.hintDontMove = config!!.textHintOK!!
                    }
                    DocumentScannerParameter.TextHintTooDark -> {
                        cameraView.hintTooDark = config!!.textHintTooDark!!
                    }
                    DocumentScannerParameter.TextHintTooNoisy -> {
                        cameraView.hintTooNoisy = config!!.textHintTooNoisy!!
                    }
                    DocumentScannerParameter.TextHintTooSmall -> {
                        cameraView.hintTooSmall = config!!.textHintTooSmall!!
                    }
                    DocumentScannerParameter.TopBarBackgroundColor -> {
                        val topBarBackgroundColor = config!!.topBarBackgroundColor!!.toSdk()

                        val window: Window? = activity.window

                        @Suppress("deprecation")
                        window?.let {
                            // A status bar color only takes effect with
                            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so the flag is added before
                            // the color.
                            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                            it.statusBarColor = topBarBackgroundColor

                            // calculateLuminance runs from 0 for black to 1 for white; above 0.5,
                            // as with white or light gray, the status bar is asked to draw dark
                            // icons. The flag is assigned rather than combined, so other
                            // systemUiVisibility flags on the decor view are replaced. A dark
                            // color never clears the flag.
                            if (ColorUtils.calculateLuminance(topBarBackgroundColor) > 0.5) {
                                // background is "bright" -> set light status bar text color
                                it.decorView?.let { view ->
                                    view.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                }
                            }
                        }
                        // The toolbar is colored even when the activity has no window.
                        cameraTopToolbar.setBackgroundColor(topBarBackgroundColor)

                    }
                    // Both parameters share one branch, so when both are present it runs twice and
                    // builds the same list. A color that was not supplied falls back to the SDK
                    // color resource.
                    DocumentScannerParameter.TopBarButtonsActiveColor, DocumentScannerParameter.TopBarButtonsInactiveColor -> {
                        val colorActive = if (configParameters.contains(DocumentScannerParameter.TopBarButtonsActiveColor)) {
                            config!!.topBarButtonsActiveColor!!.toSdk()
                        } else {
                            ContextCompat.getColor(activity, R.color.gallero_sdk_colorAccent)
                        }

                        val colorInactive = if (configParameters.contains(DocumentScannerParameter.TopBarButtonsInactiveColor)) {
                            config!!.topBarButtonsInactiveColor!!.toSdk()
                        } else {
                            ContextCompat.getColor(activity, R.color.gallero_sdk_camera_tool_button_color_inactive)
                        }

                        // ColorStateList uses the first state set that matches. Pressed or checked
                        // views get the active color, and unchecked ones get the inactive color.
                        val colors = ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_pressed),
                                intArrayOf(android.R.attr.state_checked),
                                intArrayOf(-android.R.attr.state_checked)
                            ),
                            intArrayOf(
                                colorActive,
                                colorActive,
                                colorInactive,
                            )
                        )

                        // Icons and labels of the flash, auto-snap and multi-page controls all
                        // share this list, so they change color with their pressed and checked
                        // state.
                        flashIcon.setColorFilter(colors)
                        flashTextView.setTextColor(colors)
                        automaticIcon.setColorFilter(colors)
                        automaticText.setTextColor(colors)
                        multiPageIcon.setColorFilter(colors)
                        multiPageText.setTextColor(colors)
                    }
                    DocumentScannerParameter.UseButtonsAllCaps -> {
                        // All-caps applies only to the cancel, save and permission buttons; the
                        // top bar labels keep their case.
                        val isAllCaps = config!!.useButtonsAllCaps!!
                        cancelBtn.isAllCaps = isAllCaps
                        saveBtn.isAllCaps = isAllCaps
                        cameraView.permissionBinding.enableCameraBtn.isAllCaps = isAllCaps
                    }
                    DocumentScannerParameter.UserGuidanceBackgroundColor -> {
                        // Throws ClassCastException if the hint background is not a
                        // GradientDrawable. mutate gives this view its own drawable state, so
                        // other views sharing the background resource keep their color. Two equal
                        // gradient colors produce a solid fill.
                        val bg = hint.background as GradientDrawable
                        val bgColor = config!!.userGuidanceBackgroundColor!!.toSdk()
                        val colors = intArrayOf(bgColor, bgColor)
                        (bg.mutate() as GradientDrawable).colors = colors
                    }
                    DocumentScannerParameter.UserGuidanceTextColor -> {
                        hint.setTextColor(config!!.userGuidanceTextColor!!.toSdk())
                    }
                    DocumentScannerParameter.UserGuidanceFontSize -> {
                        // TextView.textSize is in sp, so a value of 16 gives 16 sp scaled by the
                        // user's font size setting.
                        hint.textSize = config!!.userGuidanceFontSize!!.toFloat()
                    }
                    DocumentScannerParameter.TouchToFocusEnabled -> {
                        // This is the same scanner view the other branches reach as
                        // documentScannerView, here taken through cameraView.binding.
                        cameraView
                            .binding
                            .documentScannerView
                            .cameraConfiguration
                            .autoFocusOnTouch = config!!.touchToFocusEnabled!!
                    }
                    DocumentScannerParameter.AccessibilityConfiguration -> {
                        // Each description joins a label and a hint through
                        // prepareAccessibilityDescription. For multi-page and auto-snap the
                        // description goes on the text label, while flash and shutter get it on
                        // the button itself. The page counter description is handed to the camera
                        // view.
                        val accessibilityConfig = config!!.accessibilityConfiguration!!

                        cancelBtn.contentDescription =
                            prepareAccessibilityDescription(
                                accessibilityConfig.cancelButtonAccessibilityLabel,
                                accessibilityConfig.cancelButtonAccessibilityHint,
                            )

                        cameraView.pageTextContentDescription =
                            prepareAccessibilityDescription(
                                accessibilityConfig.pageCounterButtonAccessibilityLabel,
                                accessibilityConfig.pageCounterAccessibilityHint,
                            )

                        flashBtn.contentDescription =
                            prepareAccessibilityDescription(
                                accessibilityConfig.flashButtonAccessibilityLabel,
                                accessibilityConfig.flashButtonAccessibilityHint,
                            )

                        multiPageText.contentDescription =
                            prepareAccessibilityDescription(
                                accessibilityConfig.multiPageButtonAccessibilityLabel,
                                accessibilityConfig.multiPageButtonAccessibilityHint,
                            )

                        automaticText.contentDescription =
                            prepareAccessibilityDescription(
                                accessibilityConfig.autoSnappingButtonAccessibilityLabel,
                                accessibilityConfig.autoSnappingButtonAccessibilityHint,
                            )

                        shutterBtn.contentDescription =
                            prepareAccessibilityDescription(
                                accessibilityConfig.shutterButtonAccessibilityLabel,
                                accessibilityConfig.shutterButtonAccessibilityHint,
                            )
                    }
                    else -> {
                    }
                }
            }

            // Native parameters run after all JSON ones. For example, a native
            // ForceMaxSnappingSize of false clears the flag that PhotoQualityPrioritization
            // QUALITY set. Values come from each param object, not from nativeConfig.
            nativeConfigParameters.forEach {
                when (it) {
                    is DocumentScannerNativeParam.DelayAfterFocusCompleteMs -> {
                        documentScannerView.cameraConfiguration.delayAfterFocusCompleteMs = it.value
                    }
                    is DocumentScannerNativeParam.DrawPolygonShadows -> {
                        documentScannerView.polygonConfiguration.setDrawPolygonShadows(it.value)
                    }
                    is DocumentScannerNativeParam.ForceMaxSnappingSize -> {
                        documentScannerView.cameraConfiguration.forceMaxSnappingSize = it.value
                    }
                    is DocumentScannerNativeParam.HardwareSnapButton -> {
                        // Only stored on the view model; no key handling happens here.
                        cameraViewModel.hardwareButtonKeyCode = it.value
                    }
                    is DocumentScannerNativeParam.ShutterSoundEnabled -> {
                        cameraViewModel.setShutterSoundEnabled(it.value)
                    }
                }
            }
        }
    }

    /**
     * Only stores the two objects; nothing reaches the views until applyConfiguration runs.
     * Passing null for either one skips that part of the next apply, and a later call replaces
     * both earlier configs.
     */
    fun setConfiguration(
        config: DocumentScannerJsonConfiguration?,
        nativeConfig: DocumentScannerNativeConfiguration?
    ) {
        this.config = config
        this.nativeConfig = nativeConfig
    }
}
