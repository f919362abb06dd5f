package io.gallero.genericdocument.entity

/**
 * Ties recognized documents to the known [RootDocumentType]s.
 */
object GenericDocumentLibrary {

    /**
     * [document] wrapped with the root type it is, or null when its type is none of
     * [RootDocumentType]'s.
     */
    @JvmStatic
    fun wrapperFromGenericDocument(document: GenericDocument): GenericDocumentWrapper? =
        RootDocumentType.values().find { it.type == document.type }?.let { GenericDocumentWrapper(it, document) }
}

/**
 * A [document] known to be of the root type [rootType].
 */
data class GenericDocumentWrapper(val rootType: RootDocumentType, val document: GenericDocument)
