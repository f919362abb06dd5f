package io.gallero.sdk.ui.view.genericdocument

import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.genericdocument.entity.RootDocumentType

/**
 * A pack of documents to be scanned and recognized.
 * Can contain documents with one or two sides.
 */
sealed class DocumentRecognitionPack(private val allTypes: Set<RootDocumentType>) {
    class OneSidedPack(val frontType: RootDocumentType) : DocumentRecognitionPack(setOf(frontType))
    /**
     * If both sides use the same type, the set holds a single entry.
     */
    class TwoSidedPack(val frontType: RootDocumentType, val backType: RootDocumentType) :
        DocumentRecognitionPack(setOf(frontType, backType))

    fun getAllTypes() = allTypes

    /**
     * Matches on the inner type of each root type, not on the root type itself.
     */
    fun contains(type: GenericDocument.Type) = allTypes.any { it.type == type }
}
