package io.gallero.sdk.ui.view.vin.configuration.json

import android.os.Parcelable
import io.gallero.sdk.ui.configuration.json.JsonColor
import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import io.gallero.sdk.ui.view.camera.configuration.json.JsonAspectRatio
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraModule
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraPreviewMode
import kotlinx.parcelize.Parcelize

/**
 * The VIN scanner screen's configuration as its JSON holds it (the asset VinScreen.json merged
 * with the caller's values); an unset (null) field keeps the screen's own default. Line width in
 * dp, shake delay in ms, OCR resolution limit in pixels of the finder's height.
 */
@Parcelize
class VinScannerJsonConfiguration(
    var version: String? = null,
    var screen: String? = null,
    var cameraModule: JsonCameraModule? = null,
    var cameraOverlayColor: JsonColor? = null,
    var cancelButtonTitle: String? = null,
    var enableCameraButtonTitle: String? = null,
    var enableCameraExplanationText: String? = null,
    var finderLineColor: JsonColor? = null,
    var finderLineWidth: Double? = null,
    var finderTextHintColor: JsonColor? = null,
    var flashEnabled: Boolean? = null,
    var orientationLockMode: JsonOrientationLockMode? = null,
    var topBarBackgroundColor: JsonColor? = null,
    var topBarButtonsActiveColor: JsonColor? = null,
    var topBarButtonsInactiveColor: JsonColor? = null,
    var minimumNumberOfRequiredFramesWithEqualRecognitionResult: Int? = null,
    var maximumNumberOfAccumulatedFrames: Int? = null,
    var ocrResolutionLimit: Long? = null,
    var useButtonsAllCaps: Boolean? = null,
    var replaceCancelButtonWithIcon: Boolean? = null,
    var cameraPreviewMode: JsonCameraPreviewMode? = null,
    var touchToFocusEnabled: Boolean? = null,
    var aspectRatio: JsonAspectRatio? = null,
    var guidanceText: String? = null,
    var significantShakeDelay: Long? = null,
) : Parcelable
