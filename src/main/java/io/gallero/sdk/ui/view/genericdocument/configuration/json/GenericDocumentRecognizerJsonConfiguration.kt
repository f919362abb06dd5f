/*
 * Models the generic document screen's JSON settings as a parcelable class of nullable fields. An
 * enum names each field, and the iterator extension lists the constants whose fields are non-null,
 * in enum order. The file also holds the JSON-side enums and the data class for accepted document
 * types, field display states and per-document display names. The toSdk functions map these enums
 * to the SDK's types by constant name, so the two sets of names must stay identical.
 */
package io.gallero.sdk.ui.view.genericdocument.configuration.json

import android.os.Parcelable
import io.gallero.genericdocument.entity.FieldProperties
import io.gallero.genericdocument.entity.RootDocumentType
import io.gallero.sdk.ui.configuration.json.JsonColor
import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraModule
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraPreviewMode
import kotlinx.parcelize.Parcelize

/**
 * The generic document screen's settings as JSON gives them (asset GenericDocumentScreen.json
 * merged with the caller's values); null leaves the screen's default. [sharpnessAcceptanceFactor]
 * is the recognizer's accepted sharpness score, [excludedFieldTypes] and the display
 * configurations name fields and documents by their normalized names.
 */
@Parcelize
class GenericDocumentRecognizerJsonConfiguration(
    var version: String? = null,
    var screen: String? = null,
    var acceptedDocumentTypes: List<JsonRootDocumentType>? = null,
    var cameraModule: JsonCameraModule? = null,
    var cameraOverlayColor: JsonColor? = null,
    var cameraPreviewMode: JsonCameraPreviewMode? = null,
    var cancelButtonTitle: String? = null,
    var clearButtonTitle: String? = null,
    var confidenceValue: String? = null,
    var detailsActionColor: JsonColor? = null,
    var detailsBackgroundColor: JsonColor? = null,
    var detailsPrimaryColor: JsonColor? = null,
    var documentsDisplayConfiguration: List<JsonDocumentsDisplayConfiguration>? = null,
    var enableCameraButtonTitle: String? = null,
    var enableCameraExplanationText: String? = null,
    var excludedFieldTypes: List<String>? = null,
    var fieldConfidenceHighColor: JsonColor? = null,
    var fieldConfidenceLowColor: JsonColor? = null,
    var fieldConfidenceModerateColor: JsonColor? = null,
    var fieldConfidenceTextColor: JsonColor? = null,
    var fieldsCountText: String? = null,
    var fieldsCountTextColor: JsonColor? = null,
    var fieldsDisplayConfiguration: List<JsonFieldsDisplayConfiguration>? = null,
    var finderLineColor: JsonColor? = null,
    var finderLineWidth: Double? = null,
    var flashEnabled: Boolean? = null,
    var imageTitle: String? = null,
    var noDataTitle: String? = null,
    var orientationLockMode: JsonOrientationLockMode? = null,
    var replaceCancelButtonWithIcon: Boolean? = null,
    var scanBackSideTitle: String? = null,
    var scanFrontSideTitle: String? = null,
    var scannedEverythingTitle: String? = null,
    var sharpnessAcceptanceFactor: Double? = null,
    var startScanningTitle: String? = null,
    var submitButtonTitle: String? = null,
    var tipBackgroundColor: JsonColor? = null,
    var tipTextColor: JsonColor? = null,
    var topBarBackgroundColor: JsonColor? = null,
    var topBarButtonsActiveColor: JsonColor? = null,
    var topBarButtonsInactiveColor: JsonColor? = null,
    var touchToFocusEnabled: Boolean? = null,
    var useButtonsAllCaps: Boolean? = null,
) : Parcelable

/** One entry per field of [GenericDocumentRecognizerJsonConfiguration]; see [iterator]. */
enum class GenericDocumentRecognizerParameter {
    /**
     * The 43 constants follow the class's field order, which after Version and Screen runs
     * alphabetically; iterator returns them in this order, so a new entry belongs at its field's
     * place.
     */
    Version, Screen, AcceptedDocumentTypes, CameraModule, CameraOverlayColor, CameraPreviewMode,
    CancelButtonTitle, ClearButtonTitle, ConfidenceValue, DetailsActionColor, DetailsBackgroundColor,
    DetailsPrimaryColor, DocumentsDisplayConfiguration, EnableCameraButtonTitle,
    EnableCameraExplanationText, ExcludedFieldTypes, FieldConfidenceHighColor, FieldConfidenceLowColor,
    FieldConfidenceModerateColor, FieldConfidenceTextColor, FieldsCountText, FieldsCountTextColor,
    FieldsDisplayConfiguration, FinderLineColor, FinderLineWidth, FlashEnabled, ImageTitle, NoDataTitle,
    OrientationLockMode, ReplaceCancelButtonWithIcon, ScanBackSideTitle, ScanFrontSideTitle,
    ScannedEverythingTitle, SharpnessAcceptanceFactor, StartScanningTitle, SubmitButtonTitle,
    TipBackgroundColor, TipTextColor, TopBarBackgroundColor, TopBarButtonsActiveColor,
    TopBarButtonsInactiveColor, TouchToFocusEnabled, UseButtonsAllCaps,
}

/** The parameters whose fields are set, in declaration order. */
val GenericDocumentRecognizerJsonConfiguration.iterator: List<GenericDocumentRecognizerParameter>
    get() = GenericDocumentRecognizerParameter.entries.filter { parameter ->
        when (parameter) {
            // Each branch returns the field only so it can be compared with null, so the when
            // yields Any?. Because the when is used as an expression it must be exhaustive, and a
            // constant without a branch fails to compile.
            GenericDocumentRecognizerParameter.Version -> version
            GenericDocumentRecognizerParameter.Screen -> screen
            // Only null is left out: an empty list still counts as set, so acceptedDocumentTypes =
            // [] puts AcceptedDocumentTypes in the result.
            GenericDocumentRecognizerParameter.AcceptedDocumentTypes -> acceptedDocumentTypes
            GenericDocumentRecognizerParameter.CameraModule -> cameraModule
            GenericDocumentRecognizerParameter.CameraOverlayColor -> cameraOverlayColor
            GenericDocumentRecognizerParameter.CameraPreviewMode -> cameraPreviewMode
            GenericDocumentRecognizerParameter.CancelButtonTitle -> cancelButtonTitle
            GenericDocumentRecognizerParameter.ClearButtonTitle -> clearButtonTitle
            GenericDocumentRecognizerParameter.ConfidenceValue -> confidenceValue
            GenericDocumentRecognizerParameter.DetailsActionColor -> detailsActionColor
            GenericDocumentRecognizerParameter.DetailsBackgroundColor -> detailsBackgroundColor
            GenericDocumentRecognizerParameter.DetailsPrimaryColor -> detailsPrimaryColor
            GenericDocumentRecognizerParameter.DocumentsDisplayConfiguration -> documentsDisplayConfiguration
            GenericDocumentRecognizerParameter.EnableCameraButtonTitle -> enableCameraButtonTitle
            GenericDocumentRecognizerParameter.EnableCameraExplanationText -> enableCameraExplanationText
            GenericDocumentRecognizerParameter.ExcludedFieldTypes -> excludedFieldTypes
            GenericDocumentRecognizerParameter.FieldConfidenceHighColor -> fieldConfidenceHighColor
            GenericDocumentRecognizerParameter.FieldConfidenceLowColor -> fieldConfidenceLowColor
            GenericDocumentRecognizerParameter.FieldConfidenceModerateColor -> fieldConfidenceModerateColor
            GenericDocumentRecognizerParameter.FieldConfidenceTextColor -> fieldConfidenceTextColor
            GenericDocumentRecognizerParameter.FieldsCountText -> fieldsCountText
            GenericDocumentRecognizerParameter.FieldsCountTextColor -> fieldsCountTextColor
            // Only whether the list itself is non-null is checked, not what its entries hold.
            GenericDocumentRecognizerParameter.FieldsDisplayConfiguration -> fieldsDisplayConfiguration
            GenericDocumentRecognizerParameter.FinderLineColor -> finderLineColor
            GenericDocumentRecognizerParameter.FinderLineWidth -> finderLineWidth
            // A false Boolean is non-null and is listed; only a missing value is not.
            GenericDocumentRecognizerParameter.FlashEnabled -> flashEnabled
            GenericDocumentRecognizerParameter.ImageTitle -> imageTitle
            GenericDocumentRecognizerParameter.NoDataTitle -> noDataTitle
            GenericDocumentRecognizerParameter.OrientationLockMode -> orientationLockMode
            GenericDocumentRecognizerParameter.ReplaceCancelButtonWithIcon -> replaceCancelButtonWithIcon
            GenericDocumentRecognizerParameter.ScanBackSideTitle -> scanBackSideTitle
            GenericDocumentRecognizerParameter.ScanFrontSideTitle -> scanFrontSideTitle
            GenericDocumentRecognizerParameter.ScannedEverythingTitle -> scannedEverythingTitle
            // Any number, including zero, counts as set.
            GenericDocumentRecognizerParameter.SharpnessAcceptanceFactor -> sharpnessAcceptanceFactor
            GenericDocumentRecognizerParameter.StartScanningTitle -> startScanningTitle
            GenericDocumentRecognizerParameter.SubmitButtonTitle -> submitButtonTitle
            GenericDocumentRecognizerParameter.TipBackgroundColor -> tipBackgroundColor
            GenericDocumentRecognizerParameter.TipTextColor -> tipTextColor
            GenericDocumentRecognizerParameter.TopBarBackgroundColor -> topBarBackgroundColor
            GenericDocumentRecognizerParameter.TopBarButtonsActiveColor -> topBarButtonsActiveColor
            GenericDocumentRecognizerParameter.TopBarButtonsInactiveColor -> topBarButtonsInactiveColor
            GenericDocumentRecognizerParameter.TouchToFocusEnabled -> touchToFocusEnabled
            // Example: with only screen and useButtonsAllCaps set, the result is [Screen,
            // UseButtonsAllCaps]; with nothing set it is empty.
            GenericDocumentRecognizerParameter.UseButtonsAllCaps -> useButtonsAllCaps
        } != null
    }

/** A document type the screen accepts, as JSON names it. */
enum class JsonRootDocumentType { DePassport, DeIdCardFront, DeIdCardBack, DeDriverLicenseFront, DeDriverLicenseBack }

/**
 * Looks up the SDK constant with the same name; valueOf throws IllegalArgumentException when
 * RootDocumentType has no constant of that name, so a rename on either side must be made on both.
 */
fun JsonRootDocumentType.toSdk(): RootDocumentType = RootDocumentType.valueOf(name)

/** When the list shows a field, as JSON names it. */
enum class JsonFieldDisplayState { AlwaysVisible, VisibleIfNotEmpty, AlwaysHidden }

/**
 * Matched by name in the same way: each of AlwaysVisible, VisibleIfNotEmpty and AlwaysHidden must
 * exist in FieldProperties.DisplayState, or valueOf throws IllegalArgumentException.
 */
fun JsonFieldDisplayState.toSdk(): FieldProperties.DisplayState = FieldProperties.DisplayState.valueOf(name)

/** The name the screen shows for the documents of one normalized document type. */
@Parcelize
data class JsonDocumentsDisplayConfiguration(
    var normalizedDocumentName: String,
    var defaultDisplayText: String,
) : Parcelable
