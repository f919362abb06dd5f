/*
 * Two enums with one constant per field, in declaration order: one for CroppingJsonConfiguration
 * and one for JsonCroppingAccessibilityConfiguration.
 */
package io.gallero.sdk.ui.view.edit.configuration.json

/**
 * One entry per field of [CroppingJsonConfiguration]; see [getIterator].
 */
enum class CroppingParameter {
    Version,
    Screen,
    CancelButtonTitle,
    HintTitle,
    HintTitleColor,
    BackgroundColor,
    RotateButtonTitle,
    ResetButtonTitle,
    DetectButtonTitle,
    DoneButtonTitle,
    RotateButtonHidden,
    DetectResetButtonHidden,
    OrientationLockMode,
    PolygonColor,
    AnchorPointsColor,
    PolygonColorMagnetic,
    PolygonLineWidth,
    TopBarBackgroundColor,
    TopBarButtonsActiveColor,
    BottomBarBackgroundColor,
    BottomBarButtonsColor,
    UseButtonsAllCaps,
    SwapTopBottomButtons,
    /**
     * Stands for the whole nested object; its ten keys are named by the enum below.
     */
    AccessibilityConfiguration,
}

/**
 * One entry per field of [JsonCroppingAccessibilityConfiguration].
 */
enum class CroppingAccessibilityConfigurationParameter {
    CancelButtonAccessibilityLabel,
    CancelButtonAccessibilityHint,
    DoneButtonAccessibilityLabel,
    DoneButtonAccessibilityHint,
    DetectButtonAccessibilityLabel,
    DetectButtonAccessibilityHint,
    ResetButtonAccessibilityLabel,
    ResetButtonAccessibilityHint,
    RotateButtonAccessibilityLabel,
    RotateButtonAccessibilityHint,
}
