package io.gallero.genericdocument.entity

/**
 * The document types a recognizer can return at the top level, each with its [type] as the
 * documents carry it (the name and the normalized name are the entry's name).
 */
enum class RootDocumentType {
    MRZ,
    DePassport,
    DeIdCardFront,
    DeIdCardBack,
    DeDriverLicenseFront,
    DeDriverLicenseBack;

    /**
     * Both names equal the entry name, so renaming an entry changes which documents
     * wrapperFromGenericDocument matches.
     */
    val type: GenericDocument.Type get() = GenericDocument.Type(name, name)
}
