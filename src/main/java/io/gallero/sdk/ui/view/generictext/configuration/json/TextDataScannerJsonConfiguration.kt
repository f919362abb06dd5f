/*
 * Keeps the text data scanner screen's JSON settings as nullable fields and names each field with
 * one TextDataScannerParameter entry. getIterator checks the fields one by one and keeps the entry
 * of every field that is not null, so a caller can walk only the values that were set. A set value
 * of false or zero still counts: with only flashEnabled = false and textDataScannerStep given, the
 * result is [FlashEnabled, TextDataScannerStep]. The class, the enum and getIterator list the 25
 * fields in the same order. A new field needs an entry and a check here as well, or getIterator
 * never reports it.
 */
package io.gallero.sdk.ui.view.generictext.configuration.json

import android.os.Parcelable
import io.gallero.sdk.ui.configuration.json.JsonColor
import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraModule
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraPreviewMode
import io.gallero.sdk.ui.view.generictext.configuration.json.TextDataScannerParameter.*
import kotlinx.parcelize.Parcelize

/**
 * The text data scanner screen's configuration as its JSON holds it (the asset TextDataScreen.json
 * merged with the caller's values); an unset (null) field keeps the screen's own default. Line
 * width in dp, OCR resolution limit in pixels of the finder's height.
 */
@Parcelize
class TextDataScannerJsonConfiguration(
    var version: String? = null,
    var screen: String? = null,
    var cameraModule: JsonCameraModule? = null,
    var cameraOverlayColor: JsonColor? = null,
    var cameraPreviewMode: JsonCameraPreviewMode? = null,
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
    var touchToFocusEnabled: Boolean? = null,
    var useButtonsAllCaps: Boolean? = null,
    var replaceCancelButtonWithIcon: Boolean? = null,
    var wordBoxHighlightColor: JsonColor? = null,
    var wordBoxHighlightEnabled: Boolean? = null,
    var ocrResolutionLimit: Long? = null,
    var minimumNumberOfRequiredFramesWithEqualRecognitionResult: Int? = null,
    var maximumNumberOfAccumulatedFrames: Int? = null,
    var textDataScannerStep: JsonTextDataScannerStep? = null,
) : Parcelable

/** One entry per field of [TextDataScannerJsonConfiguration]. */
enum class TextDataScannerParameter {
    /**
     * Each entry is its field's name with a capital first letter, in the class's field order, so
     * getIterator's result is always in ascending ordinal order.
     */
    Version, Screen, CameraModule, CameraOverlayColor, CameraPreviewMode, CancelButtonTitle, EnableCameraButtonTitle,
    EnableCameraExplanationText, FinderLineColor, FinderLineWidth, FinderTextHintColor, FlashEnabled,
    OrientationLockMode, TopBarBackgroundColor, TopBarButtonsActiveColor, TopBarButtonsInactiveColor,
    TouchToFocusEnabled, UseButtonsAllCaps, ReplaceCancelButtonWithIcon, WordBoxHighlightColor,
    WordBoxHighlightEnabled, OcrResolutionLimit, MinimumNumberOfRequiredFramesWithEqualRecognitionResult,
    /**
     * Inside getIterator, the bare TextDataScannerStep reaches this entry through the star import
     * at the top, since the step entity class of the same name is not imported in this file.
     */
    MaximumNumberOfAccumulatedFrames, TextDataScannerStep,
}

/** The parameters that are set, in declaration order. */
fun TextDataScannerJsonConfiguration.getIterator(): List<TextDataScannerParameter> = listOfNotNull(
    version?.let { Version },
    screen?.let { Screen },
    cameraModule?.let { CameraModule },
    cameraOverlayColor?.let { CameraOverlayColor },
    cameraPreviewMode?.let { CameraPreviewMode },
    cancelButtonTitle?.let { CancelButtonTitle },
    enableCameraButtonTitle?.let { EnableCameraButtonTitle },
    enableCameraExplanationText?.let { EnableCameraExplanationText },
    finderLineColor?.let { FinderLineColor },
    finderLineWidth?.let { FinderLineWidth },
    finderTextHintColor?.let { FinderTextHintColor },
    flashEnabled?.let { FlashEnabled },
    orientationLockMode?.let { OrientationLockMode },
    topBarBackgroundColor?.let { TopBarBackgroundColor },
    topBarButtonsActiveColor?.let { TopBarButtonsActiveColor },
    topBarButtonsInactiveColor?.let { TopBarButtonsInactiveColor },
    touchToFocusEnabled?.let { TouchToFocusEnabled },
    useButtonsAllCaps?.let { UseButtonsAllCaps },
    replaceCancelButtonWithIcon?.let { ReplaceCancelButtonWithIcon },
    wordBoxHighlightColor?.let { WordBoxHighlightColor },
    wordBoxHighlightEnabled?.let { WordBoxHighlightEnabled },
    ocrResolutionLimit?.let { OcrResolutionLimit },
    minimumNumberOfRequiredFramesWithEqualRecognitionResult?.let { MinimumNumberOfRequiredFramesWithEqualRecognitionResult },
    maximumNumberOfAccumulatedFrames?.let { MaximumNumberOfAccumulatedFrames },
    textDataScannerStep?.let { TextDataScannerStep },
)
