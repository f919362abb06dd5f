package io.gallero.sdk.barcode.entity

/**
 * Supported barcode document formats.
 */
enum class BarcodeDocumentFormat {
    /**
     * The [ISO/IEC 7810 ID-1 format](https://en.wikipedia.org/wiki/ISO/IEC_7810#ID-1) defined standard, used for ID Cards.
     */
    AAMVA,

    /**
     * Boarding passes for air travel conform to the [IATA BCBP format](https://www.iata.org/en/programs/passenger/common-use/bcbp/).
     */
    BOARDING_PASS,

    /**
     * The DE medical plan is designed to identify the insured party along with some additional medical information.
     */
    DE_MEDICAL_PLAN,

    /**
     * Disability certificates are administered in Germany by the Zentrum für Versorgungsmedizin (Centre for Disability Medicine).
     */
    MEDICAL_CERTIFICATE,

    /**
     * PDF417 ID Card Format.
     */
    ID_CARD_PDF_417,

    /**
     * The [SEPA (Single Euro Payments Area)](https://github.com/stuzo/iso-20022-bic-sepa-qr-code-format#sepa-qr-on-smart-bill) standard.
     */
    SEPA,

    /**
     * [Swiss QR-bill standard](https://www.six-group.com/en/products-services/banking-services/billing-and-payments/electronic-bill-presentment-and-payment/qr-bill.html) for payment slips in Switzerland.
     */
    SWISS_QR,

    /**
     * GS1 document formats, see [GS1 barcodes](https://www.gs1.org/standards/barcodes).
     */
    GS1,

    /**
     * [VCard](https://en.wikipedia.org/wiki/VCard) file format standard for electronic business cards.
     */
    VCARD;

    /**
     * Identifier string for each document format. These differ from the enum names in case and
     * wording, so name or valueOf cannot replace this mapping.
     */
    val stringId: String
        get() = when (this) {
            AAMVA -> "AAMVA"
            BOARDING_PASS -> "BoardingPass"
            DE_MEDICAL_PLAN -> "DEMedicalPlan"
            // The constant is MEDICAL_CERTIFICATE, but its identifier is "DisabilityCertificate".
            // Changing either side breaks lookups that rely on this pairing.
            MEDICAL_CERTIFICATE -> "DisabilityCertificate"
            ID_CARD_PDF_417 -> "IDCardPDF417"
            SEPA -> "SEPA"
            SWISS_QR -> "SwissQR"
            GS1 -> "GS1"
            VCARD -> "VCard"
        }

}
