/*
 * Builds the list of MRZ scanner parameter markers for the options that are set in a JSON
 * configuration, so a caller can walk only the supplied options. Each nullable property maps to
 * the MrzScannerParameter object of the same name, and null properties are dropped.
 */
package io.gallero.sdk.ui.view.mrz.configuration.json

/**
 * Returns markers, not values, so the caller must read the matching property itself. For example,
 * with only version and flashEnabled set the result is [Version, FlashEnabled], and an empty
 * configuration gives an empty list.
 */
fun MrzScannerJsonConfiguration.getIterator(): List<MrzScannerParameter>
    {
        // The ?.let turns an unset property into null, and filterNotNull removes those entries
        // while keeping the listed order. A property left out of this list is silently skipped.
        return listOf(
            version?.let { MrzScannerParameter.Version },
            screen?.let { MrzScannerParameter.Screen },
            cameraModule?.let { MrzScannerParameter.CameraModule },
            cameraOverlayColor?.let { MrzScannerParameter.CameraOverlayColor },
            cancelButtonTitle?.let { MrzScannerParameter.CancelButtonTitle },
            enableCameraButtonTitle?.let { MrzScannerParameter.EnableCameraButtonTitle },
            enableCameraExplanationText?.let { MrzScannerParameter.EnableCameraExplanationText },
            finderLineColor?.let { MrzScannerParameter.FinderLineColor },
            finderLineWidth?.let { MrzScannerParameter.FinderLineWidth },
            finderTextHint?.let { MrzScannerParameter.FinderTextHint },
            finderTextHintColor?.let { MrzScannerParameter.FinderTextHintColor },
            finderAspectRatio?.let { MrzScannerParameter.FinderAspectRatio },
            flashEnabled?.let { MrzScannerParameter.FlashEnabled },
            orientationLockMode?.let { MrzScannerParameter.OrientationLockMode },
            successBeepEnabled?.let { MrzScannerParameter.SuccessBeepEnabled },
            topBarBackgroundColor?.let { MrzScannerParameter.TopBarBackgroundColor },
            topBarButtonsActiveColor?.let { MrzScannerParameter.TopBarButtonsActiveColor },
            topBarButtonsInactiveColor?.let { MrzScannerParameter.TopBarButtonsInactiveColor },
            useButtonsAllCaps?.let { MrzScannerParameter.UseButtonsAllCaps },
            replaceCancelButtonWithIcon?.let { MrzScannerParameter.ReplaceCancelButtonWithIcon },
            cameraPreviewMode?.let { MrzScannerParameter.CameraPreviewMode },
            touchToFocusEnabled?.let { MrzScannerParameter.TouchToFocusEnabled }
        ).filterNotNull()
    }
