package io.gallero.genericdocument.entity

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * A recognized document: its [type], the [fields] read from it and the documents nested in it
 * ([children], e.g. the MRZ of a passport).
 *
 * @param confidence how sure the recognizer is of the whole reading, 0..1.
 * @param confidenceWeight the weight of [confidence] when the confidences of several documents are
 * averaged (a scanning session weighs each side by it).
 */
@Parcelize
data class GenericDocument(
    val type: Type,
    val fields: List<Field>,
    val children: List<GenericDocument> = emptyList(),
    val confidence: Double = 1.0,
    val confidenceWeight: Float = 1f
) : Parcelable {

    /**
     * A document type: [name] is the type's own name (`MRZ`, `DePassport`), [normalizedName] the
     * dotted path from the root type (`DePassport.MRZ` for the MRZ inside a passport), the key the
     * screens' display configurations use.
     */
    @Parcelize
    data class Type(val name: String, val normalizedName: String) : Parcelable
}
