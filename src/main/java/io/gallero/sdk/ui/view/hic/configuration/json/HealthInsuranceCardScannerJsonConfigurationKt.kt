/*
 * Turns a scanner JSON configuration into the list of parameter kinds it actually sets, so callers
 * can walk only the fields that are present. Each entry is a bare marker that names a field, so
 * the value itself stays on the configuration and must be read from there.
 */
package io.gallero.sdk.ui.view.hic.configuration.json

/**
 * Each nullable property maps to its marker only when it is non-null, and listOfNotNull drops the
 * nulls, so a configuration with nothing set yields an empty list. The result follows the order
 * written here, from Version first to TouchToFocusEnabled last. A value such as false or 0 still
 * counts as set, because only null is dropped. A new property needs its own line here, or it is
 * never listed.
 */
fun HealthInsuranceCardScannerJsonConfiguration.getIterator(): List<HealthInsuranceCardScannerParameter> = listOfNotNull(
    version?.let { HealthInsuranceCardScannerParameter.Version },
    screen?.let { HealthInsuranceCardScannerParameter.Screen },
    cameraModule?.let { HealthInsuranceCardScannerParameter.CameraModule },
    cameraOverlayColor?.let { HealthInsuranceCardScannerParameter.CameraOverlayColor },
    cancelButtonTitle?.let { HealthInsuranceCardScannerParameter.CancelButtonTitle },
    detectionStatusFailedDetectionText?.let { HealthInsuranceCardScannerParameter.DetectionStatusFailedDetectionText },
    detectionStatusFailedValidationText?.let { HealthInsuranceCardScannerParameter.DetectionStatusFailedValidationText },
    detectionStatusSuccessText?.let { HealthInsuranceCardScannerParameter.DetectionStatusSuccessText },
    enableCameraButtonTitle?.let { HealthInsuranceCardScannerParameter.EnableCameraButtonTitle },
    enableCameraExplanationText?.let { HealthInsuranceCardScannerParameter.EnableCameraExplanationText },
    finderLineColor?.let { HealthInsuranceCardScannerParameter.FinderLineColor },
    finderLineWidth?.let { HealthInsuranceCardScannerParameter.FinderLineWidth },
    finderTextHint?.let { HealthInsuranceCardScannerParameter.FinderTextHint },
    finderTextHintColor?.let { HealthInsuranceCardScannerParameter.FinderTextHintColor },
    flashEnabled?.let { HealthInsuranceCardScannerParameter.FlashEnabled },
    orientationLockMode?.let { HealthInsuranceCardScannerParameter.OrientationLockMode },
    topBarBackgroundColor?.let { HealthInsuranceCardScannerParameter.TopBarBackgroundColor },
    topBarButtonsActiveColor?.let { HealthInsuranceCardScannerParameter.TopBarButtonsActiveColor },
    topBarButtonsInactiveColor?.let { HealthInsuranceCardScannerParameter.TopBarButtonsInactiveColor },
    useButtonsAllCaps?.let { HealthInsuranceCardScannerParameter.UseButtonsAllCaps },
    replaceCancelButtonWithIcon?.let { HealthInsuranceCardScannerParameter.ReplaceCancelButtonWithIcon },
    cameraPreviewMode?.let { HealthInsuranceCardScannerParameter.CameraPreviewMode },
    touchToFocusEnabled?.let { HealthInsuranceCardScannerParameter.TouchToFocusEnabled }
)
