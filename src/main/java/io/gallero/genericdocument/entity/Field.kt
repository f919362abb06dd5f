package io.gallero.genericdocument.entity

import android.graphics.Bitmap
import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * One field of a [GenericDocument]: its [type], the text read ([value], null when nothing was read),
 * the picture of the field for image fields ([image], e.g. a photo or a signature) and whether a
 * rule of the document (a check digit) confirms the text ([validationStatus]).
 */
@Parcelize
data class Field(
    val type: Type,
    val value: OcrResult?,
    val image: Bitmap? = null,
    val validationStatus: ValidationStatus = ValidationStatus.None
) : Parcelable {

    /**
     * A field type: [name] is the field's own name (`Surname`), [normalizedName] the dotted path
     * with its document's normalized name (`MRZ.Surname`), the key of the screens' display
     * configurations, and [commonType] the meaning it shares with fields of other documents, if any.
     */
    @Parcelize
    data class Type(val name: String, val normalizedName: String, val commonType: CommonFieldType? = null) : Parcelable

    /**
     * A text read from the document and how sure the reading is, 0..1.
     */
    @Parcelize
    data class OcrResult(val text: String?, val confidence: Float) : Parcelable
}
