@file:JvmName("VinScannerJsonConfigurationKt")

package io.gallero.sdk.ui.view.vin.configuration.json

import io.gallero.sdk.ui.view.vin.configuration.json.VinScannerParameter.*

fun VinScannerJsonConfiguration.getIterator(): List<VinScannerParameter> = listOfNotNull(
    version?.let { Version },
    screen?.let { Screen },
    cameraModule?.let { CameraModule },
    cameraOverlayColor?.let { CameraOverlayColor },
    cancelButtonTitle?.let { CancelButtonTitle },
    enableCameraButtonTitle?.let { EnableCameraButtonTitle },
    enableCameraExplanationText?.let { EnableCameraExplanationText },
    finderLineColor?.let { FinderLineColor },
    finderLineWidth?.let { FinderLineWidth },
    finderTextHintColor?.let { FinderTextHintColor },
    flashEnabled?.let { FlashEnabled },
    orientationLockMode?.let { OrientationLockMode },
    topBarBackgroundColor?.let { TopBarBackgroundColor },
    topBarButtonsActiveColor?.let { TopBarButtonsActiveColor },
    topBarButtonsInactiveColor?.let { TopBarButtonsInactiveColor },
    minimumNumberOfRequiredFramesWithEqualRecognitionResult?.let { MinimumNumberOfRequiredFramesWithEqualRecognitionResult },
    maximumNumberOfAccumulatedFrames?.let { MaximumNumberOfAccumulatedFrames },
    ocrResolutionLimit?.let { OcrResolutionLimit },
    useButtonsAllCaps?.let { UseButtonsAllCaps },
    replaceCancelButtonWithIcon?.let { ReplaceCancelButtonWithIcon },
    cameraPreviewMode?.let { CameraPreviewMode },
    touchToFocusEnabled?.let { TouchToFocusEnabled },
    aspectRatio?.let { AspectRatio },
    guidanceText?.let { GuidanceText },
    significantShakeDelay?.let { SignificantShakeDelay },
)
