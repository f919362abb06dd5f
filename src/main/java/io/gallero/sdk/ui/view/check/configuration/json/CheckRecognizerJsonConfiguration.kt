package io.gallero.sdk.ui.view.check.configuration.json

import android.os.Parcelable
import checkstandard.CheckStandard
import io.gallero.sdk.ui.configuration.json.JsonColor
import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import io.gallero.sdk.ui.view.camera.configuration.json.JsonAspectRatio
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraModule
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraPreviewMode
import kotlinx.parcelize.Parcelize

/**
 * The check recognizer screen's configuration as its JSON holds it (the asset CheckScreen.json
 * merged with the caller's values); an unset (null) field keeps the screen's own default. The
 * accepted check standards by their [CheckStandard] names; line widths in dp.
 */
@Parcelize
class CheckRecognizerJsonConfiguration(
    var version: String? = null,
    var screen: String? = null,
    var acceptedCheckStandards: List<String>? = null,
    var cameraModule: JsonCameraModule? = null,
    var cameraOverlayColor: JsonColor? = null,
    var cameraPreviewMode: JsonCameraPreviewMode? = null,
    var cancelButtonTitle: String? = null,
    var captureHighResolutionImage: Boolean? = null,
    var enableCameraButtonTitle: String? = null,
    var enableCameraExplanationText: String? = null,
    var finderAspectRatio: JsonAspectRatio? = null,
    var finderLineColor: JsonColor? = null,
    var finderLineWidth: Double? = null,
    var flashEnabled: Boolean? = null,
    var orientationLockMode: JsonOrientationLockMode? = null,
    var topBarBackgroundColor: JsonColor? = null,
    var topBarButtonsActiveColor: JsonColor? = null,
    var topBarButtonsInactiveColor: JsonColor? = null,
    var touchToFocusEnabled: Boolean? = null,
    var useButtonsAllCaps: Boolean? = null,
    var userGuidanceBackgroundColor: JsonColor? = null,
    var userGuidanceStringValues: JsonCheckUserGuidanceStrings? = null,
    var userGuidanceTextColor: JsonColor? = null,
) : Parcelable

/** The user guidance texts of the check screen in the JSON; null keeps the default text. */
@Parcelize
class JsonCheckUserGuidanceStrings(
    var startScanning: String? = null,
    var scanning: String? = null,
    var capturing: String? = null,
    var processing: String? = null,
) : Parcelable

/** The check screen's settings that only native (Android) callers give; none so far. */
@Parcelize
class CheckScannerNativeConfiguration : Parcelable

/** A check standard as the JSON names it. */
fun CheckStandard.toJson(): String = name
