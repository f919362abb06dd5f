package io.gallero.sdk.ui.view.mc.configuration.json

import android.os.Parcelable
import io.gallero.sdk.ui.configuration.json.JsonColor
import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import io.gallero.sdk.ui.view.mc.configuration.MedicalCertificateUserGuidanceStrings
import kotlinx.parcelize.Parcelize

/**
 * The medical certificate screen's configuration as its JSON holds it (the asset
 * MedicalCertificateScreen.json merged with the caller's values); an unset (null) field keeps the
 * screen's own default. A hint left null in [userGuidanceStrings] keeps the screen's string.
 */
@Parcelize
class MedicalCertificateRecognizerJsonConfiguration(
    var version: String? = null,
    var screen: String? = null,
    var cameraOverlayColor: JsonColor? = null,
    var cancelButtonTitle: String? = null,
    var enableCameraButtonTitle: String? = null,
    var enableCameraExplanationText: String? = null,
    var errorDialogAccentColor: JsonColor? = null,
    var errorDialogButtonFilled: Boolean? = null,
    var errorDialogButtonTitle: String? = null,
    var errorDialogFilledButtonTextColor: JsonColor? = null,
    var errorDialogMessage: String? = null,
    var errorDialogTitle: String? = null,
    var finderLineColor: JsonColor? = null,
    var flashEnabled: Boolean? = null,
    var orientationLockMode: JsonOrientationLockMode? = null,
    var recognizePatientInfo: Boolean? = null,
    var returnCroppedDocument: Boolean? = null,
    var topBarBackgroundColor: JsonColor? = null,
    var topBarButtonsColor: JsonColor? = null,
    var userGuidanceStrings: MedicalCertificateUserGuidanceStrings? = null,
    var userGuidanceTextColor: JsonColor? = null,
) : Parcelable
