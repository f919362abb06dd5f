/*
 * Converts between the SDK's BarcodeFormat and the core library's BarcodeType, with one branch per
 * constant that maps each name to the same name, so each function undoes the other. The file
 * annotation names the Java class BarcodeFormatKt instead of BarcodeFormatKtKt, the default this
 * file name would give.
 */
@file:JvmName("BarcodeFormatKt")

package io.gallero.sdk.barcode.entity

import io.gallero.barcodescanner.model.BarcodeType

/**
 * This when has no else, so adding a BarcodeFormat constant stops compilation here until it gets a
 * branch. For example, CODE_25.toCore() yields BarcodeType.CODE_25, and calling toSdk() on that
 * result gives back CODE_25.
 */
internal fun BarcodeFormat.toCore(): BarcodeType = when (this) {
    BarcodeFormat.AZTEC -> BarcodeType.AZTEC
    BarcodeFormat.CODABAR -> BarcodeType.CODABAR
    BarcodeFormat.CODE_39 -> BarcodeType.CODE_39
    BarcodeFormat.CODE_93 -> BarcodeType.CODE_93
    BarcodeFormat.CODE_128 -> BarcodeType.CODE_128
    BarcodeFormat.DATA_MATRIX -> BarcodeType.DATA_MATRIX
    BarcodeFormat.EAN_8 -> BarcodeType.EAN_8
    BarcodeFormat.EAN_13 -> BarcodeType.EAN_13
    BarcodeFormat.ITF -> BarcodeType.ITF
    BarcodeFormat.PDF_417 -> BarcodeType.PDF_417
    BarcodeFormat.QR_CODE -> BarcodeType.QR_CODE
    BarcodeFormat.RSS_14 -> BarcodeType.RSS_14
    BarcodeFormat.RSS_EXPANDED -> BarcodeType.RSS_EXPANDED
    BarcodeFormat.UPC_A -> BarcodeType.UPC_A
    BarcodeFormat.UPC_E -> BarcodeType.UPC_E
    BarcodeFormat.MSI_PLESSEY -> BarcodeType.MSI_PLESSEY
    BarcodeFormat.IATA_2_OF_5 -> BarcodeType.IATA_2_OF_5
    BarcodeFormat.INDUSTRIAL_2_OF_5 -> BarcodeType.INDUSTRIAL_2_OF_5
    BarcodeFormat.CODE_25 -> BarcodeType.CODE_25
    BarcodeFormat.MICRO_QR_CODE -> BarcodeType.MICRO_QR_CODE
    BarcodeFormat.USPS_INTELLIGENT_MAIL -> BarcodeType.USPS_INTELLIGENT_MAIL
    BarcodeFormat.ROYAL_MAIL -> BarcodeType.ROYAL_MAIL
    BarcodeFormat.JAPAN_POST -> BarcodeType.JAPAN_POST
    BarcodeFormat.ROYAL_TNT_POST -> BarcodeType.ROYAL_TNT_POST
    BarcodeFormat.AUSTRALIA_POST -> BarcodeType.AUSTRALIA_POST
    BarcodeFormat.DATABAR_LIMITED -> BarcodeType.DATABAR_LIMITED
    BarcodeFormat.GS1_COMPOSITE -> BarcodeType.GS1_COMPOSITE
}

/**
 * This when must cover every BarcodeType value to compile, since it has no else branch, so a new
 * core type forces a choice of SDK format here. Together with toCore, it keeps the mapping
 * one-to-one across the 27 constants.
 */
internal fun BarcodeType.toSdk(): BarcodeFormat = when (this) {
    BarcodeType.AZTEC -> BarcodeFormat.AZTEC
    BarcodeType.CODABAR -> BarcodeFormat.CODABAR
    BarcodeType.CODE_39 -> BarcodeFormat.CODE_39
    BarcodeType.CODE_93 -> BarcodeFormat.CODE_93
    BarcodeType.CODE_128 -> BarcodeFormat.CODE_128
    BarcodeType.DATA_MATRIX -> BarcodeFormat.DATA_MATRIX
    BarcodeType.EAN_8 -> BarcodeFormat.EAN_8
    BarcodeType.EAN_13 -> BarcodeFormat.EAN_13
    BarcodeType.ITF -> BarcodeFormat.ITF
    BarcodeType.PDF_417 -> BarcodeFormat.PDF_417
    BarcodeType.QR_CODE -> BarcodeFormat.QR_CODE
    BarcodeType.RSS_14 -> BarcodeFormat.RSS_14
    BarcodeType.RSS_EXPANDED -> BarcodeFormat.RSS_EXPANDED
    BarcodeType.UPC_A -> BarcodeFormat.UPC_A
    BarcodeType.UPC_E -> BarcodeFormat.UPC_E
    BarcodeType.MSI_PLESSEY -> BarcodeFormat.MSI_PLESSEY
    BarcodeType.IATA_2_OF_5 -> BarcodeFormat.IATA_2_OF_5
    BarcodeType.INDUSTRIAL_2_OF_5 -> BarcodeFormat.INDUSTRIAL_2_OF_5
    BarcodeType.CODE_25 -> BarcodeFormat.CODE_25
    BarcodeType.MICRO_QR_CODE -> BarcodeFormat.MICRO_QR_CODE
    BarcodeType.USPS_INTELLIGENT_MAIL -> BarcodeFormat.USPS_INTELLIGENT_MAIL
    BarcodeType.ROYAL_MAIL -> BarcodeFormat.ROYAL_MAIL
    BarcodeType.JAPAN_POST -> BarcodeFormat.JAPAN_POST
    BarcodeType.ROYAL_TNT_POST -> BarcodeFormat.ROYAL_TNT_POST
    BarcodeType.AUSTRALIA_POST -> BarcodeFormat.AUSTRALIA_POST
    BarcodeType.DATABAR_LIMITED -> BarcodeFormat.DATABAR_LIMITED
    BarcodeType.GS1_COMPOSITE -> BarcodeFormat.GS1_COMPOSITE
}
