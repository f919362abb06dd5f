package io.gallero.genericdocument.entity

/**
 * The meaning a field shares across document types, so a caller can find e.g. the surname of any
 * document; image fields ([Photo], [Signature]) carry a picture instead of text.
 */
enum class CommonFieldType {
    /**
     * A field whose meaning is not shared across documents has no entry here and carries a null
     * commonType.
     */
    Photo,
    Signature,
    DocumentNumber,
    Surname,
    GivenNames,
    BirthDate,
    ExpiryDate,
    Nationality,
    Sex,
    IssuingAuthority
}
