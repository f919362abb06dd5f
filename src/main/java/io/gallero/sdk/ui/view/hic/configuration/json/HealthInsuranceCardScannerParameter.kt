/*
 * Names each field of the health insurance card JSON configuration with one entry, in the class's
 * field order.
 */
package io.gallero.sdk.ui.view.hic.configuration.json

/**
 * One entry per field of [HealthInsuranceCardScannerJsonConfiguration]; see [getIterator].
 */
enum class HealthInsuranceCardScannerParameter {
    Version,
    Screen,
    CameraModule,
    CameraOverlayColor,
    CancelButtonTitle,
    DetectionStatusFailedDetectionText,
    DetectionStatusFailedValidationText,
    DetectionStatusSuccessText,
    EnableCameraButtonTitle,
    EnableCameraExplanationText,
    FinderLineColor,
    FinderLineWidth,
    FinderTextHint,
    FinderTextHintColor,
    FlashEnabled,
    OrientationLockMode,
    TopBarBackgroundColor,
    TopBarButtonsActiveColor,
    TopBarButtonsInactiveColor,
    UseButtonsAllCaps,
    ReplaceCancelButtonWithIcon,
    /**
     * These two follow the class's field order, not the alphabet, as every entry here does.
     */
    CameraPreviewMode,
    TouchToFocusEnabled,
}
