package io.gallero.sdk.ui.view.camera.configuration.json

import android.os.Parcelable
import io.gallero.sdk.ui.configuration.json.JsonCapturePhotoQualityPrioritization
import io.gallero.sdk.ui.configuration.json.JsonColor
import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import kotlinx.parcelize.Parcelize

/**
 * The document scanner screen's configuration as its JSON holds it (the asset
 * DocumentScannerScreen.json merged with the caller's values); an unset (null) field keeps the
 * screen's own default.
 */
@Parcelize
class DocumentScannerJsonConfiguration(
    var version: String? = null,
    var screen: String? = null,
    var acceptedAngleScore: Double? = null,
    var acceptedSizeScore: Double? = null,
    var autoSnappingButtonHidden: Boolean? = null,
    var autoSnappingButtonTitle: String? = null,
    var autoSnappingEnabled: Boolean? = null,
    var autoSnappingSensitivity: Double? = null,
    var bottomBarBackgroundColor: JsonColor? = null,
    var bottomBarButtonsColor: JsonColor? = null,
    var cameraBackgroundColor: JsonColor? = null,
    var cameraModule: JsonCameraModule? = null,
    var cameraPreviewMode: JsonCameraPreviewMode? = null,
    var cancelButtonTitle: String? = null,
    var defaultPageFilter: JsonImageFilterType? = null,
    var documentImageSizeLimit: JsonSize? = null,
    var enableCameraButtonTitle: String? = null,
    var enableCameraExplanationText: String? = null,
    var flashButtonHidden: Boolean? = null,
    var flashButtonTitle: String? = null,
    var flashEnabled: Boolean? = null,
    var forceUserGuidance: Boolean? = null,
    var ignoreBadAspectRatio: Boolean? = null,
    var imageScale: Double? = null,
    var maxNumberOfPages: Int? = null,
    var multiPageButtonHidden: Boolean? = null,
    var multiPageButtonTitle: String? = null,
    var multiPageEnabled: Boolean? = null,
    var orientationLockMode: JsonOrientationLockMode? = null,
    var pageCounterButtonTitle: String? = null,
    var photoQualityPrioritization: JsonCapturePhotoQualityPrioritization? = null,
    var polygonAutoSnapProgressColor: JsonColor? = null,
    var polygonAutoSnapProgressEnabled: Boolean? = null,
    var polygonAutoSnapProgressLineWidth: Double? = null,
    var polygonBackgroundColor: JsonColor? = null,
    var polygonBackgroundColorOK: JsonColor? = null,
    var polygonColor: JsonColor? = null,
    var polygonColorOK: JsonColor? = null,
    var polygonCornerRadius: Double? = null,
    var polygonLineWidth: Double? = null,
    var requiredAspectRatios: List<JsonAspectRatio>? = null,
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
    var useButtonsAllCaps: Boolean? = null,
    var userGuidanceBackgroundColor: JsonColor? = null,
    var userGuidanceFontSize: Double? = null,
    var userGuidanceTextColor: JsonColor? = null,
    var touchToFocusEnabled: Boolean? = null,
    var accessibilityConfiguration: JsonDocumentScannerAccessibilityConfiguration? = null,
) : Parcelable
