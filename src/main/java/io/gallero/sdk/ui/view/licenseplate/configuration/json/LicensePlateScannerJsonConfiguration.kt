/*
 * Describes the licence plate scanner screen's JSON settings as nullable fields, converts its scan
 * strategy to the SDK's type, and lists which fields are set. The iterator property checks every
 * field in declaration order and returns the matching LicensePlateScannerParameter entry for each
 * non-null one. Only nulls drop out, so false or zero still counts: with only flashEnabled = false
 * and significantShakeDelay = 0 set, the result is [FlashEnabled, SignificantShakeDelay]. The 29
 * fields, the 29 enum entries and the 29 checks follow one alphabetical order, and a new field
 * needs all three kept in step.
 */
package io.gallero.sdk.ui.view.licenseplate.configuration.json

import android.os.Parcelable
import io.gallero.sdk.ui.configuration.json.JsonColor
import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraModule
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraPreviewMode
import kotlinx.parcelize.Parcelize
import licenseplate.LicensePlateScanStrategy

/**
 * The licence plate scanner screen's configuration as its JSON holds it (the asset
 * LicensePlateScannerScreen.json merged with the caller's values); an unset (null) field keeps the
 * screen's own default. Line width in dp, shake delay in milliseconds.
 */
@Parcelize
class LicensePlateScannerJsonConfiguration(
    var cameraModule: JsonCameraModule? = null,
    var cameraOverlayColor: JsonColor? = null,
    var cameraPreviewMode: JsonCameraPreviewMode? = null,
    var cancelButtonTitle: String? = null,
    var confirmationDialogAccentColor: JsonColor? = null,
    var confirmationDialogConfirmButtonFilled: Boolean? = null,
    var confirmationDialogConfirmButtonFilledTextColor: JsonColor? = null,
    var confirmationDialogConfirmButtonTitle: String? = null,
    var confirmationDialogMessage: String? = null,
    var confirmationDialogRetryButtonTitle: String? = null,
    var confirmationDialogTitle: String? = null,
    var enableCameraButtonTitle: String? = null,
    var enableCameraExplanationText: String? = null,
    var finderLineColor: JsonColor? = null,
    var finderLineWidth: Double? = null,
    var finderTextHint: String? = null,
    var finderTextHintColor: JsonColor? = null,
    var flashEnabled: Boolean? = null,
    var maximumNumberOfAccumulatedFrames: Int? = null,
    var minNumberOfRequiredFramesWithEqualRecognitionResult: Int? = null,
    var orientationLockMode: JsonOrientationLockMode? = null,
    var replaceCancelButtonWithIcon: Boolean? = null,
    var scanStrategy: JsonLicensePlateScanStrategy? = null,
    var significantShakeDelay: Long? = null,
    var topBarBackgroundColor: JsonColor? = null,
    var topBarButtonsActiveColor: JsonColor? = null,
    var topBarButtonsInactiveColor: JsonColor? = null,
    var touchToFocusEnabled: Boolean? = null,
    var useButtonsAllCaps: Boolean? = null,
) : Parcelable

/** The scanner's [LicensePlateScanStrategy] in the JSON configuration. */
enum class JsonLicensePlateScanStrategy { LINE }

/**
 * Converts by constant name, for example LINE to LicensePlateScanStrategy.valueOf("LINE"). valueOf
 * throws IllegalArgumentException when the SDK enum has no constant of that name, so every entry
 * of JsonLicensePlateScanStrategy needs a same-named SDK constant.
 */
fun JsonLicensePlateScanStrategy.toSdk(): LicensePlateScanStrategy = LicensePlateScanStrategy.valueOf(name)

/** One entry per field of [LicensePlateScannerJsonConfiguration]; see [iterator]. */
enum class LicensePlateScannerParameter {
    // Each entry is its field's name with a capital first letter, so the iterator's result is
    // always sorted by ordinal. ScanStrategy names the field itself, while that field's value has
    // the type JsonLicensePlateScanStrategy.
    CameraModule,
    CameraOverlayColor,
    CameraPreviewMode,
    CancelButtonTitle,
    ConfirmationDialogAccentColor,
    ConfirmationDialogConfirmButtonFilled,
    ConfirmationDialogConfirmButtonFilledTextColor,
    ConfirmationDialogConfirmButtonTitle,
    ConfirmationDialogMessage,
    ConfirmationDialogRetryButtonTitle,
    ConfirmationDialogTitle,
    EnableCameraButtonTitle,
    EnableCameraExplanationText,
    FinderLineColor,
    FinderLineWidth,
    FinderTextHint,
    FinderTextHintColor,
    FlashEnabled,
    MaximumNumberOfAccumulatedFrames,
    MinNumberOfRequiredFramesWithEqualRecognitionResult,
    OrientationLockMode,
    ReplaceCancelButtonWithIcon,
    ScanStrategy,
    SignificantShakeDelay,
    TopBarBackgroundColor,
    TopBarButtonsActiveColor,
    TopBarButtonsInactiveColor,
    TouchToFocusEnabled,
    UseButtonsAllCaps,
}

/** The parameters whose fields are set, in declaration order. */
val LicensePlateScannerJsonConfiguration.iterator: List<LicensePlateScannerParameter>
    get() = listOfNotNull(
        cameraModule?.let { LicensePlateScannerParameter.CameraModule },
        cameraOverlayColor?.let { LicensePlateScannerParameter.CameraOverlayColor },
        cameraPreviewMode?.let { LicensePlateScannerParameter.CameraPreviewMode },
        cancelButtonTitle?.let { LicensePlateScannerParameter.CancelButtonTitle },
        confirmationDialogAccentColor?.let { LicensePlateScannerParameter.ConfirmationDialogAccentColor },
        confirmationDialogConfirmButtonFilled?.let { LicensePlateScannerParameter.ConfirmationDialogConfirmButtonFilled },
        confirmationDialogConfirmButtonFilledTextColor?.let { LicensePlateScannerParameter.ConfirmationDialogConfirmButtonFilledTextColor },
        confirmationDialogConfirmButtonTitle?.let { LicensePlateScannerParameter.ConfirmationDialogConfirmButtonTitle },
        confirmationDialogMessage?.let { LicensePlateScannerParameter.ConfirmationDialogMessage },
        confirmationDialogRetryButtonTitle?.let { LicensePlateScannerParameter.ConfirmationDialogRetryButtonTitle },
        confirmationDialogTitle?.let { LicensePlateScannerParameter.ConfirmationDialogTitle },
        enableCameraButtonTitle?.let { LicensePlateScannerParameter.EnableCameraButtonTitle },
        enableCameraExplanationText?.let { LicensePlateScannerParameter.EnableCameraExplanationText },
        finderLineColor?.let { LicensePlateScannerParameter.FinderLineColor },
        finderLineWidth?.let { LicensePlateScannerParameter.FinderLineWidth },
        finderTextHint?.let { LicensePlateScannerParameter.FinderTextHint },
        finderTextHintColor?.let { LicensePlateScannerParameter.FinderTextHintColor },
        flashEnabled?.let { LicensePlateScannerParameter.FlashEnabled },
        maximumNumberOfAccumulatedFrames?.let { LicensePlateScannerParameter.MaximumNumberOfAccumulatedFrames },
        minNumberOfRequiredFramesWithEqualRecognitionResult?.let { LicensePlateScannerParameter.MinNumberOfRequiredFramesWithEqualRecognitionResult },
        orientationLockMode?.let { LicensePlateScannerParameter.OrientationLockMode },
        replaceCancelButtonWithIcon?.let { LicensePlateScannerParameter.ReplaceCancelButtonWithIcon },
        scanStrategy?.let { LicensePlateScannerParameter.ScanStrategy },
        significantShakeDelay?.let { LicensePlateScannerParameter.SignificantShakeDelay },
        topBarBackgroundColor?.let { LicensePlateScannerParameter.TopBarBackgroundColor },
        topBarButtonsActiveColor?.let { LicensePlateScannerParameter.TopBarButtonsActiveColor },
        topBarButtonsInactiveColor?.let { LicensePlateScannerParameter.TopBarButtonsInactiveColor },
        touchToFocusEnabled?.let { LicensePlateScannerParameter.TouchToFocusEnabled },
        useButtonsAllCaps?.let { LicensePlateScannerParameter.UseButtonsAllCaps },
    )
