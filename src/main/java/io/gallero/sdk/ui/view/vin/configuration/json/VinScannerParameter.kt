/*
 * Names each field of VinScannerJsonConfiguration with one constant, 25 in all, in the class's
 * field order, each being the field's name with a capital first letter.
 */
package io.gallero.sdk.ui.view.vin.configuration.json

/**
 * One entry per field of [VinScannerJsonConfiguration]; see [getIterator].
 */
enum class VinScannerParameter {
    Version,
    Screen,
    CameraModule,
    CameraOverlayColor,
    CancelButtonTitle,
    EnableCameraButtonTitle,
    EnableCameraExplanationText,
    FinderLineColor,
    FinderLineWidth,
    FinderTextHintColor,
    FlashEnabled,
    OrientationLockMode,
    TopBarBackgroundColor,
    TopBarButtonsActiveColor,
    TopBarButtonsInactiveColor,
    MinimumNumberOfRequiredFramesWithEqualRecognitionResult,
    MaximumNumberOfAccumulatedFrames,
    /**
     * Names a Long field, a limit in pixels of the finder's height.
     */
    OcrResolutionLimit,
    UseButtonsAllCaps,
    ReplaceCancelButtonWithIcon,
    CameraPreviewMode,
    TouchToFocusEnabled,
    AspectRatio,
    GuidanceText,
    SignificantShakeDelay,
}
