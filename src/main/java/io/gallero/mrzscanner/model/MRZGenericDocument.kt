/*
 * Holds one MRZ reading's outcome: a success flag, the document type, the raw MRZ text and the
 * parsed document, which may be null. @Parcelize lets it pass between Android components.
 */
package io.gallero.mrzscanner.model

import android.os.Parcelable

import io.gallero.genericdocument.entity.GenericDocument

import kotlinx.parcelize.Parcelize

@Parcelize
data class MRZGenericDocument internal constructor(
    val recognitionSuccessful: Boolean,
    val documentType: MRZDocumentType,
    val rawMrz: String,
    val document: GenericDocument?
) : Parcelable {

    enum class MRZDocumentType(val id: Int) {
        Undefined(0),
        CrewMemberCertificate(1),
        IDCard(2),
        Passport(3),
        Visa(4),
        SwissDriverLicense(5);

        companion object {
            /**
             * An id with no matching constant, such as 9, yields Undefined rather than failing.
             */
            @JvmStatic
            fun fromId(id: Int) = values().find { it.id == id } ?: Undefined
        }
    }
}
