/*
 * Holds the JSON-side enums and data classes of the barcode screens, with converters in both
 * directions. Each enum converter calls valueOf with the other enum's constant name. Each pair
 * therefore works only for names that exist on both sides; any other name throws
 * IllegalArgumentException at conversion. The data-class converters turn colour ints into
 * JsonColor and back. Overlay colours that are required fall back to
 * SelectionOverlayConfiguration's defaults, while nullable colours stay null.
 */
package io.gallero.sdk.ui.view.barcode.configuration.json

import android.os.Parcelable
import io.gallero.sdk.barcode.entity.BarcodeDensity
import io.gallero.sdk.barcode.entity.BarcodeDocumentFormat
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.EngineMode
import io.gallero.sdk.barcode.entity.Gs1Handling
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm
import io.gallero.sdk.barcode.ui.BarcodeOverlayTextFormat
import io.gallero.sdk.ui.configuration.json.JsonColor
import io.gallero.sdk.ui.configuration.json.JsonMSIPlesseyChecksumAlgorithm
import io.gallero.sdk.ui.configuration.json.toJsonColor
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.view.barcode.SelectionOverlayConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeImageGenerationType
import io.gallero.sdk.ui.view.barcode.dialog.BarcodeConfirmationDialogConfiguration
import io.gallero.sdk.ui.view.barcode.dialog.BarcodeDialogFormat
import kotlinx.parcelize.Parcelize

/*
 * The barcode screens' values in the JSON configurations. The enums carry the names of the SDK's
 * enums, so each converter maps by name.
 */

enum class JsonBarcodeFormat {
    /**
     * toSdk looks each name up in BarcodeFormat, and BarcodeFormat.toJson looks the other way, so
     * a name added or renamed on one side must match exactly on the other.
     */
    AZTEC, CODABAR, CODE_25, CODE_39, CODE_93, CODE_128, DATA_MATRIX, EAN_8, EAN_13, ITF, PDF_417, QR_CODE,
    MICRO_QR_CODE, RSS_14, RSS_EXPANDED, UPC_A, UPC_E, MSI_PLESSEY, IATA_2_OF_5, INDUSTRIAL_2_OF_5,
    USPS_INTELLIGENT_MAIL, ROYAL_MAIL, JAPAN_POST, ROYAL_TNT_POST, AUSTRALIA_POST, DATABAR_LIMITED, GS1_COMPOSITE,
}

/**
 * The same name-matching rule applies to BarcodeDocumentFormat through the converters below.
 */
enum class JsonBarcodeDocumentFormat {
    AAMVA, BOARDING_PASS, DE_MEDICAL_PLAN, MEDICAL_CERTIFICATE, ID_CARD_PDF_417, SEPA, SWISS_QR, GS1, VCARD,
}

/**
 * These mixed-case names are used as they stand; valueOf is case-sensitive, so they must equal
 * EngineMode's names exactly.
 */
enum class JsonEngineMode { LegacyFast, NextGen }

/**
 * With a single constant, Gs1Handling.toJson succeeds only for a value named PARSE.
 */
enum class JsonGs1Handling { PARSE }

/**
 * With a single constant, BarcodeDensity.toJson succeeds only for a value named LOW.
 */
enum class JsonBarcodeDensity { LOW }

/**
 * Has the same three names as BarcodeImageGenerationType, so both converters for this pair accept
 * every value.
 */
enum class JsonBarcodeImageGenerationType { NONE, VIDEO_FRAME, CAPTURED_IMAGE }

/** The selection overlay of the barcode screens; see [SelectionOverlayConfiguration]. */
@Parcelize
data class JsonSelectionOverlayConfiguration(
    val overlayEnabled: Boolean = false,
    val automaticSelectionEnabled: Boolean = false,
    val textColor: JsonColor? = null,
    val textContainerColor: JsonColor? = null,
    val polygonColor: JsonColor? = null,
    val textFormat: BarcodeOverlayTextFormat = BarcodeOverlayTextFormat.CODE,
    val highlightedTextColor: JsonColor? = null,
    val highlightedTextContainerColor: JsonColor? = null,
    val highlightedPolygonColor: JsonColor? = null,
) : Parcelable

/** The confirmation dialog of the single barcode screen; see [BarcodeConfirmationDialogConfiguration]. */
@Parcelize
data class JsonBarcodeConfirmationDialogConfiguration(
    val resultWithConfirmationEnabled: Boolean = false,
    val title: String? = null,
    val message: String? = null,
    val confirmButtonTitle: String? = null,
    val retryButtonTitle: String? = null,
    val buttonsAccentColor: JsonColor? = null,
    val isConfirmButtonFilled: Boolean = false,
    val filledConfirmButtonTextColor: JsonColor? = null,
    val dialogTextFormat: BarcodeDialogFormat = BarcodeDialogFormat.TYPE_AND_CODE,
) : Parcelable

/**
 * The constant's name is looked up unchanged on the other side, so QR_CODE maps to QR_CODE; a name
 * that is absent throws from valueOf.
 */
fun BarcodeFormat.toJson() = JsonBarcodeFormat.valueOf(name)
fun JsonBarcodeFormat.toSdk() = BarcodeFormat.valueOf(name)
fun BarcodeDocumentFormat.toJson() = JsonBarcodeDocumentFormat.valueOf(name)
fun JsonBarcodeDocumentFormat.toSdk() = BarcodeDocumentFormat.valueOf(name)
fun EngineMode.toJson() = JsonEngineMode.valueOf(name)
fun JsonEngineMode.toSdk() = EngineMode.valueOf(name)
fun Gs1Handling.toJson() = JsonGs1Handling.valueOf(name)
fun JsonGs1Handling.toSdk() = Gs1Handling.valueOf(name)
fun BarcodeDensity.toJson() = JsonBarcodeDensity.valueOf(name)
fun JsonBarcodeDensity.toSdk() = BarcodeDensity.valueOf(name)
/**
 * JsonMSIPlesseyChecksumAlgorithm comes from another package, but the same rule holds: names must
 * match exactly.
 */
fun MSIPlesseyChecksumAlgorithm.toJson() = JsonMSIPlesseyChecksumAlgorithm.valueOf(name)
fun JsonMSIPlesseyChecksumAlgorithm.toSdk() = MSIPlesseyChecksumAlgorithm.valueOf(name)
fun BarcodeImageGenerationType.toJson() = JsonBarcodeImageGenerationType.valueOf(name)
fun JsonBarcodeImageGenerationType.toSdk() = BarcodeImageGenerationType.valueOf(name)

/**
 * Arguments are positional, so their order must follow the JSON class's constructor. The three
 * required colours are always converted, and highlighted colours that were never set stay null.
 */
fun SelectionOverlayConfiguration.toJson() = JsonSelectionOverlayConfiguration(
    overlayEnabled, automaticSelectionEnabled, textColor.toJsonColor(), textContainerColor.toJsonColor(),
    polygonColor.toJsonColor(), textFormat, highlightedTextColor?.toJsonColor(),
    highlightedTextContainerColor?.toJsonColor(), highlightedPolygonColor?.toJsonColor(),
)

/** Missing colours take those of [SelectionOverlayConfiguration]'s defaults. */
fun JsonSelectionOverlayConfiguration.toSdk(): SelectionOverlayConfiguration {
    // This instance only supplies fallback colours: white text on a black container with a white
    // polygon. A JSON overlay that sets only polygonColor therefore gets white text on black.
    val defaults = SelectionOverlayConfiguration()
    return SelectionOverlayConfiguration(
        overlayEnabled, automaticSelectionEnabled,
        textColor?.toSdk() ?: defaults.textColor,
        textContainerColor?.toSdk() ?: defaults.textContainerColor,
        polygonColor?.toSdk() ?: defaults.polygonColor,
        textFormat,
        highlightedTextColor?.toSdk(), highlightedTextContainerColor?.toSdk(), highlightedPolygonColor?.toSdk(),
    )
}

/**
 * Arguments are positional, in the JSON class's order; colours that are not set stay null instead
 * of taking a default.
 */
fun BarcodeConfirmationDialogConfiguration.toJson() = JsonBarcodeConfirmationDialogConfiguration(
    resultWithConfirmationEnabled, title, message, confirmButtonTitle, retryButtonTitle,
    buttonsAccentColor?.toJsonColor(), isConfirmButtonFilled, filledConfirmButtonTextColor?.toJsonColor(),
    dialogTextFormat,
)

/**
 * Colours missing from the JSON are passed on as null; the other fields are copied as they are.
 */
fun JsonBarcodeConfirmationDialogConfiguration.toSdk() = BarcodeConfirmationDialogConfiguration(
    resultWithConfirmationEnabled, title, message, confirmButtonTitle, retryButtonTitle,
    buttonsAccentColor?.toSdk(), isConfirmButtonFilled, filledConfirmButtonTextColor?.toSdk(), dialogTextFormat,
)
