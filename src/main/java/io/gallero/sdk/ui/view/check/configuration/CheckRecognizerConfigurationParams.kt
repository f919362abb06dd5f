/*
 * Pairs each field of CheckRecognizerJsonConfiguration with one enum constant. The iterator
 * extension lists the constants whose fields are non-null, in the enum's declaration order. The
 * when in iterator is used as an expression, so it must be exhaustive: a new constant without a
 * branch fails to compile. A new field without a constant and a branch is simply never listed.
 */
package io.gallero.sdk.ui.view.check.configuration

import io.gallero.sdk.ui.view.check.configuration.json.CheckRecognizerJsonConfiguration

/**
 * One entry per field of [CheckRecognizerJsonConfiguration]; see [iterator].
 */
enum class CheckRecognizerConfigurationParams {
    /**
     * The 23 constants follow the class's field order, and that order is the order iterator
     * returns them in, so reordering constants reorders its result.
     */
    Version,
    Screen,
    AcceptedCheckStandards,
    CameraModule,
    CameraOverlayColor,
    CameraPreviewMode,
    CancelButtonTitle,
    CaptureHighResolutionImage,
    EnableCameraButtonTitle,
    EnableCameraExplanationText,
    FinderAspectRatio,
    FinderLineColor,
    FinderLineWidth,
    FlashEnabled,
    OrientationLockMode,
    TopBarBackgroundColor,
    TopBarButtonsActiveColor,
    TopBarButtonsInactiveColor,
    TouchToFocusEnabled,
    UseButtonsAllCaps,
    UserGuidanceBackgroundColor,
    /**
     * Counts as set whenever the nested object is non-null, even if all four of its texts are
     * null.
     */
    UserGuidanceStringValues,
    UserGuidanceTextColor,
}

/** The parameters whose fields are set, in declaration order. */
val CheckRecognizerJsonConfiguration.iterator: List<CheckRecognizerConfigurationParams>
    get() = CheckRecognizerConfigurationParams.entries.filter { param ->
        when (param) {
            // Each branch returns the field only so it can be compared with null; the branches
            // have mixed types, so the when yields Any?. Example: with just version and
            // flashEnabled = false set, the result is [Version, FlashEnabled], since a false
            // Boolean is still non-null.
            CheckRecognizerConfigurationParams.Version -> version
            CheckRecognizerConfigurationParams.Screen -> screen
            CheckRecognizerConfigurationParams.AcceptedCheckStandards -> acceptedCheckStandards
            CheckRecognizerConfigurationParams.CameraModule -> cameraModule
            CheckRecognizerConfigurationParams.CameraOverlayColor -> cameraOverlayColor
            CheckRecognizerConfigurationParams.CameraPreviewMode -> cameraPreviewMode
            CheckRecognizerConfigurationParams.CancelButtonTitle -> cancelButtonTitle
            CheckRecognizerConfigurationParams.CaptureHighResolutionImage -> captureHighResolutionImage
            CheckRecognizerConfigurationParams.EnableCameraButtonTitle -> enableCameraButtonTitle
            CheckRecognizerConfigurationParams.EnableCameraExplanationText -> enableCameraExplanationText
            CheckRecognizerConfigurationParams.FinderAspectRatio -> finderAspectRatio
            CheckRecognizerConfigurationParams.FinderLineColor -> finderLineColor
            CheckRecognizerConfigurationParams.FinderLineWidth -> finderLineWidth
            CheckRecognizerConfigurationParams.FlashEnabled -> flashEnabled
            CheckRecognizerConfigurationParams.OrientationLockMode -> orientationLockMode
            CheckRecognizerConfigurationParams.TopBarBackgroundColor -> topBarBackgroundColor
            CheckRecognizerConfigurationParams.TopBarButtonsActiveColor -> topBarButtonsActiveColor
            CheckRecognizerConfigurationParams.TopBarButtonsInactiveColor -> topBarButtonsInactiveColor
            CheckRecognizerConfigurationParams.TouchToFocusEnabled -> touchToFocusEnabled
            CheckRecognizerConfigurationParams.UseButtonsAllCaps -> useButtonsAllCaps
            CheckRecognizerConfigurationParams.UserGuidanceBackgroundColor -> userGuidanceBackgroundColor
            CheckRecognizerConfigurationParams.UserGuidanceStringValues -> userGuidanceStringValues
            CheckRecognizerConfigurationParams.UserGuidanceTextColor -> userGuidanceTextColor
        } != null
    }
