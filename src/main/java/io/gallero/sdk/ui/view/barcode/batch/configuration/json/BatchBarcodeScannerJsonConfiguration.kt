package io.gallero.sdk.ui.view.barcode.batch.configuration.json

import android.os.Parcelable
import io.gallero.sdk.ui.configuration.json.JsonBarcodesExtensionFilter
import io.gallero.sdk.ui.configuration.json.JsonCameraZoomRange
import io.gallero.sdk.ui.configuration.json.JsonColor
import io.gallero.sdk.ui.configuration.json.JsonMSIPlesseyChecksumAlgorithm
import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import io.gallero.sdk.ui.view.barcode.configuration.json.JsonBarcodeDensity
import io.gallero.sdk.ui.view.barcode.configuration.json.JsonBarcodeDocumentFormat
import io.gallero.sdk.ui.view.barcode.configuration.json.JsonBarcodeFormat
import io.gallero.sdk.ui.view.barcode.configuration.json.JsonEngineMode
import io.gallero.sdk.ui.view.barcode.configuration.json.JsonGs1Handling
import io.gallero.sdk.ui.view.barcode.configuration.json.JsonSelectionOverlayConfiguration
import io.gallero.sdk.ui.view.camera.configuration.json.JsonAspectRatio
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraModule
import io.gallero.sdk.ui.view.camera.configuration.json.JsonCameraPreviewMode
import kotlinx.parcelize.Parcelize

/**
 * The batch barcode scanner screen's settings as JSON gives them (asset BatchBarcodeScreen.json
 * merged with the caller's values); null leaves the screen's default. The scanner's own settings
 * carry the names of [io.gallero.sdk.ui.view.barcode.configuration.json.BarcodeScannerJsonConfiguration]'s;
 * the rest are the list's texts and colours.
 */
@Parcelize
class BatchBarcodeScannerJsonConfiguration(
    var version: String? = null,
    var screen: String? = null,
    var barcodeFormats: List<JsonBarcodeFormat>? = null,
    var acceptedDocumentFormats: List<JsonBarcodeDocumentFormat>? = null,
    var barcodesExtensionFilter: JsonBarcodesExtensionFilter? = null,
    var barcodesCountText: String? = null,
    var barcodesCountTextColor: JsonColor? = null,
    var cameraOverlayColor: JsonColor? = null,
    var cameraModule: JsonCameraModule? = null,
    var cameraZoomFactor: Double? = null,
    var cameraZoomRange: JsonCameraZoomRange? = null,
    var cancelButtonTitle: String? = null,
    var clearButtonTitle: String? = null,
    var detailsActionColor: JsonColor? = null,
    var detailsBackgroundColor: JsonColor? = null,
    var detailsPrimaryColor: JsonColor? = null,
    var engineMode: JsonEngineMode? = null,
    var enableCameraButtonTitle: String? = null,
    var enableCameraExplanationText: String? = null,
    var fetchingStateText: String? = null,
    var finderLineColor: JsonColor? = null,
    var finderLineWidth: Int? = null,
    var finderTextHint: String? = null,
    var finderTextHintColor: JsonColor? = null,
    var topBarButtonsColor: JsonColor? = null,
    var topBarButtonsInactiveColor: JsonColor? = null,
    var flashEnabled: Boolean? = null,
    var touchToFocusEnabled: Boolean? = null,
    var orientationLockMode: JsonOrientationLockMode? = null,
    var minimumTextLength: Int? = null,
    var maximumTextLength: Int? = null,
    var minimum1DBarcodesQuietZone: Int? = null,
    var minFocusDistanceLock: Boolean? = null,
    var stripCheckDigits: Boolean? = null,
    var successBeepEnabled: Boolean? = null,
    var topBarBackgroundColor: JsonColor? = null,
    var finderAspectRatio: JsonAspectRatio? = null,
    var useButtonsAllCaps: Boolean? = null,
    var replaceCancelButtonWithIcon: Boolean? = null,
    var cameraPreviewMode: JsonCameraPreviewMode? = null,
    var overlayConfiguration: JsonSelectionOverlayConfiguration? = null,
    var autoCancelTimeout: Int? = null,
    var gs1HandlingMode: JsonGs1Handling? = null,
    var msiPlesseyChecksumAlgorithm: JsonMSIPlesseyChecksumAlgorithm? = null,
    var lowPowerMode: Boolean? = null,
    var codeDensity: JsonBarcodeDensity? = null,
    var initialScanDelay: Double? = null,
    var noBarcodesTitle: String? = null,
    var submitButtonTitle: String? = null,
    var viewFinderEnabled: Boolean? = null,
) : Parcelable
