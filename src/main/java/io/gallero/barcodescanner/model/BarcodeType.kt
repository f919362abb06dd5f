package io.gallero.barcodescanner.model

/**
 * Barcode symbologies that the scanner knows by name. The SDK maps its BarcodeFormat to these one
 * by one; the scanner decodes those that ZXing reads (see [zxingFormat]) and skips the others.
 */
enum class BarcodeType(internal val zxingFormat: com.google.zxing.BarcodeFormat?) {
    /**
     * Null entries have no ZXing reader. Asked for alone, they make a scan report no barcode;
     * asked for with others, they are left out.
     */
    AZTEC(com.google.zxing.BarcodeFormat.AZTEC),
    CODABAR(com.google.zxing.BarcodeFormat.CODABAR),
    CODE_25(null),
    CODE_39(com.google.zxing.BarcodeFormat.CODE_39),
    CODE_93(com.google.zxing.BarcodeFormat.CODE_93),
    CODE_128(com.google.zxing.BarcodeFormat.CODE_128),
    DATA_MATRIX(com.google.zxing.BarcodeFormat.DATA_MATRIX),
    EAN_8(com.google.zxing.BarcodeFormat.EAN_8),
    EAN_13(com.google.zxing.BarcodeFormat.EAN_13),
    ITF(com.google.zxing.BarcodeFormat.ITF),
    PDF_417(com.google.zxing.BarcodeFormat.PDF_417),
    QR_CODE(com.google.zxing.BarcodeFormat.QR_CODE),
    MICRO_QR_CODE(null),
    RSS_14(com.google.zxing.BarcodeFormat.RSS_14),
    RSS_EXPANDED(com.google.zxing.BarcodeFormat.RSS_EXPANDED),
    UPC_A(com.google.zxing.BarcodeFormat.UPC_A),
    UPC_E(com.google.zxing.BarcodeFormat.UPC_E),
    MSI_PLESSEY(null),
    IATA_2_OF_5(null),
    INDUSTRIAL_2_OF_5(null),
    USPS_INTELLIGENT_MAIL(null),
    ROYAL_MAIL(null),
    JAPAN_POST(null),
    ROYAL_TNT_POST(null),
    AUSTRALIA_POST(null),
    DATABAR_LIMITED(null),
    GS1_COMPOSITE(null);

    /**
     * Each ZXing format appears at most once, so firstOrNull finds the only match. A format with
     * no entry gives null, and the scanner drops that code.
     */
    internal companion object {
        /**
         * The type of a ZXing format; every format that ZXing reports is one of the mapped ones.
         */
        fun of(format: com.google.zxing.BarcodeFormat): BarcodeType? =
            entries.firstOrNull { it.zxingFormat == format }
    }
}
