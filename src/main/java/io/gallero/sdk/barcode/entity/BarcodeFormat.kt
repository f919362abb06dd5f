/*
 * Lists the barcode symbologies the SDK exposes, plus two ready-made selections of them for
 * callers. ALL_CODES spells out all 27 constants in declaration order, and COMMON_CODES spells out
 * the first 17. Neither list is derived from the enum, so a new constant joins neither list until
 * it is written into them by hand. The extension functions toCore and toSdk convert each constant
 * to and from the core BarcodeType of the same name, and they also need a branch for every new
 * constant.
 */
package io.gallero.sdk.barcode.entity

/**
 * Supported barcode formats
 */
enum class BarcodeFormat {
    /**
     * [Aztec](https://en.wikipedia.org/wiki/Aztec_Code)
     */
    AZTEC,

    /**
     * [CODABAR](https://en.wikipedia.org/wiki/Codabar)
     */
    CODABAR,

    /**
     * [CODE_25](https://en.wikipedia.org/wiki/Two_of_five_code#Non-interleaved_2_of_5)
     */
    CODE_25,

    /**
     * [CODE_39](https://en.wikipedia.org/wiki/Code_39)
     */
    CODE_39,

    /**
     * [CODE_93](https://en.wikipedia.org/wiki/Code_93)
     */
    CODE_93,

    /**
     * [CODE_128](https://en.wikipedia.org/wiki/Code_128)
     */
    CODE_128,

    /**
     * [DataMatrix (ECC 200)](https://en.wikipedia.org/wiki/Data_Matrix)
     */
    DATA_MATRIX,

    /**
     * [EAN-8](https://en.wikipedia.org/wiki/EAN-8)
     */
    EAN_8,

    /**
     * [EAN-13](https://en.wikipedia.org/wiki/International_Article_Number_(EAN))
     */
    EAN_13,

    /**
     * [Interleaved 2 of 5 (ITF)](https://en.wikipedia.org/wiki/Interleaved_2_of_5)
     */
    ITF,

    /**
     * [PDF-417](https://en.wikipedia.org/wiki/PDF417)
     */
    PDF_417,

    /**
     * [QR-Code](https://en.wikipedia.org/wiki/QR_code)
     */
    QR_CODE,

    /**
     * [Micro QR-Code](https://en.wikipedia.org/wiki/QR_code#Micro_QR_Code)
     */
    MICRO_QR_CODE,

    /**
     * [GS1 DataBar (RSS-14)](https://en.wikipedia.org/wiki/GS1_DataBar)
     */
    RSS_14,

    /**
     * [GS1 DataBar Expanded (RSS-14 Expanded)](https://en.wikipedia.org/wiki/GS1_DataBar)
     */
    RSS_EXPANDED,

    /**
     * [UPC-A](https://en.wikipedia.org/wiki/Universal_Product_Code)
     */
    UPC_A,

    /**
     * [UPC](https://en.wikipedia.org/wiki/Universal_Product_Code)-E
     */
    UPC_E,

    /**
     * [MSI Plessey Code](https://en.wikipedia.org/wiki/MSI_Plessey_Code)
     */
    MSI_PLESSEY,

    /**
     * [IATA 2 of 5 Code](https://de.wikipedia.org/wiki/Interleaved_2_of_5)
     */
    IATA_2_OF_5,

    /**
     * [Industrial 2 of 5 Code](https://en.wikipedia.org/wiki/Two_of_five_code#Non-interleaved_2_of_5)
     */
    INDUSTRIAL_2_OF_5,

    /**
     * [USPS Intelligent Mail](https://en.wikipedia.org/wiki/USPS_Intelligent_Mail)
     */
    USPS_INTELLIGENT_MAIL,

    /**
     * [Royal Mail Customer Barcode](https://en.wikipedia.org/wiki/Royal_Mail_Customer_Barcode)
     */
    ROYAL_MAIL,

    /**
     * Japan Post Customer Code
     */
    JAPAN_POST,

    /**
     * [Royal TNT Post](http://www.tntpost.co.uk/trials/faq.htm)
     */
    ROYAL_TNT_POST,

    /**
     * [Australia Post](https://en.wikipedia.org/wiki/Australia_Post#Barcodes)
     */
    AUSTRALIA_POST,

    /**
     * [GS1 DataBar Limited](https://en.wikipedia.org/wiki/GS1_DataBar)
     */
    DATABAR_LIMITED,

    /**
     * [GS1 composite barcode](https://en.wikipedia.org/wiki/GS1_Composite_Barcode)
     */
    GS1_COMPOSITE;

    /**
     * Holds the two preset format lists, built once as read-only lists from listOf.
     */
    companion object {
        @JvmField
        val COMMON_CODES = listOf(
                AZTEC,
                CODABAR,
                CODE_25,
                CODE_39,
                CODE_93,
                CODE_128,
                DATA_MATRIX,
                EAN_8,
                EAN_13,
                ITF,
                PDF_417,
                QR_CODE,
                MICRO_QR_CODE,
                RSS_14,
                RSS_EXPANDED,
                UPC_A,
                UPC_E
        )

        /**
         * Holds all 27 constants in the same order as values(), but written out, so a new constant
         * must be added here by hand. It contains every entry of COMMON_CODES, followed by the ten
         * extra formats after UPC_E.
         */
        @JvmField
        val ALL_CODES = listOf(
                AZTEC,
                CODABAR,
                CODE_25,
                CODE_39,
                CODE_93,
                CODE_128,
                DATA_MATRIX,
                EAN_8,
                EAN_13,
                ITF,
                PDF_417,
                QR_CODE,
                MICRO_QR_CODE,
                RSS_14,
                RSS_EXPANDED,
                UPC_A,
                UPC_E,
                MSI_PLESSEY,
                IATA_2_OF_5,
                INDUSTRIAL_2_OF_5,
                USPS_INTELLIGENT_MAIL,
                ROYAL_MAIL,
                JAPAN_POST,
                ROYAL_TNT_POST,
                AUSTRALIA_POST,
                DATABAR_LIMITED,
                GS1_COMPOSITE
        )
    }

}
