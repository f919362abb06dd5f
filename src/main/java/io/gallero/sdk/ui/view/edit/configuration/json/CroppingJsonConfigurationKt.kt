/*
 * Turns a cropping configuration read from JSON into the ordered list of parameter keys that are
 * actually set, so a caller can walk only the supplied fields instead of checking each nullable
 * property. Each non-null field maps to its own CroppingParameter or
 * CroppingAccessibilityConfigurationParameter object, and that object carries no value, so the
 * consumer of the list has to read the value back from the same configuration. The accessibility
 * fields get a separate list, and the main list only signals that an accessibility block exists,
 * through its AccessibilityConfiguration key.
 */
package io.gallero.sdk.ui.view.edit.configuration.json

/**
 * The list keeps the argument order from version to accessibilityConfiguration, and each null
 * field adds nothing: a configuration with only hintTitle and polygonLineWidth set yields
 * [HintTitle, PolygonLineWidth], and an all-null one yields an empty list. A value such as false
 * or an empty string is not null and still yields its key.
 */
fun CroppingJsonConfiguration.getIterator(): List<CroppingParameter> {
    return listOfNotNull(
        version?.let { CroppingParameter.Version },
        screen?.let { CroppingParameter.Screen },
        cancelButtonTitle?.let { CroppingParameter.CancelButtonTitle },
        hintTitle?.let { CroppingParameter.HintTitle },
        hintTitleColor?.let { CroppingParameter.HintTitleColor },
        backgroundColor?.let { CroppingParameter.BackgroundColor },
        rotateButtonTitle?.let { CroppingParameter.RotateButtonTitle },
        resetButtonTitle?.let { CroppingParameter.ResetButtonTitle },
        detectButtonTitle?.let { CroppingParameter.DetectButtonTitle },
        doneButtonTitle?.let { CroppingParameter.DoneButtonTitle },
        rotateButtonHidden?.let { CroppingParameter.RotateButtonHidden },
        detectResetButtonHidden?.let { CroppingParameter.DetectResetButtonHidden },
        orientationLockMode?.let { CroppingParameter.OrientationLockMode },
        polygonColor?.let { CroppingParameter.PolygonColor },
        anchorPointsColor?.let { CroppingParameter.AnchorPointsColor },
        polygonColorMagnetic?.let { CroppingParameter.PolygonColorMagnetic },
        polygonLineWidth?.let { CroppingParameter.PolygonLineWidth },
        topBarBackgroundColor?.let { CroppingParameter.TopBarBackgroundColor },
        topBarButtonsActiveColor?.let { CroppingParameter.TopBarButtonsActiveColor },
        bottomBarBackgroundColor?.let { CroppingParameter.BottomBarBackgroundColor },
        bottomBarButtonsColor?.let { CroppingParameter.BottomBarButtonsColor },
        useButtonsAllCaps?.let { CroppingParameter.UseButtonsAllCaps },
        swapTopBottomButtons?.let { CroppingParameter.SwapTopBottomButtons },
        accessibilityConfiguration?.let { CroppingParameter.AccessibilityConfiguration }
    )
}

/**
 * Follows the same pattern for the ten accessibility label and hint strings; a block with only
 * doneButtonAccessibilityLabel set yields a one-element list.
 */
fun JsonCroppingAccessibilityConfiguration.getIterator(): List<CroppingAccessibilityConfigurationParameter> {
    return listOfNotNull(
        cancelButtonAccessibilityLabel?.let { CroppingAccessibilityConfigurationParameter.CancelButtonAccessibilityLabel },
        cancelButtonAccessibilityHint?.let { CroppingAccessibilityConfigurationParameter.CancelButtonAccessibilityHint },
        doneButtonAccessibilityLabel?.let { CroppingAccessibilityConfigurationParameter.DoneButtonAccessibilityLabel },
        doneButtonAccessibilityHint?.let { CroppingAccessibilityConfigurationParameter.DoneButtonAccessibilityHint },
        detectButtonAccessibilityLabel?.let { CroppingAccessibilityConfigurationParameter.DetectButtonAccessibilityLabel },
        detectButtonAccessibilityHint?.let { CroppingAccessibilityConfigurationParameter.DetectButtonAccessibilityHint },
        resetButtonAccessibilityLabel?.let { CroppingAccessibilityConfigurationParameter.ResetButtonAccessibilityLabel },
        resetButtonAccessibilityHint?.let { CroppingAccessibilityConfigurationParameter.ResetButtonAccessibilityHint },
        rotateButtonAccessibilityLabel?.let { CroppingAccessibilityConfigurationParameter.RotateButtonAccessibilityLabel },
        rotateButtonAccessibilityHint?.let { CroppingAccessibilityConfigurationParameter.RotateButtonAccessibilityHint },
    )
}
