/*
 * Holds the MRZ scanner screen's JSON settings as a parcelable class of nullable fields, and names
 * each of those fields with one enum constant. Both list the same 22 settings in the same order,
 * each constant being its field's name with a capital first letter. A setting added to one needs
 * its match in the other to keep them aligned.
 */
package io.gallero.sdk.ui.view.mrz.configuration.json

import android.os.Parcelable
import io.gallero.sdk.ui.configuration.json.JsonColor
import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import io.gallero.sdk.ui.view.camera.configuration.json.JsonAspectRatio
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraModule
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraPreviewMode
import kotlinx.parcelize.Parcelize

/**
 * The MRZ scanner screen's settings as JSON gives them (asset MrzScreen.json merged with the
 * caller's values); null leaves the screen's default. The finder line width is in dp.
 */
@Parcelize
class MrzScannerJsonConfiguration(
    var version: String? = null,
    var screen: String? = null,
    var cameraModule: JsonCameraModule? = null,
    var cameraOverlayColor: JsonColor? = null,
    var cancelButtonTitle: String? = null,
    var enableCameraButtonTitle: String? = null,
    var enableCameraExplanationText: String? = null,
    var finderLineColor: JsonColor? = null,
    var finderLineWidth: Double? = null,
    var finderTextHint: String? = null,
    var finderTextHintColor: JsonColor? = null,
    var finderAspectRatio: JsonAspectRatio? = null,
    var flashEnabled: Boolean? = null,
    var orientationLockMode: JsonOrientationLockMode? = null,
    var successBeepEnabled: Boolean? = null,
    var topBarBackgroundColor: JsonColor? = null,
    var topBarButtonsActiveColor: JsonColor? = null,
    var topBarButtonsInactiveColor: JsonColor? = null,
    var useButtonsAllCaps: Boolean? = null,
    var replaceCancelButtonWithIcon: Boolean? = null,
    var cameraPreviewMode: JsonCameraPreviewMode? = null,
    var touchToFocusEnabled: Boolean? = null,
) : Parcelable

/** One entry per field of [MrzScannerJsonConfiguration]; see [getIterator]. */
enum class MrzScannerParameter {
    /**
     * Version and Screen come first here as in the class; the constants hold names only, with no
     * values or defaults.
     */
    Version,
    Screen,
    CameraModule,
    CameraOverlayColor,
    CancelButtonTitle,
    EnableCameraButtonTitle,
    EnableCameraExplanationText,
    FinderLineColor,
    /**
     * Names the Double field finderLineWidth, which the class measures in dp.
     */
    FinderLineWidth,
    FinderTextHint,
    FinderTextHintColor,
    /**
     * Stands for finderAspectRatio, a JsonAspectRatio, placed between the hint colour and flash as
     * in the class.
     */
    FinderAspectRatio,
    FlashEnabled,
    OrientationLockMode,
    SuccessBeepEnabled,
    TopBarBackgroundColor,
    TopBarButtonsActiveColor,
    TopBarButtonsInactiveColor,
    UseButtonsAllCaps,
    ReplaceCancelButtonWithIcon,
    CameraPreviewMode,
    /**
     * The last field of both, the 22nd.
     */
    TouchToFocusEnabled,
}
