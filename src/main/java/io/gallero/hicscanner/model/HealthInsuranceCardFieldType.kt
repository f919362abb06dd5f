package io.gallero.hicscanner.model

/**
 * The fields on the back of a European health insurance card: the numbered fields 3 (surname),
 * 4 (given names), 5 (date of birth), 6 (personal identification number), 7 (institution number and
 * name), 8 (card number), 9 (expiry date), and the country code.
 */
enum class HealthInsuranceCardFieldType {
    SURNAME,
    GIVEN_NAME,
    DATE_OF_BIRTH,
    PERSONAL_IDENTIFICATION_NUMBER,
    /**
     * Field 7 becomes two entries: the institution number here and the institution name next.
     */
    INSTITUTION_NUMBER,
    INSTITUTION_NAME,
    CARD_NUMBER,
    CARD_EXPIRATION_DATE,
    COUNTRY,
}
