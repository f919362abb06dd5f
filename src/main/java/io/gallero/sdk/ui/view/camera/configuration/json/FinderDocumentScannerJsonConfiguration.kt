package io.gallero.sdk.ui.view.camera.configuration.json

import android.os.Parcelable
import io.gallero.sdk.ui.configuration.json.JsonCapturePhotoQualityPrioritization
import io.gallero.sdk.ui.configuration.json.JsonColor
import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import kotlinx.parcelize.Parcelize

/**
 * The finder document scanner screen's configuration as its JSON holds it (the asset
 * FinderDocumentScannerScreen.json merged with the caller's values); an unset (null) field keeps
 * the screen's own default. Line widths in dp.
 */
@Parcelize
class FinderDocumentScannerJsonConfiguration(
    var version: String? = null,
    var screen: String? = null,
    var acceptedAngleScore: Double? = null,
    var acceptedSizeScore: Double? = null,
    var autoSnapProgressColor: JsonColor? = null,
    var autoSnapProgressEnabled: Boolean? = null,
    var autoSnapProgressLineWidth: Double? = null,
    var autoSnappingEnabled: Boolean? = null,
    var autoSnappingSensitivity: Double? = null,
    var cameraBackgroundColor: JsonColor? = null,
    var cameraModule: JsonCameraModule? = null,
    var cameraOverlayColor: JsonColor? = null,
    var cameraPreviewMode: JsonCameraPreviewMode? = null,
    var cancelButtonTitle: String? = null,
    var defaultPageFilter: JsonImageFilterType? = null,
    var documentImageSizeLimit: JsonSize? = null,
    var enableCameraButtonTitle: String? = null,
    var enableCameraExplanationText: String? = null,
    var finderAspectRatio: JsonAspectRatio? = null,
    var finderEnabled: Boolean? = null,
    var finderLineColor: JsonColor? = null,
    var finderLineWidth: Double? = null,
    var flashButtonHidden: Boolean? = null,
    var flashEnabled: Boolean? = null,
    var forceUserGuidance: Boolean? = null,
    var ignoreBadAspectRatio: Boolean? = null,
    var imageScale: Double? = null,
    var lockDocumentAspectRatioToFinder: Boolean? = null,
    var orientationLockMode: JsonOrientationLockMode? = null,
    var photoQualityPrioritization: JsonCapturePhotoQualityPrioritization? = null,
    var polygonBackgroundColor: JsonColor? = null,
    var polygonBackgroundColorOK: JsonColor? = null,
    var polygonColor: JsonColor? = null,
    var polygonColorOK: JsonColor? = null,
    var polygonCornerRadius: Double? = null,
    var polygonEnabled: Boolean? = null,
    var polygonLineWidth: Double? = null,
    var shutterButtonAutoInnerColor: JsonColor? = null,
    var shutterButtonAutoOuterColor: JsonColor? = null,
    var shutterButtonHidden: Boolean? = null,
    var shutterButtonManualInnerColor: JsonColor? = null,
    var shutterButtonManualOuterColor: JsonColor? = null,
    var textHintBadAngles: String? = null,
    var textHintBadAspectRatio: String? = null,
    var textHintNothingDetected: String? = null,
    var textHintOffCenter: String? = null,
    var textHintOK: String? = null,
    var textHintTooDark: String? = null,
    var textHintTooNoisy: String? = null,
    var textHintTooSmall: String? = null,
    var topBarBackgroundColor: JsonColor? = null,
    var topBarButtonsActiveColor: JsonColor? = null,
    var topBarButtonsInactiveColor: JsonColor? = null,
    var touchToFocusEnabled: Boolean? = null,
    var useButtonsAllCaps: Boolean? = null,
    var userGuidanceBackgroundColor: JsonColor? = null,
    var userGuidanceFontSize: Double? = null,
    var userGuidanceTextColor: JsonColor? = null,
    var accessibilityConfiguration: JsonDocumentScannerAccessibilityConfiguration? = null,
) : Parcelable
