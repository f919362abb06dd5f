package io.gallero.sdk.ui.view.hic.configuration.json

import android.os.Parcelable
import io.gallero.sdk.ui.configuration.json.JsonColor
import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraModule
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraPreviewMode
import kotlinx.parcelize.Parcelize

/**
 * The health insurance card scanner screen's configuration as its JSON holds it (the asset
 * HealthInsuranceCardScreen.json merged with the caller's values); an unset (null) field keeps the
 * screen's own default. The finder line width is in dp.
 */
@Parcelize
class HealthInsuranceCardScannerJsonConfiguration(
    var version: String? = null,
    var screen: String? = null,
    var cameraModule: JsonCameraModule? = null,
    var cameraOverlayColor: JsonColor? = null,
    var cancelButtonTitle: String? = null,
    var detectionStatusFailedDetectionText: String? = null,
    var detectionStatusFailedValidationText: String? = null,
    var detectionStatusSuccessText: String? = null,
    var enableCameraButtonTitle: String? = null,
    var enableCameraExplanationText: String? = null,
    var finderLineColor: JsonColor? = null,
    var finderLineWidth: Double? = null,
    var finderTextHint: String? = null,
    var finderTextHintColor: JsonColor? = null,
    var flashEnabled: Boolean? = null,
    var orientationLockMode: JsonOrientationLockMode? = null,
    var topBarBackgroundColor: JsonColor? = null,
    var topBarButtonsActiveColor: JsonColor? = null,
    var topBarButtonsInactiveColor: JsonColor? = null,
    var useButtonsAllCaps: Boolean? = null,
    var replaceCancelButtonWithIcon: Boolean? = null,
    var cameraPreviewMode: JsonCameraPreviewMode? = null,
    var touchToFocusEnabled: Boolean? = null,
) : Parcelable
